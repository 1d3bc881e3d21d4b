package encoding;

/** An encoder that a registry holds for its value type; it encodes like any ValueEncoder. */
public interface EncoderRegistry extends ValueEncoder {
}
