package com.dw.communication;

import android.content.Context;
import android.content.SharedPreferences;

import app.webview.ActionCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProxyRetentionTask implements ThrowingTask, ActionCallback {

    /** Which job this task runs. */
    public final int mode;
    /** The current context holder. */
    public final Context context;
    /** The proxy retention setting to store. */
    public final boolean proxyRetention;

    /** Builds the task. */
    public ProxyRetentionTask(Context context, boolean proxyRetention, int mode) {
        this.mode = mode;
        this.context = context;
        this.proxyRetention = proxyRetention;
    }

    /** Receives the completed result. */
    @Override
    public void onSuccess(Object result) {
        Void ignored = (Void) result;
        SharedPreferences.Editor settings =
            com.google.android.gms.internal.mlkit_genai_proofreading.wg.a(context).edit();
        settings.putBoolean("proxy_retention", proxyRetention);
        settings.apply();
    }

    /** Runs follow-up work. */
    @Override
    public void runTask() throws CodedException, IOException, JSONException {
        switch (mode) {
            case 0: {
                DocumentRecoveryActivity activity = (DocumentRecoveryActivity) context;
                activity.client.updateFileMetadata(activity.documentId, null, !proxyRetention);
                DocumentRecoveryClient client = activity.client;
                String id = activity.documentId;
                boolean value = !proxyRetention;
                JSONObject ignored = (JSONObject) client.withLocalDocument(activity.documentId, true, new DocumentRecoveryTask2(client, id, value));
                JSONObject document = activity.client.readLocalMetadata(activity.documentId);
                activity.runOnUiThread(new DocumentRecoveryRunnable(activity, document, 4));
                return;
            }
            default: {
                DocumentRecoveryActivity activity = (DocumentRecoveryActivity) context;
                JSONObject ignored2 = (JSONObject) activity.client.withLocalDocument(activity.documentId, true, new DocumentRecoveryTask2(activity.client, activity.documentId, proxyRetention));
                JSONObject document = activity.client.readLocalMetadata(activity.documentId);
                activity.runOnUiThread(new DocumentRecoveryRunnable(activity, document, 6));
                return;
            }
        }
    }
}
