// Stand-in for OkHttp's parsed URL (obfuscated la.k_2; this build carries no OkHttp engine): its
// scheme (a), host (b), port (c) and the whole text (d), the members the call and TaskHelper read.
package la;

public final class k_2 {
    public final String a;
    public final String b;
    public final int c;
    public final String d;

    public k_2(String scheme, String host, int port, String url) {
        this.a = scheme;
        this.b = host;
        this.c = port;
        this.d = url;
    }

    @Override
    public String toString() {
        return d;
    }
}
