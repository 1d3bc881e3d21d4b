package app.proofreading;

import com.google.android.gms.internal.mlkit_genai_proofreading.LocalDocument;
import com.google.android.gms.internal.mlkit_genai_proofreading.g6_2;

import app.concurrent.ObservableFuture;

/**
 * Asks the bound on-device service to download the proofreading feature, reporting to progress.
 * The service protocol is not part of this build, so the download fails as unavailable.
 */
public final class FeatureDownloadStep implements LocalDocument {

    public final AiCoreProofreaderClient client;
    public final Object progress;
    public final int kind;

    public FeatureDownloadStep(AiCoreProofreaderClient client, Object progress, int kind) {
        this.client = client;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public ObservableFuture apply(Object serviceClient) {
        return g6_2.a(new IllegalStateException("The on-device proofreading service is not available."));
    }
}
