package oblanex.session;

import android.os.Binder;

import app.webview.OptionalTask;

/** The binder the asset pack service answers a module-completed call through. */
public final class ModuleStub extends Binder {

    public final ListState owner;
    public final OptionalTask callback;
    public final int sessionId;
    public final String moduleName;
    public final int errorCode;

    public ModuleStub(ListState owner, OptionalTask callback, int sessionId, String moduleName, int errorCode) {
        this.owner = owner;
        this.callback = callback;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.errorCode = errorCode;
    }
}
