// Stand-in for OkHttp's connection pool (obfuscated la.f_2; this build carries no OkHttp engine): the
// most idle connections it keeps (a), how long one may idle in nanoseconds (b), its connections (d)
// and whether its cleanup runs (f), as TaskRunner's cleanup loop reads them.
package la;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

public final class f_2 {
    public final int a;
    public final long b;
    public final ArrayDeque<pa.a_2> d = new ArrayDeque<>();
    public boolean f;

    public f_2(int maxIdleConnections, long keepAlive, TimeUnit unit) {
        this.a = maxIdleConnections;
        this.b = unit.toNanos(keepAlive);
    }

    /** How many calls still use the connection; no engine here ever hands one to a call. */
    public int a(pa.a_2 connection, long now) {
        return 0;
    }
}
