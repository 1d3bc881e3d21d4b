package encoding;

/** The context an encoder writes a message's fields into, as proto fields. */
public interface ProtoWriter extends EncoderContext {
}
