/*
 * Serves both ResultCallback and ResultListener2 with the same pattern. On each result it runs the
 * first element of firstActions, then runs the first element of secondActions only when the
 * result's flag is set: cancellable for a ProgressState, allowUpload for ImportOptions.
 */
package com.dw.communication;

public final class DualRunnableListener implements ResultListener2, ResultCallback {
    /**
     * Only index 0 of each array is read. If an array is empty, an ArrayIndexOutOfBoundsException
     * is thrown when a result arrives that needs it.
     */
    public final Runnable[] firstActions;
    public final Runnable[] secondActions;

    public DualRunnableListener(Runnable[] firstActions, Runnable[] secondActions) {
        this.firstActions = firstActions;
        this.secondActions = secondActions;
    }

    @Override // com.dw.communication.ResultCallback
    public void onResult(ProgressState progressState) {
        Runnable[] first = this.firstActions;
        Runnable[] second = this.secondActions;
        boolean paused = MainActivity.previewsPaused;
        first[0].run();
        // The second action always runs after the first, and only for a cancellable progress
        // state.
        if (progressState.cancellable) {
            second[0].run();
        }
    }

    @Override // com.dw.communication.ResultListener2
    public void onResult(ImportOptions importOptions) {
        Runnable[] first = this.firstActions;
        Runnable[] second = this.secondActions;
        boolean paused = MainActivity.previewsPaused;
        first[0].run();
        // For example, allowUpload false runs just firstActions[0]; true runs both, in order.
        if (importOptions.allowUpload) {
            second[0].run();
        }
    }
}
