/*
 * Runs one remote action chosen by the action code. Action 0 asks the cloud backend to add a user
 * by id as a contact, and action 1 sends the payload through sendWithSession. Action 2 reports
 * this installation's device id, fixed version and device label. Any other code copies the payload
 * to the clipboard as a call link. Actions 0 and 2 wrap every outcome, including failures, in a
 * result object passed to runOnUiThread.
 */
package com.dw.communication;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.bridge.DialogHelper;
import contacts.ContactActionResult;
import app.remote.BackendClient;

import org.json.JSONObject;

/** Background work for remote contact, session, installation and call-link actions; results are
 * posted back to the UI thread where needed. */
public final class RemoteActionTask implements Runnable {
    public final String payload;
    public final Session session;
    public final MainActivity activity;
    public final int action;

    public RemoteActionTask(MainActivity activity, Session session, String payload, int action) {
        this.action = action;
        this.activity = activity;
        this.session = session;
        this.payload = payload;
    }

    /**
     * Arguments come in a different order from the four-argument constructor, and the action is
     * fixed at 0.
     */
    public RemoteActionTask(MainActivity activity, String payload, Session session) {
        this.action = 0;
        this.activity = activity;
        this.payload = payload;
        this.session = session;
    }

    @Override public final void run() {
        MainActivity a = activity;
        String p = payload;
        Session s = session;
        switch (action) { case 0: {
            BackendClient client = a.session2;
            ContactActionResult result;
            // Checks run in order: backend kind, then configuration, session and a non-blank
            // token, then a non-blank target id. The first failing check sets the message.
            if (!((BackendClient) client.context).isSupabase()) {
                result = new ContactActionResult(null, "Profile invitations require DW Communicator Cloud.", false, 1);
            } else if (!client.isBackendConfigured() || s == null
                    || s.sessionToken == null || s.sessionToken.trim().isEmpty()) {
                result = new ContactActionResult(null, "Remote session required.", false, 1);
            } else {
                String targetId = p == null ? "" : p.trim();
                if (targetId.isEmpty()) result = new ContactActionResult(null, "Choose a DW user.", false, 1);
                else {
                    try {
                        JSONObject parameters = new JSONObject().put("target_user_id", targetId);
                        JSONObject response = client.invokeCloudFunction(s, "dw_request_contact_by_id", parameters);
                        JSONObject user = response.optJSONObject("result");
                        // Success is judged by an object under "result"; without it, the
                        // response's "error" text, or a default, is reported.
                        result = user != null
                                ? new ContactActionResult(BackendClient.parseUser(user), null, true, 1)
                                : new ContactActionResult(null, response.optString("error", "Contact invitation failed."), false, 1);
                    } catch (Exception e) {
                        // The exception's message becomes the error text, and may be null.
                        result = new ContactActionResult(null, e.getMessage(), false, 1);
                    }
                }
            }
            // Every branch of action 0 reaches this line, so the UI always gets exactly one
            // result.
            a.runOnUiThread(new InviteResultTask(a, result, 0));
            return;
        }
        case 1:
            // No checks are made here; the session must be non-null because its fields are read
            // directly. With no chat open, the chat id is "".
            a.session2.sendWithSession(a.session2.getBaseUrl(), s.email, s.displayName,
                    a.currentChat == null ? "" : a.currentChat.id, p, a.session2.getSupabaseAnonKey(), s);
            return;
        case 2: {
            BackendClient client = a.session2;
            SecureStore store = a.callController2;
            androidx.fragment.app.a_2 result;
            // Also needs a session that a Supabase backend issued, which action 0 does not check.
            if (!((BackendClient) client.context).isSupabase() || s == null
                    || !"supabase".equals(s.backendProvider)
                    || s.sessionToken == null || s.sessionToken.trim().isEmpty()) {
                result = new androidx.fragment.app.a_2(
                        false, null, "Remote Supabase session required.", 0, 3);
            } else {
                try {
                    // The device id is read from stored preferences and is "" when absent; the
                    // version values are fixed in the payload.
                    JSONObject payload = new JSONObject()
                            .put("installationId", ((SharedPreferences) store.storage).getString("device_id", ""))
                            .put("platform", "android")
                            .put("versionName", "2.0.2")
                            .put("versionCode", 202)
                            .put("deviceLabel", Build.MANUFACTURER + " " + Build.MODEL);
                    JSONObject params = new JSONObject().put("payload", payload);
                    JSONObject response = client.invokeCloudFunction(
                            s, "dw_report_client_installation", params);
                    // Success is judged only by the "result" key being present, and the whole
                    // response text is passed on.
                    if (response.has("result")) {
                        result = new androidx.fragment.app.a_2(
                                true, response.toString(), null, 0, 3);
                    } else {
                        result = new androidx.fragment.app.a_2(
                                false, null, response.optString(
                                "error", "Client version could not be recorded."), 0, 3);
                    }
                } catch (Exception e) {
                    result = new androidx.fragment.app.a_2(false, null, e.getMessage(), 0, 3);
                }
            }
            // The session and raw payload are handed on with the result under code 17.
            a.runOnUiThread(new BackgroundTaskRunner(a, result, s, p, 17));
            return;
        }
        default:
            // Skipped if the activity is finishing or destroyed, or if the remote session has
            // changed since this task was made.
            if (!a.isFinishing() && !a.isDestroyed() && a.remoteSession == s) {
                ClipboardManager clipboard = (ClipboardManager)
                        a.getSystemService(Context.CLIPBOARD_SERVICE);
                // getSystemService may return null, and then only the toast is shown.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(a.localize("Eagle call link"), p));
                }
                DialogHelper.showToast(a, "Join link copied. It works in a browser for 4 hours.", a, 1);
            }
            return; }
    }
}
