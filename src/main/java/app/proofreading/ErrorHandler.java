package app.proofreading;

import android.util.Log;

import com.google.android.gms.internal.mlkit_genai_proofreading.eh;

import java.util.function.Function;

/** A failed availability check counts as unavailable (0); the failure is logged. */
public final class ErrorHandler implements Function {

    public final AiCoreProofreaderClient client;
    public final eh event;
    public final int kind;

    public ErrorHandler(AiCoreProofreaderClient client, eh event, int kind) {
        this.client = client;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public Object apply(Object failure) {
        Log.w("AiCoreProofreader", "Proofreading is unavailable" + (event == null ? "" : " (" + event + ")"), (Throwable) failure);
        return 0;
    }
}
