package nestedscroll;

import android.view.View;

/** A nested scroll parent that reports how much of the left-over distance it consumed. */
public interface ConsumingScrollParent extends ScrollParent {

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
