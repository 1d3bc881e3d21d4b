package bytes;

/** A run of bytes that is not changed; cachedText is the string they were encoded from, when known. */
public final class ByteSequence {

    public final byte[] bytes;
    public volatile String cachedText;

    public ByteSequence(byte[] bytes) {
        this.bytes = bytes;
    }
}
