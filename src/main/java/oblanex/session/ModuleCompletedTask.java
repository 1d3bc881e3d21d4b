/*
 * Sends a module-completed notice for one session and module to the owning ListState's remote
 * service. run puts the session id and module name in a Bundle and adds extras from
 * ListState.createExtras. It writes both after the package name, attaches a ModuleStub, and hands
 * the parcel to the proxy with 7. A RemoteException is only logged, under notifyModuleCompleted.
 */
package oblanex.session;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.mlkit_genai_proofreading.a_2;

import internal.ApiTask;
import internal.Protocol;
import internal.RemoteService;
import internal.ServiceBinder;
import app.webview.OptionalTask;

public final class ModuleCompletedTask extends ApiTask {
    /**
     * errorCode is never written into the request bundle; it reaches only the ModuleStub built in
     * run.
     */
    public final int errorCode;
    public final ListState owner;
    public final String moduleName;
    public final OptionalTask callback;
    public final int sessionId;

    public ModuleCompletedTask(ListState owner, OptionalTask taskSource, int sessionId, String moduleName, OptionalTask callback, int errorCode) {
        super(taskSource);
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.callback = callback;
        this.errorCode = errorCode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            RemoteService service = this.owner.holder.service;
            String packageName = this.owner.packageName;
            int sessionId = this.sessionId;
            String moduleName = this.moduleName;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            bundle.putString("module_name", moduleName);
            Bundle extras = ListState.createExtras();
            // Unlike the other tasks here, this stub is a ModuleStub that also keeps the session
            // id, module name and error code along with the owner and callback.
            ModuleStub moduleStub = new ModuleStub(this.owner, this.callback, this.sessionId, this.moduleName, this.errorCode);
            a_2 proxy = (ServiceBinder) service;
            Parcel parcel = proxy.b();
            parcel.writeString(packageName);
            int marker = Protocol.marker;
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, 0);
            parcel.writeInt(1);
            extras.writeToParcel(parcel, 0);
            parcel.writeStrongBinder(moduleStub);
            proxy.e(parcel, 7);
            return;
        }
        catch (RemoteException e) {
            ListState.logger.logRemoteError(e, "notifyModuleCompleted");
            return;
        }
    }
}
