/*
 * Runs one account-email request and posts the outcome to the UI thread as a ResetFormTask, along
 * with the status view, the four buttons and the email field. Action 0 asks session2 for a
 * password reset. Any other action requests a verification email, either as a JSON POST to a
 * resend path when the first settings check is true, or as a POST to the server's
 * verificationEmailRequest endpoint. Every branch of the verification path assigns a status,
 * including invalid input and caught exceptions, before the single post at the end.
 */
package com.dw.communication;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;

import app.remote.BackendClient;

public final class VerificationEmailTask implements Runnable {
    public final MainActivity activity;
    public final String email;
    public final TextView statusView;
    public final Button signInButton;
    public final Button signUpButton;
    public final Button resetButton;
    public final Button closeButton;
    public final EditText emailField;
    /**
     * 0 requests a password reset and every other value requests a verification email; the same
     * number is passed on to ResetFormTask.
     */
    public final int action;

    public VerificationEmailTask(MainActivity activity, String email, TextView statusView, Button signInButton, Button signUpButton, Button resetButton, Button closeButton, EditText emailField, int action) {
        this.action = action;
        this.activity = activity;
        this.email = email;
        this.statusView = statusView;
        this.signInButton = signInButton;
        this.signUpButton = signUpButton;
        this.resetButton = resetButton;
        this.closeButton = closeButton;
        this.emailField = emailField;
    }

    @Override
    public final void run() {
        androidx.fragment.app.a_2 status;
        switch (action) {
            case 0:
                status = this.activity.session2.requestPasswordReset(this.email);
                this.activity.runOnUiThread(new ResetFormTask(this.activity, this.statusView, status, this.signInButton, this.signUpButton, this.resetButton, this.closeButton, this.emailField, 0));
                break;
            default:
                BackendClient session = this.activity.session2;
                BackendClient settings = (BackendClient) session.context;
                boolean usesSupabase = settings.isSupabase();
                // Stays empty for a null email, which then fails the validity check below with the
                // same message as a blank one.
                String normalized = "";
                if (usesSupabase) {
                    if (this.email != null) {
                        // Trims and lowercases with Locale.ROOT, so the result does not depend on
                        // the device language.
                        normalized = this.email.trim().toLowerCase(Locale.ROOT);
                    }
                    // Valid means only non-empty and containing an @; anything else gets "Enter a
                    // valid email address." with no network call.
                    if (!normalized.isEmpty() && normalized.contains("@")) {
                        try {
                            BackendApi client = (BackendApi) session.secondary;
                            JSONObject body = new JSONObject();
                            body.put("type", "signup");
                            body.put("email", BackendApi.normalizeEmail(normalized));
                            // The body marks the request as type signup, and the already
                            // normalized email is also passed through BackendApi.normalizeEmail.
                            JsonPayload response = client.request("POST", BackendApi.withRedirect("/auth/v1/resend"), "", body, false);
                            // Success depends only on response.ok; otherwise the response's
                            // message becomes the error text.
                            if (response.ok) {
                                status = new androidx.fragment.app.a_2(true, "Verification email requested.", null, 0, 3);
                            } else {
                                status = new androidx.fragment.app.a_2(false, null, response.message, 0, 3);
                            }
                        } catch (Exception e) {
                            status = new androidx.fragment.app.a_2(false, null, "Verification email unavailable: " + e.getMessage(), 0, 3);
                        }
                    } else {
                        status = new androidx.fragment.app.a_2(false, null, "Enter a valid email address.", 0, 3);
                    }
                } else if (!session.isLegacyBackendConfigured()) {
                    status = new androidx.fragment.app.a_2(false, null, "Missing Back4App Application ID or REST/API key.", 0, 3);
                } else {
                    if (this.email != null) {
                        normalized = this.email.trim().toLowerCase(Locale.ROOT);
                    }
                    if (!normalized.isEmpty() && normalized.contains("@")) {
                        try {
                            JSONObject body = new JSONObject();
                            body.put("email", normalized);
                            JSONObject reply = session.requestJson("POST", settings.serverUrl().concat("/verificationEmailRequest"), null, body);
                            // Any "error" key in the reply counts as a failure, with its text or
                            // "Verification email failed." as the fallback; a reply without that
                            // key counts as success.
                            if (reply.has("error")) {
                                status = new androidx.fragment.app.a_2(false, null, reply.optString("error", "Verification email failed."), 0, 3);
                            } else {
                                status = new androidx.fragment.app.a_2(true, "Verification email requested.", null, 0, 3);
                            }
                        } catch (Exception e) {
                            // Exceptions from building the body or making the request become a
                            // failure status that carries the exception message, instead of
                            // escaping the thread.
                            status = new androidx.fragment.app.a_2(false, null, "Verification email unavailable: " + e.getMessage(), 0, 3);
                        }
                    } else {
                        status = new androidx.fragment.app.a_2(false, null, "Enter a valid email address.", 0, 3);
                    }
                }
                // Posted once, after the branches above have set status.
                this.activity.runOnUiThread(new ResetFormTask(this.activity, this.statusView, status, this.signInButton, this.signUpButton, this.resetButton, this.closeButton, this.emailField, 1));
                break;
        }
    }
}
