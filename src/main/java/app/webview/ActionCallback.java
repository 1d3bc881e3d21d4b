package app.webview;

/** Told the result of a task that succeeded. */
public interface ActionCallback {
    void onSuccess(Object result);
}
