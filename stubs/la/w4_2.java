// Stand-in for OkHttp's connection spec builder (obfuscated w4_2; this build carries no OkHttp
// engine): starts from a spec's cipher suites and TLS versions; a sets the suites, b the versions.
package la;

public final class w4_2 {
    String[] cipherSuites;
    String[] tlsVersions;

    public w4_2(g_2 spec) {
        this.cipherSuites = spec.c;
        this.tlsVersions = spec.d;
    }

    public void a(String[] cipherSuites) {
        this.cipherSuites = cipherSuites.clone();
    }

    public void b(String[] tlsVersions) {
        this.tlsVersions = tlsVersions.clone();
    }
}
