// Stand-in for androidx.appcompat.widget.ActionBarOverlayLayout (AppCompat is not on this build's
// class path): a frame that lays the action bar over the content, with the running bar animation
// (A) and its in-progress flag (q_3) that the files reset when an animation ends.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class ActionBarOverlayLayout extends FrameLayout {
    public ViewPropertyAnimator A;
    public boolean q_3;

    public ActionBarOverlayLayout(Context context) {
        super(context);
    }
}
