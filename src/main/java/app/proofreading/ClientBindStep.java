package app.proofreading;

import com.google.android.gms.internal.mlkit_genai_proofreading.g1_2;

import java.util.function.Function;

/** Takes the service client out of the feature binding and keeps it on the proofreader client. */
public final class ClientBindStep implements Function {

    public final AiCoreProofreaderClient client;
    public final int kind;

    public ClientBindStep(AiCoreProofreaderClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public Object apply(Object binding) {
        client.client = ((g1_2) binding).b;
        return client.client;
    }
}
