package transport;

import encoding.Encoding;

/** The bytes of an event and the encoding they are in. */
public final class EncodedPayload {

    public final Encoding encoding;
    public final byte[] bytes;

    public EncodedPayload(Encoding encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
