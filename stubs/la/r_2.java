// Stand-in for OkHttp's response (obfuscated la.r_2; this build carries no OkHttp engine): its code
// (d) and headers, read by c(name).
package la;

import java.util.Map;

public final class r_2 {
    public final int d;
    private final Map<String, String> headers;

    public r_2(int code, Map<String, String> headers) {
        this.d = code;
        this.headers = headers;
    }

    /** The header's value, null when the response has none. */
    public String c(String name) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }
}
