package app.webview;

/** Completed once the notification delegate has been configured, on every path. */
public final class NotificationDelegateCallback extends OptionalTask {

    public void complete(Object result) {
        trySetResult(result);
    }
}
