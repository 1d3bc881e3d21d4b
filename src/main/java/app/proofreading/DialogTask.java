package app.proofreading;

import com.google.android.gms.internal.mlkit_genai_proofreading.LocalDocument;
import com.google.android.gms.internal.mlkit_genai_proofreading.g6_2;

import app.concurrent.ObservableFuture;

/**
 * Asks the bound on-device service for the proofreading feature's status. The service protocol is
 * not part of this build, so the answer is a failure that the availability check reports as
 * unavailable.
 */
public final class DialogTask implements LocalDocument {

    public final AiCoreProofreaderClient client;

    public DialogTask(AiCoreProofreaderClient client) {
        this.client = client;
    }

    @Override
    public ObservableFuture apply(Object binding) {
        return g6_2.a(new IllegalStateException("The on-device proofreading service is not available."));
    }
}
