package app.webview;

/** Told that a task completed, whatever its outcome. */
public interface SyncSource {
    void onComplete(PackTask task);
}
