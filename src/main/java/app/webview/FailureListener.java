package app.webview;

/** Told the failure of a task that failed. */
public interface FailureListener {
    void onFailure(Exception failure);
}
