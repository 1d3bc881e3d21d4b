package app.shared;

/** A base-2^n text encoding of bytes, such as base64, with "=" padding. */
public final class Encoding {

    /** The characters of an encoding; each stands for bitsPerChar bits. */
    public static final class Alphabet {
        public final String chars;
        public final int bitsPerChar;

        public Alphabet(String chars) {
            this.chars = chars;
            this.bitsPerChar = Integer.numberOfTrailingZeros(chars.length());
        }
    }

    public final Alphabet alphabet;

    public Encoding(Alphabet alphabet) {
        this.alphabet = alphabet;
    }

    /** The text without its trailing padding. */
    public CharSequence trimTrailing(CharSequence text) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '=') {
            end--;
        }
        return text.subSequence(0, end);
    }

    /** Decodes the unpadded text into target and gives the number of bytes written. */
    public int decodeTo(byte[] target, CharSequence text) throws DecodingException {
        int bits = alphabet.bitsPerChar;
        long buffer = 0;
        int buffered = 0;
        int written = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = alphabet.chars.indexOf(text.charAt(i));
            if (value < 0) {
                throw new DecodingException("Unrecognized character: " + text.charAt(i));
            }
            buffer = (buffer << bits) | value;
            buffered += bits;
            if (buffered >= 8) {
                buffered -= 8;
                target[written++] = (byte) (buffer >> buffered);
            }
        }
        return written;
    }
}
