package app.proofreading;

import android.os.SystemClock;

import com.google.android.gms.internal.mlkit_genai_proofreading.LocalDocument;
import com.google.android.gms.internal.mlkit_genai_proofreading.g6_2;

import app.concurrent.ObservableFuture;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends the request to the bound service client; elapsed gets the time since startTime. The
 * service protocol is not part of this build, so the request fails as unavailable.
 */
public final class ProofreadSubmitStep implements LocalDocument {

    public final AiCoreProofreaderClient client;
    public final ProofreadingRequest request;
    public final AtomicLong elapsed;
    public final long startTime;

    public ProofreadSubmitStep(AiCoreProofreaderClient client, ProofreadingRequest request, AtomicLong elapsed, long startTime) {
        this.client = client;
        this.request = request;
        this.elapsed = elapsed;
        this.startTime = startTime;
    }

    @Override
    public ObservableFuture apply(Object serviceClient) {
        elapsed.set(SystemClock.elapsedRealtime() - startTime);
        return g6_2.a(new IllegalStateException("The on-device proofreading service is not available."));
    }
}
