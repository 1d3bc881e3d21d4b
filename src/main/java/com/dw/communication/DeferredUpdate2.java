/*
 * Runnable that switches a SpaceView to a tab in two steps. Kind 0 asks the view to confirm a
 * discard and hands it a kind 1 copy of this runnable as the follow-up. Any other kind applies the
 * tab and redraws the detail.
 */
package com.dw.communication;

public final class DeferredUpdate2 implements Runnable {
    public final int kind;
    public final SpaceView target;
    public final int value;

    public DeferredUpdate2(SpaceView target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                SpaceView target = this.target;
                target.confirmDiscard(new DeferredUpdate2(target, value, 1));
                break;
            }
            default:
                target.tab = value;
                target.renderDetail();
                // Tab 3 also reloads results from 0, but only when a form state exists and allows
                // viewing results.
                if (value == 3 && target.formState != null
                        && target.formState.canViewResults) target.reloadResults(0);
                break;
        }
    }
}
