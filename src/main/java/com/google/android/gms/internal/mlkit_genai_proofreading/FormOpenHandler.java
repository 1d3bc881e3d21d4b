package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Asks for the status of the feature named featureName, with the id a. */
public final class FormOpenHandler {
    public final String featureName;
    public final int a;

    public FormOpenHandler(String featureName, int featureId) {
        this.featureName = featureName;
        this.a = featureId;
    }

    public FeatureRequest createRequest() {
        return new FeatureRequest(a, ItemClickListener.token);
    }
}
