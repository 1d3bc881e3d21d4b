/*
 * Receives the outcome of a model repair. On success it clears the failure recorded in
 * premiumStore. It always logs the repair state and always removes the retry key named by
 * callbackTarget.
 */
package com.dw.communication;

public final class ModelRepairCallback implements BooleanCallback {
    public final TranslationEngine installState;
    public final String modelName, modelId, callbackTarget, modelPath;
    public final int modelVariant;
    public ModelRepairCallback(TranslationEngine installState, String modelName, String modelId,
                               String modelPath, int modelVariant, String callbackTarget) {
        this.installState = installState;
        this.modelName = modelName;
        this.modelId = modelId;
        this.modelPath = modelPath;
        this.modelVariant = modelVariant;
        this.callbackTarget = callbackTarget;
    }

    @Override
    public final void onResult(boolean status) {
        TranslationEngine installState = this.installState;
        String modelName = this.modelName;
        String modelId = this.modelId, modelPath = this.modelPath;
        // The last argument is true only for variant 3 or 4.
        if (status) installState.premiumStore.clearFailure(modelName, modelId, modelPath, this.modelVariant == 3 || modelVariant == 4);
        installState.usageLogger.logRepairState(0L, modelName, modelId,
            modelPath, status ? "repaired" : "repair_waiting",
                status ? "models_present" : "model_download_queued");
        installState.removeRetryKey(callbackTarget);
    }
}
