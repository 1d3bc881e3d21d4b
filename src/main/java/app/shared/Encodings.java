package app.shared;

/** The encodings in use. */
public final class Encodings {

    public static final Encoding STANDARD = new Encoding(
            new Encoding.Alphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"));

    private Encodings() {
    }
}
