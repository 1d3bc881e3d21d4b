package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.Parcel;
import android.os.RemoteException;

/** A client of the AICore service; client is the AiCoreClient it talks through. */
public final class ApiClient {
    public final Object client;

    public ApiClient(AiCoreClient client) {
        this.client = client;
    }

    /** Initializes the service with the config (transaction 2); answers the initialized service. */
    public ServiceInstance initialize(Object config) throws RemoteException {
        DecoderState service = ((AiCoreClient) client).service();
        Parcel request = service.createParcel();
        request.writeValue(config);
        Parcel reply = service.transact(request, 2);
        try {
            return new ServiceInstance(reply.readStrongBinder());
        } finally {
            reply.recycle();
        }
    }
}
