/*
 * Runnable whose mode selects one of five small activity actions: clearing a cached value, showing
 * a peer search error, sending a contact request, opening a preview form, or showing a message
 * dialog. Mode 2 does network I/O and reports each outcome by posting an InviteResultTask to the
 * UI thread. The other modes act on the activity directly.
 */
package com.dw.communication;

import android.widget.Toast;

import app.bridge.DialogHelper;
import app.remote.BackendClient;

import contacts.ContactActionResult;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivityAction implements Runnable {
  public final int mode;
  public final MainActivity activity;
  public final String text;

  public MainActivityAction(MainActivity activity, String text, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.text = text;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        MainActivity a = activity;
        String t = text;
        CallbackTask state = a.cacheState;
        // Clears the cache only if it still holds this text, so a newer value set in the meantime
        // is kept.
        if (state.value.equals(t)) {
          state.value = "";
          state.timeoutMillis = 0;
        }
        break;
      case 1:
        MainActivity a2 = activity;
        String k = text;
        boolean w = MainActivity.previewsPaused;
        // An empty error text falls back to a generic connection hint.
        Toast.makeText(a2, "Peer search failed: " +
            (k.isEmpty() ? "check the connection" : k), Toast.LENGTH_LONG).show();
        break;
      case 2:
         {
          MainActivity a3 = activity;
          String eid = text;
          InviteResultTask task;
          BackendClient client = a3.session2;
          Session s = a3.remoteSession;
          BackendClient c = (BackendClient) client.context;
          // Each failed precondition posts a failed result and stops before any request is made.
          if (!client.isBackendConfigured()) {
            task = new InviteResultTask(a3,
                new ContactActionResult(null, "Account service is not configured.", false, 1), 1);
            a3.runOnUiThread(task);
            break;
          }
          if (s == null || s.sessionToken == null || s.sessionToken.trim().isEmpty()) {
            task = new InviteResultTask(a3,
                new ContactActionResult(null, "Remote session required.", false, 1), 1);
            a3.runOnUiThread(task);
            break;
          }
          // The identifier is trimmed and lowercased with the root locale, so case differences do
          // not produce different requests.
          String norm = eid == null ? "" : eid.trim().toLowerCase(Locale.ROOT);
          if (norm.isEmpty()) {
            task = new InviteResultTask(a3,
                new ContactActionResult(null, "Enter an email address or nickname.", false, 1), 1);
            a3.runOnUiThread(task);
            break;
          }
          try {
            JSONObject body = new JSONObject();
            JSONObject response;
            // Supabase backends call the cloud function with target_email; other backends POST the
            // same value as both identifier and email.
            if (c.isSupabase()) {
              body.put("target_email", norm);
              response = client.invokeCloudFunction(s, "dw_request_contact", body);
            } else {
              body.put("identifier", norm);
              body.put("email", norm);
              response = client.requestJson("POST",
                  c.getServerUrl() + "/functions/requestDWContact", s.sessionToken, body);
            }
            JSONObject userProfile = response.optJSONObject("result");
            // A "result" object means success and is parsed as the user; otherwise the response's
            // error text, or a default, is reported.
            task = userProfile != null
                ? new InviteResultTask(a3,
                    new ContactActionResult(BackendClient.parseUser(userProfile), null, true, 1), 1)
                : new InviteResultTask(a3, new ContactActionResult(null,
                    response.optString("error", "Contact request failed."), false, 1), 1);
            a3.runOnUiThread(task);
          } catch (Exception e) {
            // Any exception becomes a failed result carrying its message, which may be null.
            a3.runOnUiThread(
                new InviteResultTask(a3, new ContactActionResult(null, e.getMessage(), false, 1), 1));
          }
          break;
        }
      case 3:
         {
          MainActivity a4 = activity;
          String j = text;
          // Runs only in preview mode and while the activity is alive; a JSON error is rethrown as
          // an unchecked exception.
          if (a4.previewMode && !a4.isFinishing() && !a4.isDestroyed()) {
            try {
              a4.showFormDialog(JsonUtils.parseFormJson(j, a4.getIntent().getStringExtra("dwUiPreviewRole")),
                  null, null);
            } catch (JSONException e) { throw new IllegalStateException(e); }
          }
          break;
        }
      default:
        MainActivity a5 = activity;
        String m = text;
        boolean w2 = MainActivity.previewsPaused;
        // The dialog is skipped once the activity is finishing or destroyed.
        if (!a5.isFinishing() && !a5.isDestroyed()) {
          DialogHelper.showMessage(a5, m, a5, 1);
        }
        break;
    }
  }
}
