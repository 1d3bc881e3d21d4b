package encoders;

import java.io.IOException;

/** Where an EncoderRegistry writes the fields of its value, one field and value at a time. */
public interface ProtoWriter {
    ProtoWriter add(FieldInfo field, Object value) throws IOException;
}
