// Stand-in for OkHttp's connection (obfuscated pa.a_2; this build carries no OkHttp engine): the
// route it was made for (a), its socket (c) and since when it is idle in nanoseconds (l), the
// members the call and the connection pool's cleanup read.
package pa;

import java.net.Socket;

public final class a_2 {
    public final la.s a;
    public final Socket c;
    public long l = Long.MAX_VALUE;

    public a_2(la.s route, Socket socket) {
        this.a = route;
        this.c = socket;
    }
}
