package nestedscroll;

import android.view.View;

/** A parent view that takes part in nested scrolls of any type (0 touch, 1 fling). */
public interface ScrollParent {

    /** Before the child scrolls: the parent may take part of dx/dy and reports it in consumed. */
    void onNestedPreScroll(int dx, int dy, int type, int[] consumed);

    /** After the child scrolled: what it consumed and what it left. */
    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);
}
