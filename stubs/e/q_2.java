// Stand-in for AppCompat's standard menu popup (obfuscated e.q_2): the layout listener (p) it keeps
// on the anchor's view tree observer (v).
package e;

import android.view.ViewTreeObserver;

public class q_2 {
    public ViewTreeObserver.OnGlobalLayoutListener p;
    public ViewTreeObserver v;
}
