package app.proofreading;

import com.google.android.gms.internal.mlkit_genai_proofreading.g1_2;

import java.util.function.Function;

/** Keeps the new feature binding on the client, so later calls reuse it. */
public final class BindingTransform implements Function {

    public final AiCoreProofreaderClient client;
    public final int kind;

    public BindingTransform(AiCoreProofreaderClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public Object apply(Object binding) {
        client.binding = (g1_2) binding;
        return binding;
    }
}
