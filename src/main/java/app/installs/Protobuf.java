package app.installs;

/**
 * Marks a field of an encoded record; ProtobufTagImpl carries its tag number.
 */
public @interface Protobuf {
}
