package oblanex.session;

import android.os.Binder;

import app.webview.OptionalTask;

/**
 * The binder the asset pack service answers a call through; kind says which call (1 chunk file,
 * 2 chunk transferred, 3 session failed), callback is the caller's task.
 */
public final class CallbackStub extends Binder {

    public final ListState owner;
    public final OptionalTask callback;
    public final int kind;

    public CallbackStub(ListState owner, OptionalTask callback, int kind) {
        this.owner = owner;
        this.callback = callback;
        this.kind = kind;
    }
}
