/*
 * Implements one LocalDocument step that turns an input into an ObservableFuture, with the
 * behavior chosen by kind. Kind 0 ignores the input, connects the ApiClient's AiCoreClient and
 * asks it for the service version. Kind 1 initializes the service with an InitRequest's config and
 * pairs the result with that request's token. Any other kind asks a remote feature proxy for a
 * status integer through a Parcel transaction. Caught failures come back as failed futures holding
 * a StatusError rather than being thrown.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public final class ServiceTaskContinuation implements LocalDocument {
    public final int kind;
    public final Object target;

    public ServiceTaskContinuation(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.google.android.gms.internal.mlkit_genai_proofreading.LocalDocument
    public final app.concurrent.ObservableFuture apply(Object obj) {
        ServiceInstance initialize;
        String str;
        int i = this.kind;
        Object source = this.target;
        switch (i) {
            case 0:
                return ((AiCoreClient) ((ApiClient) source).client).connect().retrieveServiceVersion();
            case 1:
                ApiClient apiClient = (ApiClient) source;
                InitRequest initRequest = (InitRequest) obj;
                try {
                    // The two catch blocks differ only in the StatusError's second code: 6 for
                    // RemoteException and 0 for any other runtime failure.
                    initialize = apiClient.initialize(initRequest.config);
                } catch (RemoteException e) {
                    return MenuCategories.failed(new StatusError(2, 6, "Failed to initialize service.", e));
                } catch (RuntimeException e2) {
                    return MenuCategories.failed(new StatusError(2, 0, "Failed to initialize service.", e2));
                }
                return MenuCategories.immediate(new InitResult(initialize, initRequest.token));
            default:
                // Every kind other than 0 and 1 lands here, so source must be a FormOpenHandler
                // and the input a FeatureProxy.
                FormOpenHandler formOpenHandler = (FormOpenHandler) source;
                GroupMember member = (GroupMember) obj;
                try {
                    FeatureRequest createRequest = formOpenHandler.createRequest();
                    DecoderState featureProxy = (FeatureProxy) member;
                    Parcel createParcel = featureProxy.createParcel();
                    int token = ItemClickListener.token;
                    // The int 1 is written before the request's own fields in the same parcel, and
                    // the remote side reads them in that order.
                    createParcel.writeInt(1);
                    createRequest.writeToParcel(createParcel, 0);
                    Parcel transact = featureProxy.transact(createParcel, 3);
                    // The first int of the reply becomes the result, and the reply is recycled
                    // only after that read.
                    int readInt = transact.readInt();
                    transact.recycle();
                    return MenuCategories.immediate(readInt);
                } catch (RemoteException e3) {
                    // The failure is both logged and returned, with the feature name in both
                    // messages.
                    Log.e("x1", "AiCore service failed to get feature status for ".concat(formOpenHandler.featureName), e3);
                    str = "AiCore service failed to get feature status for ".concat(formOpenHandler.featureName);
                    return MenuCategories.failed(new StatusError(3, 6, str, e3));
                }
        }
    }
}
