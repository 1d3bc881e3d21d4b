package cct;

import java.nio.charset.StandardCharsets;

/** The endpoint and API key that a transport's extras name: "1$" + endpoint + "\" + apiKey. */
public final class ConnectionInfo {

    public final String endpoint;
    public final String apiKey;

    public ConnectionInfo(String endpoint, String apiKey) {
        this.endpoint = endpoint;
        this.apiKey = apiKey;
    }

    /** Extras in any other form are an IllegalArgumentException. */
    public static ConnectionInfo fromExtras(byte[] extras) {
        String text = new String(extras, StandardCharsets.UTF_8);
        if (!text.startsWith("1$")) {
            throw new IllegalArgumentException("Version marker missing from extras");
        }
        String[] parts = text.substring(2).split("\\\\", 2);
        if (parts.length != 2 || parts[0].isEmpty()) {
            throw new IllegalArgumentException("Extra is not a valid encoded endpoint");
        }
        return new ConnectionInfo(parts[0], parts[1].isEmpty() ? null : parts[1]);
    }
}
