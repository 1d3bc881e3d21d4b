package encoders;

import encoding.FieldKey;

import java.io.IOException;

/** Where an EncoderRegistry writes the fields of its value, one field and value at a time. */
public interface ProtoWriter {
    ProtoWriter add(FieldKey field, Object value) throws IOException;
}
