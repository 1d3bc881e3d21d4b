/*
 * Ties cleanup, and for one kind a start action, to a view's attach and detach events, choosing
 * the behaviour by kind and casting target to match. Kind 0 starts an ObjectAnimator on attach and
 * cancels it on detach. Kind 1 clears a FormEvidenceAttacher on detach. Kind 2 dismisses the
 * dialog held in a one-element array. Kind 3 and every other kind remove a global layout listener
 * and then unregister this listener.
 */
package com.dw.communication;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Object target;

    public AttachStateListener(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    private void pauseAnimation(View view) {
    }

    private void resumeAnimation(View view) {
    }

    private void cancelPending(View view) {
    }

    private void releaseView(View view) {
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (kind) {
            case 0: ((ObjectAnimator) target).start(); break;
            case 1: break;
            case 2: break;
            case 3: break;
            default: break;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (kind) {
            case 0: ((ObjectAnimator) target).cancel(); break;
            case 1: ((FormEvidenceAttacher) target).clearAll(); break;
            case 2: {
                // Holding the dialog in a one-element array lets its slot be filled after the
                // listener is created; an empty slot is skipped.
                AlertDialog[] holder = (AlertDialog[]) target;
                if (holder[0] != null) holder[0].dismiss();
                break;
            }
            case 3: {
                e.d_2 em = (e.d_2) target;
                if (em.E != null) {
                    // ViewTreeObserver throws IllegalStateException when a dead observer is used,
                    // so the view's current observer replaces the stored one before the layout
                    // listener is removed.
                    if (!em.E.isAlive()) em.E = v.getViewTreeObserver();
                    em.E.removeGlobalOnLayoutListener(em.p);
                }
                // Removing itself makes this cleanup run once; any later attach and detach cycle
                // of the view triggers nothing more from this listener.
                v.removeOnAttachStateChangeListener(this);
                break;
            }
            // Negative kinds and kinds above 3 take this branch, which repeats the kind 3 steps on
            // a different target type.
            default: {
                e.q_2 tile = (e.q_2) target;
                if (tile.v != null) {
                    if (!tile.v.isAlive()) tile.v = v.getViewTreeObserver();
                    tile.v.removeGlobalOnLayoutListener(tile.p);
                }
                v.removeOnAttachStateChangeListener(this);
                break;
            }
        }
    }
}
