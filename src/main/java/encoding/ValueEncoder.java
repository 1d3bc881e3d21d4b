package encoding;

import java.io.IOException;

/** Writes the fields of one value into the context it is handed (an EncoderContext). */
public interface ValueEncoder {
    void encode(Object value, Object context) throws IOException;
}
