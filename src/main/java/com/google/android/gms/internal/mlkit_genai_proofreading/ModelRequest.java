package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Asks for the model named modelName. */
public final class ModelRequest {
    public final String modelName;

    public ModelRequest(String modelName) {
        this.modelName = modelName;
    }
}
