/*
 * Sends a chunk-level request for one session, module, slice and chunk to the remote service held
 * by the owning ListState. There are two request forms, chosen by mode. The run method puts the
 * identifiers in a Bundle, adds shared extras from ListState.createExtras, and attaches a
 * CallbackStub tied to the owner and callback. Both forms write the same fields in the same order.
 * They differ only in the number given to the stub, the number handed to the proxy, and how a
 * RemoteException is handled.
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

public final class ChunkTransferTask extends ApiTask {
    public final int mode;
    public final ListState owner;
    public final String moduleName;
    public final int chunkNumber;
    public final String sliceId;
    public final int sessionId;
    public final OptionalTask callback;

    public ChunkTransferTask(ListState owner, OptionalTask taskSource, int sessionId, String moduleName, String sliceId, int chunkNumber, OptionalTask callback, int mode) {
        super(taskSource);
        this.mode = mode;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only mode 0 has its own case. Any other value, such as 1, drops out of the switch and
        // runs the code after it, so an unexpected mode is not rejected.
        switch (this.mode) {
            case 0: {
                try {
                    RemoteService service = this.owner.holder.service;
                    String packageName = this.owner.packageName;
                    Bundle bundle = new Bundle();
                    bundle.putInt("session_id", this.sessionId);
                    bundle.putString("module_name", this.moduleName);
                    bundle.putString("slice_id", this.sliceId);
                    bundle.putInt("chunk_number", this.chunkNumber);
                    Bundle extras = ListState.createExtras();
                    CallbackStub stub = new CallbackStub(this.owner, this.callback, 2);
                    a_2 proxy = (ServiceBinder) service;
                    Parcel parcel = proxy.b();
                    // Fields go in a fixed order: package name, a 1 then the request bundle, a 1
                    // then the extras, then the stub binder. The other path and the other tasks in
                    // this package keep the same order.
                    parcel.writeString(packageName);
                    int marker = Protocol.marker;
                    parcel.writeInt(1);
                    bundle.writeToParcel(parcel, 0);
                    parcel.writeInt(1);
                    extras.writeToParcel(parcel, 0);
                    parcel.writeStrongBinder(stub);
                    proxy.e(parcel, 6);
                }
                catch (RemoteException e) {
                    ListState.logger.logRemoteError(e, "notifyChunkTransferred");
                }
                // Returning here stops mode 0 from also running the second request below.
                return;
            }
        }
        try {
            RemoteService service = this.owner.holder.service;
            String packageName = this.owner.packageName;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            bundle.putString("module_name", this.moduleName);
            bundle.putString("slice_id", this.sliceId);
            bundle.putInt("chunk_number", this.chunkNumber);
            Bundle extras = ListState.createExtras();
            // Here the stub is built with 1 rather than 2, and the parcel goes to the proxy with
            // 11 rather than 6.
            CallbackStub stub = new CallbackStub(this.owner, this.callback, 1);
            a_2 proxy = (ServiceBinder) service;
            Parcel parcel = proxy.b();
            parcel.writeString(packageName);
            int marker = Protocol.marker;
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, 0);
            parcel.writeInt(1);
            extras.writeToParcel(parcel, 0);
            parcel.writeStrongBinder(stub);
            proxy.e(parcel, 11);
        }
        catch (RemoteException e) {
            // This path logs every request identifier and then fails the callback with the
            // RemoteException wrapped in a RuntimeException.
            ListState.logger.logDebug("getChunkFileDescriptor(%s, %s, %d, session=%d)", new Object[]{this.moduleName, this.sliceId, this.chunkNumber, this.sessionId});
            this.callback.setException(new RuntimeException(e));
        }
    }
}
