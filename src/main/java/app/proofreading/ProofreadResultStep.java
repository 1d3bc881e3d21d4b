package app.proofreading;

import android.os.SystemClock;

import com.google.android.gms.internal.mlkit_genai_proofreading.o2_2;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/** Wraps the service's suggestions as the result; elapsed gets the time since startTime. */
public final class ProofreadResultStep implements Function {

    public final AiCoreProofreaderClient client;
    public final ProofreadingRequest request;
    public final AtomicLong elapsed;
    public final long startTime;

    public ProofreadResultStep(AiCoreProofreaderClient client, ProofreadingRequest request, AtomicLong elapsed, long startTime) {
        this.client = client;
        this.request = request;
        this.elapsed = elapsed;
        this.startTime = startTime;
    }

    @Override
    public Object apply(Object suggestions) {
        elapsed.set(SystemClock.elapsedRealtime() - startTime);
        return new ProofreadingResult((o2_2) suggestions);
    }
}
