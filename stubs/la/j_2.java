// Stand-in for OkHttp's URL builder (obfuscated la.j_2; this build carries no OkHttp engine): parses
// a URL, on its own or against a base, with java.net.URI.
package la;

import java.net.URI;
import java.net.URISyntaxException;

public final class j_2 {
    private URI uri;

    /** Parses input against base (null for none): 1 when it is an http or https URL with a host, else 2. */
    public int c(k_2 base, String input) {
        try {
            URI parsed = base == null ? new URI(input.trim()) : new URI(base.d).resolve(input.trim());
            String scheme = parsed.getScheme();
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) || parsed.getHost() == null) {
                return 2;
            }
            uri = parsed;
            return 1;
        } catch (URISyntaxException | IllegalArgumentException e) {
            return 2;
        }
    }

    /** The URL parsed last. */
    public k_2 a() {
        String scheme = uri.getScheme().toLowerCase();
        int port = uri.getPort() != -1 ? uri.getPort() : scheme.equals("https") ? 443 : 80;
        return new k_2(scheme, uri.getHost(), port, uri.toString());
    }
}
