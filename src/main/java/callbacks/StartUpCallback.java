package callbacks;

/** Hears how a WebView start-up ended: onSuccess with its result, or onFailure with the error. */
public interface StartUpCallback {

    void onSuccess(Object result);

    void onFailure(Object error);
}
