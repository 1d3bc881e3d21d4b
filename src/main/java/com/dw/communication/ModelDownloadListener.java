/*
 * Holds one owner and two long values used by two unrelated callbacks. accept turns a byte count
 * into a progress percent. onFailure ends a pending update check only when it still belongs to the
 * current timeout, then either starts a newer check or resets.
 */
package com.dw.communication;

/**
 * Two callbacks share this class with different owner types. accept needs a ConnectionState and
 * onFailure needs an InAppUpdateController. In onFailure the two long fields hold generation
 * numbers, not byte counts.
 */
public final class ModelDownloadListener implements app.webview.FailureListener, TimestampCallback {
    public final Object owner;
    public final long baseBytes;
    public final long totalBytes;

    public ModelDownloadListener(Object owner, long baseBytes, long totalBytes) {
        this.owner = owner;
        this.baseBytes = baseBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public void accept(long downloadedBytes) {
        ConnectionState controller = (ConnectionState) this.owner;
        long baseBytes = this.baseBytes;
        // The percent is (base + downloaded) * 100 / total. For example, 40,000,000 + 10,000,000
        // of 100,000,000 gives 50. totalBytes must be nonzero, since long division by zero throws.
        controller.reportProgress((int) ((baseBytes + downloadedBytes) * 100L / this.totalBytes),
                "Downloading recognition model");
    }

    @Override
    public void onFailure(Exception e) {
        InAppUpdateController controller = (InAppUpdateController) this.owner;
        long requestId = this.baseBytes;
        long l = controller.timeoutGeneration;
        // A failure from an older timeout generation is ignored, so a late error cannot cancel a
        // newer check.
        if (requestId != l) {
            return;
        }
        // Clears the in-progress flag and removes the pending timeout, so that timeout cannot fire
        // after this failure.
        controller.checkInProgress = false;
        DelayedActionRunnable delayedActionRunnable = controller.timeoutTask;
        if (delayedActionRunnable != null) {
            controller.mainHandler.removeCallbacks(delayedActionRunnable);
        }
        controller.timeoutTask = null;
        long forceCheck = this.totalBytes;
        long l2 = controller.requestGeneration;
        // If another check was requested after this one began, it runs now without forcing.
        // Otherwise the controller resets.
        if (forceCheck != l2) {
            controller.requestUpdateCheck(false);
        } else {
            controller.resetState();
        }
    }
}
