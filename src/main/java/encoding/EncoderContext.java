package encoding;

import java.io.IOException;

/** Where a ValueEncoder writes the fields of its value, one field and value at a time. */
public interface EncoderContext {
    EncoderContext add(FieldKey field, Object value) throws IOException;
}
