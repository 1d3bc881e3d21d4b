package app.webview;

/**
 * Counts the outcomes of a group of tasks and completes the whole once all are in: failed when any
 * failed, cancelled when any was cancelled, else successful.
 */
public final class CallbackHolder implements ActionCallback, FailureListener, CancelCallback {

    private final int total;
    private final OptionalTask whole;
    private int done;
    private int failed;
    private int canceled;
    private Exception failure;

    public CallbackHolder(int total, OptionalTask whole) {
        this.total = total;
        this.whole = whole;
    }

    @Override
    public synchronized void onSuccess(Object result) {
        done++;
        finishIfAllIn();
    }

    @Override
    public synchronized void onFailure(Exception failure) {
        failed++;
        this.failure = failure;
        finishIfAllIn();
    }

    @Override
    public synchronized void onCanceled() {
        canceled++;
        finishIfAllIn();
    }

    private void finishIfAllIn() {
        if (done + failed + canceled != total) {
            return;
        }
        if (failure != null) {
            whole.setException(new java.util.concurrent.ExecutionException(failed + " out of " + total + " underlying tasks failed", failure));
        } else if (canceled > 0) {
            whole.cancel();
        } else {
            whole.setResult(null);
        }
    }
}
