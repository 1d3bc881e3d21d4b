package transport;

import java.util.Map;

/** One logged event: its transport name, payload, times, code and metadata of the device. */
public final class EventRecord {

    public final String transportName;
    public final Integer code;
    public final EncodedPayload payload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map<String, String> metadata;

    public EventRecord(String transportName, Integer code, EncodedPayload payload, long eventMillis, long uptimeMillis, Map<String, String> metadata) {
        this.transportName = transportName;
        this.code = code;
        this.payload = payload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.metadata = metadata;
    }

    public String get(String key) {
        String value = metadata.get(key);
        return value == null ? "" : value;
    }

    /** The metadata value as a number; 0 when it is missing. */
    public int getInteger(String key) {
        String value = metadata.get(key);
        return value == null ? 0 : Integer.valueOf(value);
    }
}
