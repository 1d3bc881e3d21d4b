/*
 * Wraps a ContactListUpdater so that it runs only if the given ImageButton still reports being
 * attached to a window at the moment run() executes. If the button has been detached by then, the
 * update is skipped.
 */
package com.dw.communication;

import android.view.View;
import android.widget.ImageButton;

/** Runs the action only while the view is still attached to a window. */
public final class AttachedViewRunnable implements Runnable {
    public final ContactListUpdater action;
    public final ImageButton view;
    public final int mode;

    public AttachedViewRunnable(final ImageButton view, final ContactListUpdater action, final int mode) {
        this.mode = mode;
        this.view = view;
        this.action = action;
    }

@Override public void run() {
if (mode == 1) {
                    final View view = this.view;
                    final ContactListUpdater action = this.action;
                    // If the view was detached between posting and running, this does nothing and
                    // nothing is retried.
                    if (view.isAttachedToWindow()) action.run();
                    return;
                }
final View view = this.view;
    final ContactListUpdater action = this.action;
    if (view.isAttachedToWindow()) action.run();
}
}
