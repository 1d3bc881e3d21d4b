/*
 * Applies a loaded page of items to a FormController on a later run. The captured generation
 * guards against stale results: if another load has started or loading is no longer allowed, the
 * page is dropped.
 */
package com.dw.communication;

public final class DeferredUpdate implements Runnable {
    public final FormController owner;
    public final int expectedGeneration;
    public final java.util.ArrayList pending;
    public final int offset;
    public final int count;
    public final boolean dirty;

    public DeferredUpdate(FormController owner, int expectedGeneration, java.util.ArrayList pending, int offset, int count, boolean dirty) {
        this.owner = owner;
        this.expectedGeneration = expectedGeneration;
        this.pending = pending;
        this.offset = offset;
        this.count = count;
        this.dirty = dirty;
    }

    @Override
    public final void run() {
        FormController controller = this.owner;
        int expectedGeneration = this.expectedGeneration;
        java.util.ArrayList pending = this.pending;
        int offset = this.offset;
        int count = this.count;
        boolean dirty = this.dirty;
        // A mismatch means a newer load replaced this one, so its items must not be appended.
        if (!controller.canLoad() || expectedGeneration != controller.loadGeneration) {
            return;
        }
        controller.items.addAll(pending);
        controller.offset = offset;
        // Added, not assigned, so the count accumulates over successive pages.
        controller.failedGroups += count;
        // Combined with OR, so once the list is marked fully loaded a later page cannot clear it.
        controller.fullyLoaded |= dirty;
        // Loading is cleared before render so the redraw sees the finished state.
        controller.loading = false;
        controller.render();
    }
}
