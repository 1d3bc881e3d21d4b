/*
 * Deferred update of a space view: mode 0 stores the value as the kind and shows workspace 0, and
 * any other mode shows the group named by the value.
 */
package com.dw.communication;

public final class DeferredUpdateTask implements Runnable {
    public final int mode;
    public final String value;
    public final SpaceView target;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                target.kind = value;
                target.showWorkspace(0);
                return;
            }
            default: {
                // When ensureActive returns false nothing changes, and loading keeps its previous
                // value.
                if (target.ensureActive()) {
                    target.loading = false;
                    target.showGroup(value);
                    return;
                }
            }
        }
    }

    public DeferredUpdateTask(SpaceView target, String value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }
}
