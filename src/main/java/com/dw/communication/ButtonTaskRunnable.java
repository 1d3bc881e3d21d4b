/*
 * Runs one of four button-related jobs chosen by kind. Kind 0 publishes this device's identity to
 * the backend and kind 1 loads the user list. Both do their network call inside run, then hand the
 * result to the UI thread through a TaggedTask. Kind 2 and every other value restore a
 * group-creation button to enabled and show an upload-failure dialog. They touch the view
 * directly, which Android allows only on the UI thread.
 */
package com.dw.communication;

import android.content.SharedPreferences;
import android.widget.Button;

import androidx.fragment.app.a_2;
import app.bridge.DialogHelper;
import app.remote.BackendClient;
import org.json.JSONObject;

public final class ButtonTaskRunnable implements Runnable {

    /**
     * Selects the switch branch: 0 is identity publish, 1 is user list, 2 is group-logo failure,
     * and any other value is company-logo failure.
     */
    public final int kind;

    public final MainActivity activity;
    public final Button button;

    public ButtonTaskRunnable(MainActivity activity, Button button, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.button = button;
    }

    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                Button button = this.button;
                BackendClient client = activity.session2;
                SecureStore identityStore = activity.callController2;
                Session session = activity.currentSession;
                // The client's context is itself read as a BackendClient, and it decides the
                // transport and the server URL used below.
                BackendClient backend = (BackendClient) client.context;
                a_2 result;
                // Each guard leaves a failed a_2 with a fixed message, so the TaggedTask is posted
                // on every path.
                if (!client.isBackendConfigured()) {
                    result = new a_2(false, null, "Account service is not configured.",
                            0, 3);
                } else if (session == null || session.sessionToken == null
                        || session.sessionToken.trim().isEmpty()) {
                    result = new a_2(false, null, "Remote session required.", 0, 3);
                } else {
                    try {
                        // Missing device_id or public_key preferences are sent as empty strings
                        // rather than left out.
                        JSONObject identity = new JSONObject();
                        identity.put("deviceId", ((SharedPreferences) identityStore.storage).getString("device_id", ""));
                        identity.put("publicKey", ((SharedPreferences) identityStore.storage).getString("public_key", ""));
                        identity.put("fingerprint", identityStore.getKeyFingerprint());
                        identity.put("algorithm", "ECDSA-P256");
                        identity.put("platform", "android");
                        identity.put("displayName", session.displayName);
                        // When isSupabase is true, the identity is wrapped under "payload" and
                        // sent to the dw_publish_device_identity cloud function. Otherwise it is
                        // POSTed with the session token to the server URL plus
                        // /functions/publishDeviceIdentity.
                        JSONObject response = backend.isSupabase()
                                ? client.invokeCloudFunction(session,
                                "dw_publish_device_identity",
                                new JSONObject().put("payload", identity))
                                : client.requestJson("POST", backend.getServerUrl()
                                .concat("/functions/publishDeviceIdentity"),
                                session.sessionToken, identity);
                        // Success depends only on a "result" key. Any other reply becomes a
                        // failure carrying its "error" text, or the default message if there is
                        // none.
                        result = response.has("result")
                                ? new a_2(true, response.toString(), null, 0, 3)
                                : new a_2(false, null,
                                response.optString("error", "Device identity publish failed."), 0, 3);
                    } catch (Exception ex) {
                        // Network and JSON errors both end here, carrying the exception message,
                        // which may be null.
                        result = new a_2(false, null, ex.getMessage(), 0, 3);
                    }
                }
                // The outcome goes to the UI thread together with the button, as a TaggedTask of
                // kind 4.
                activity.runOnUiThread(new TaggedTask(activity, button, result, 4));
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                Button button = this.button;
                // The list call runs here, on the thread running this task, and its ListResult
                // goes to the UI thread as a TaggedTask of kind 3.
                ListResult result = activity.session2.listUsers(activity.currentSession);
                activity.runOnUiThread(new TaggedTask(activity, button, result, 3));
                break;
            }
            case 2: {
                MainActivity activity = this.activity;
                Button button = this.button;
                boolean pausePreviews = MainActivity.previewsPaused;
                // Re-enables the button at full opacity and restores its label, then reports the
                // failed group-logo upload.
                button.setEnabled(true);
                button.setAlpha(1F);
                button.setText(activity.localize("Create group"));
                DialogHelper.showError(activity, "Group logo could not be uploaded. Try again.",
                        activity, 1);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                Button button = this.button;
                boolean pausePreviews = MainActivity.previewsPaused;
                button.setEnabled(true);
                button.setAlpha(1F);
                button.setText(activity.localize("Create company group"));
                DialogHelper.showError(activity, "Company logo could not be uploaded. Try again.",
                        activity, 1);
                break;
            }
        }
    }
}
