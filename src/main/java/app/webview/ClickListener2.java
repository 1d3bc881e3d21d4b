package app.webview;

/** Receives a built result, or the failure that stopped it. */
public interface ClickListener2 {
    void onResult(Object result);

    void onError(Exception failure);
}
