// Stand-in for AppCompat's cascading menu popup (obfuscated e.d_2): its handler (m), the menus it
// shows (o), and the layout listener (p) it keeps on the anchor's view tree observer (E).
package e;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class d_2 {
    public final Handler m = new Handler(Looper.getMainLooper());
    public final ArrayList o = new ArrayList();
    public ViewTreeObserver.OnGlobalLayoutListener p;
    public ViewTreeObserver E;

    /** Set while a submenu is closed at once, without its closing animation. */
    public boolean closeImmediately;
}
