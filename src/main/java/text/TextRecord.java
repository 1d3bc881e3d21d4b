package text;

/** A logged message type; it is only registered with its encoder. */
public final class TextRecord {
}
