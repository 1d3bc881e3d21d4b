package app.handlers;

import android.util.Log;

import app.webview.FailureListener;

/** Logs the failure of a model check (kind 20) or of a model load (kind 21). */
public final class ResultHandler implements FailureListener {

    public final Object owner;
    public final int kind;

    public ResultHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception failure) {
        Log.e(kind == 20 ? "ModelInventory" : "TranslateModelLoader",
                kind == 20 ? "Failed to check whether the model is downloaded." : "Failed to load the model.", failure);
    }
}
