package app.bridge;

import android.widget.ListView;

/**
 * Scrolls a list automatically while a touch rests near its edge: v while scrolling, t until the
 * ramp has started, u until the list's own touch was cancelled.
 */
public final class e_2 {

    public final f.p0_2 j;
    public final ListView x_3;
    public final a_2 h;
    public boolean v;
    public boolean t;
    public boolean u;

    public e_2(f.p0_2 list, ListView target, a_2 scroller) {
        this.j = list;
        this.x_3 = target;
        this.h = scroller;
    }

    /** Whether the list can still scroll in the direction of the ramp. */
    public boolean e() {
        return h.d > 0 ? x_3.canScrollList(1) : h.d < 0 && x_3.canScrollList(-1);
    }
}
