package encoders;

import java.io.IOException;

/** Writes the fields of one value into the writer it is handed (a ProtoWriter). */
public interface EncoderRegistry {
    void a(Object value, Object writer) throws IOException;
}
