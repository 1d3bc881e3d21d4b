package encoders;

import java.io.IOException;
import java.io.OutputStream;

/** Encodes a whole object into a stream. */
public interface ObjectEncoder {
    void encode(Object value, OutputStream out) throws IOException;
}
