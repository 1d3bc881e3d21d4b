package transport;

import encoders.ObjectEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import metrics.ClientMetrics;

/**
 * The proto encoder of the client metrics sent with an upload batch: field 1 the window start,
 * field 2 its end, then one field 3 per transport name holding the name (1) and its count (2).
 */
public final class PayloadEncoders {

    public static final ObjectEncoder encoder = PayloadEncoders::encodeMetrics;

    private PayloadEncoders() {
    }

    private static void encodeMetrics(Object value, OutputStream out) throws IOException {
        ClientMetrics metrics = (ClientMetrics) value;
        writeTag(out, 1, 0);
        writeVarint(out, metrics.windowStartMillis);
        writeTag(out, 2, 0);
        writeVarint(out, metrics.windowEndMillis);
        for (Map.Entry<String, Integer> entry : metrics.droppedByTransportName.entrySet()) {
            ByteArrayOutputStream dropped = new ByteArrayOutputStream();
            byte[] name = entry.getKey().getBytes(StandardCharsets.UTF_8);
            writeTag(dropped, 1, 2);
            writeVarint(dropped, name.length);
            dropped.write(name);
            writeTag(dropped, 2, 0);
            writeVarint(dropped, entry.getValue());
            writeTag(out, 3, 2);
            writeVarint(out, dropped.size());
            dropped.writeTo(out);
        }
    }

    private static void writeTag(OutputStream out, int field, int wireType) throws IOException {
        writeVarint(out, (field << 3) | wireType);
    }

    private static void writeVarint(OutputStream out, long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
