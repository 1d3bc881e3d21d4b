package app.webview;

/** Told that a task was cancelled. */
public interface CancelCallback {
    void onCanceled();
}
