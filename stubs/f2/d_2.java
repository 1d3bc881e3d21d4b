// Stand-in for the Play services API manager (obfuscated f2.d_2): its handler m, and the open
// connections j by API key.
package f2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

public final class d_2 {
    public final Handler m = new Handler(Looper.getMainLooper());
    public final ConcurrentHashMap<a_2, i_2> j = new ConcurrentHashMap<>();
}
