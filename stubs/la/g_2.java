// Stand-in for OkHttp's connection spec (obfuscated la.g_2; this build carries no OkHttp engine): the
// cipher suites (c) and TLS versions (d) it allows, null for whatever the socket has enabled.
package la;

import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.SSLSocket;

public final class g_2 {
    public final String[] c;
    public final String[] d;

    public g_2(String[] cipherSuites, String[] tlsVersions) {
        this.c = cipherSuites;
        this.d = tlsVersions;
    }

    public g_2(w4_2 builder) {
        this(builder.cipherSuites, builder.tlsVersions);
    }

    /** Whether the socket has at least one of the TLS versions and one of the cipher suites enabled. */
    public boolean a(SSLSocket socket) {
        return overlaps(d, socket.getEnabledProtocols()) && overlaps(c, socket.getEnabledCipherSuites());
    }

    private static boolean overlaps(String[] allowed, String[] enabled) {
        return allowed == null || !Collections.disjoint(Arrays.asList(allowed), Arrays.asList(enabled));
    }
}
