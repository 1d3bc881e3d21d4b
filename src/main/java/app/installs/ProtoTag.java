package app.installs;

/**
 * Marks a field of a record descriptor; DecoderState carries its tag number.
 */
public @interface ProtoTag {
}
