// Stand-in for OkHttp's client (obfuscated la.o; this build carries no OkHttp engine): its dispatcher
// (h), interceptors (k), authenticator (t), whether it follows SSL redirects (w) and redirects (x).
package la;

import java.util.ArrayList;
import java.util.List;

public final class o {
    public final h0.d_2 h = new h0.d_2();
    public final List<Object> k = new ArrayList<>();
    public final Object t = new Object();
    public final boolean w = true;
    public final boolean x = true;
}
