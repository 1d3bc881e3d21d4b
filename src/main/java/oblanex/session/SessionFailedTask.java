/*
 * Reports a failed session to the owning ListState's remote service. run builds a Bundle holding
 * only session_id, adds extras from ListState.createExtras, and attaches a CallbackStub built with
 * 3 and tied to the owner and callback. It then passes the parcel to the proxy with 9. A
 * RemoteException is logged under notifySessionFailed, and the callback is not completed here.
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

public final class SessionFailedTask extends ApiTask {
    public final int sessionId;
    public final ListState owner;
    public final OptionalTask callback;

    public SessionFailedTask(ListState owner, OptionalTask taskSource, int sessionId, OptionalTask callback) {
        super(taskSource);
        this.sessionId = sessionId;
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            RemoteService service = this.owner.holder.service;
            String packageName = this.owner.packageName;
            int sessionId = this.sessionId;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            Bundle extras = ListState.createExtras();
            CallbackStub stub = new CallbackStub(this.owner, this.callback, 3);
            a_2 proxy = (ServiceBinder) service;
            Parcel parcel = proxy.b();
            // The field order matches the other tasks: package name, a 1 and the request bundle, a
            // 1 and the extras, then the stub binder.
            parcel.writeString(packageName);
            int marker = Protocol.marker;
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, 0);
            parcel.writeInt(1);
            extras.writeToParcel(parcel, 0);
            parcel.writeStrongBinder(stub);
            proxy.e(parcel, 9);
            return;
        }
        catch (RemoteException e) {
            ListState.logger.logRemoteError(e, "notifySessionFailed");
            return;
        }
    }
}
