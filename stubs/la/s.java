// Stand-in for OkHttp's route (obfuscated la.s; this build carries no OkHttp engine): the proxy (b)
// a connection goes through.
package la;

import java.net.Proxy;

public final class s {
    public final Proxy b;

    public s(Proxy proxy) {
        this.b = proxy;
    }
}
