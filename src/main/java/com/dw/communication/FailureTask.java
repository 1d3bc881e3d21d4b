/*
 * Runnable that applies a load failure to a SpaceView only while the view is active and its
 * requestId still equals this task's generation, so a failure from an older request is dropped.
 */
package com.dw.communication;

public final class FailureTask implements Runnable {
    public final SpaceView owner;
    public final int generation;
    public final Exception error;
    public final boolean fatal;

    public FailureTask(SpaceView owner, int generation, Exception error, boolean fatal) {
        this.owner = owner;
        this.generation = generation;
        this.error = error;
        this.fatal = fatal;
    }

    @Override
    public final void run() {
        SpaceView view = owner;
        int currentGeneration = generation;
        Exception failure = error;
        boolean fatalFailure = fatal;
        if (!view.ensureActive() || currentGeneration != view.requestId) {
            return;
        }
        // Loading is cleared before the error is shown, so updateControls sees the idle state.
        view.loading = false;
        view.showError(failure, fatalFailure);
        view.updateControls();
    }
}
