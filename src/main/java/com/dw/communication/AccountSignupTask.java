/*
 * Creates a DW account from sign-up form values and reports the outcome to the sign-up screen. run
 * goes through a chain of checks (backend configured, nickname valid, phone well formed) and then
 * takes one of two paths, chosen by the backend client held in session2.context. The isSupabase
 * path asks an RPC whether the nickname is free and then calls signUp. The other path posts a user
 * record to the Back4App /users endpoint. Every path, thrown exceptions included, ends in one
 * ContactActionResult, which is handed with the form's views to a ButtonStateRunnable on the UI
 * thread.
 */
package com.dw.communication;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.remote.BackendClient;
import contacts.ContactActionResult;

/**
 * Holds the form values and the views to update; the views are never read here and are only passed
 * on when the result is posted.
 */
public final class AccountSignupTask implements Runnable {
    public final MainActivity activity;
    public final String email;
    public final String password;
    public final String displayName;
    public final String phone;
    public final String nickname;
    public final EditText nicknameField;
    public final TextView statusText;
    public final Button signUpButton;
    public final Button cancelButton;
    public final Button retryButton;
    public final Button closeButton;

    /**
     * The arguments map in order: email, password, display name, phone and nickname, then the
     * nickname field, the status text and the four buttons (sign up, cancel, retry, close).
     */
    public AccountSignupTask(MainActivity mainActivity, String str, String str2, String str3, String str4, String str5, EditText editText, TextView textView, Button button, Button button2, Button button3, Button button4) {
        this.activity = mainActivity;
        this.email = str;
        this.password = str2;
        this.displayName = str3;
        this.phone = str4;
        this.nickname = str5;
        this.nicknameField = editText;
        this.statusText = textView;
        this.signUpButton = button;
        this.cancelButton = button2;
        this.retryButton = button3;
        this.closeButton = button4;
    }

    /**
     * Makes blocking requests and never touches the views directly; result is assigned on every
     * branch, so the final runOnUiThread call always has something to show.
     */
    @Override // java.lang.Runnable
    public void run() {
        ContactActionResult result;
        if (this.activity.session2.isBackendConfigured()) {
            BackendClient bkClient = this.activity.session2;
            BackendClient secondary = (BackendClient) bkClient.context;
            // validateNickname returns an empty string for an acceptable nickname and a
            // user-facing message otherwise, and that message becomes the failure text.
            String handleError = CommunicatorUtils.validateNickname(this.nickname);
            if (!handleError.isEmpty()) {
                result = new ContactActionResult(handleError, null, false, 3);
            } else {
                String handle = CommunicatorUtils.normalizeHandle(this.nickname);
                if (secondary.isSupabase()) {
                    BackendApi client = (BackendApi) bkClient.secondary;
                    if (!client.isConfigured()) {
                        result = new ContactActionResult("Eagle Communicator account service is not configured.", null, false, 3);
                    } else {
                        String emailId = (this.email == null ? "" : this.email.trim().toLowerCase(Locale.ROOT));
                        String profileNmae = this.displayName;
                        if (!(profileNmae != null && !profileNmae.trim().isEmpty())) {
                            profileNmae = !emailId.contains("@") ? emailId : emailId.substring(0, emailId.indexOf(64));
                        } else {
                            profileNmae = this.displayName.trim();
                        }

                        String formattedPhone = AccountStore.normalizePhone(this.phone);
                        // The number must be '+', then a first digit from 1 to 9, then 7 to 14
                        // more digits, so 8 to 15 digits in all: "+12345678" passes, while
                        // "+0123456789" and "12345678" fail.
                        if (!AccountStore.normalizePhone(formattedPhone).matches("\\+[1-9][0-9]{7,14}")) {
                            result = new ContactActionResult("Check the selected country and phone number.", null, false, 3);
                        } else {
                            // Only the id of the parsed result is used below, to pick the country
                            // whose English name goes into the sign-up.
                            Payload numData = PhoneRegions.parsePhoneNumber(formattedPhone, "IN");
                            try {
                                JSONObject argument = new JSONObject();
                                argument.put("candidate", CommunicatorUtils.normalizeHandle(handle));
                                // The nickname-availability RPC is asked first, so a taken
                                // nickname is rejected before signUp is ever called.
                                JsonPayload response = client.request("POST", "/rest/v1/rpc/dw_nickname_available", "", argument, true);
                                if (!response.ok) {
                                    result = new ContactActionResult(response.message, null, false, 3);
                                } else {
                                    Object responseAD = response.body;
                                    // Only a Boolean true counts as available; false, null or any
                                    // other body type is reported as a taken nickname.
                                    if (!(responseAD instanceof Boolean) || !((Boolean) responseAD).booleanValue()) {
                                        result = new ContactActionResult("That nickname is already in use. Choose another one.", null, false, 3);
                                    } else {
                                        BackendApi responseClient = (BackendApi) bkClient.secondary;
                                        String regionCode = numData.id;
                                        Locale.Builder profile = new Locale.Builder();
                                        int rubIndex = PhoneRegions.regionIndex(regionCode);
                                        List regionList = PhoneRegions.regions;
                                        // An id that regionIndex cannot place, giving a negative
                                        // or too-large index, falls back to the first entry of
                                        // PhoneRegions.regions, so an unknown region still yields
                                        // a country.
                                        Country myCountry = (rubIndex >= 0 && rubIndex < regionList.size()) ? (Country) regionList.get(rubIndex) : (Country) regionList.get(0);
                                        // The country code becomes its English display name
                                        // through Locale.Builder, e.g. region "FR" gives "France";
                                        // setRegion throws for an ill-formed code, and the catch
                                        // below reports that.
                                        JsonPayload responseData = responseClient.signUp(emailId, this.password, profileNmae, formattedPhone, profile.setRegion(myCountry.code).build().getDisplayCountry(Locale.ENGLISH), handle);
                                        if (!responseData.ok || responseData.asObject() == null) {
                                            result = new ContactActionResult(responseData.message, null, false, 3);
                                        } else {
                                            JSONObject userData = responseData.asObject();
                                            // No access_token in the sign-up answer means no
                                            // session was issued, so the user is told to verify
                                            // the email instead of being signed in.
                                            if (userData.optString("access_token").isEmpty()) {
                                                result = new ContactActionResult("Account created. Open the verification email on this phone. If it does not open, return here and tap Verify email.", null, false, 3);
                                            } else {
                                                // buildSession may return null even after a
                                                // successful sign-up; that case is reported as a
                                                // failure so the user signs in again.
                                                Session accountSessionnew = bkClient.buildSession(null, emailId, profileNmae, "English", userData);
                                                if (accountSessionnew == null) {
                                                    result = new ContactActionResult("Account created, but the profile is not ready yet. Sign in again.", null, false, 3);
                                                } else {
                                                    result = new ContactActionResult("Account created.", accountSessionnew, true, 3);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                result = new ContactActionResult("Account creation unavailable: " + e.getMessage(), null, false, 3);
                            }
                        }
                    }
                } else if (!bkClient.isLegacyBackendConfigured()) {
                    result = new ContactActionResult("Back4App Application ID is missing.", null, false, 3);
                } else {
                    try {
                        String emailId = this.email.trim().toLowerCase(Locale.ROOT);
                        String profileNmae = (this.displayName == null || this.displayName.trim().isEmpty()) ? emailId.substring(0, emailId.indexOf(64)) : this.displayName.trim();
                        String formattedPhone = AccountStore.normalizePhone(this.phone);
                        if (!AccountStore.normalizePhone(formattedPhone).matches("\\+[1-9][0-9]{7,14}")) {
                            result = new ContactActionResult("Check the selected country and phone number.", null, false, 3);
                        } else {
                            Payload phoneData = PhoneRegions.parsePhoneNumber(formattedPhone, "IN");
                            JSONObject argument = new JSONObject();
                            // The lower-cased email serves as both username and email, and the new
                            // user is created active, with role "user" and language "English".
                            argument.put("username", emailId);
                            argument.put("password", this.password);
                            argument.put("email", emailId);
                            argument.put("displayName", profileNmae);
                            argument.put("nickname", handle);
                            argument.put("phone", formattedPhone);
                            argument.put("role", "user");
                            argument.put("active", true);
                            argument.put("language", "English");

                            String regionCode = phoneData.id;
                            Locale.Builder response = new Locale.Builder();
                            int rubIndex = PhoneRegions.regionIndex(regionCode);
                            List regionList = PhoneRegions.regions;
                            Country myCountry = (rubIndex >= 0 && rubIndex < regionList.size()) ? (Country) regionList.get(rubIndex) : (Country) regionList.get(0);
                            argument.put("region", response.setRegion(myCountry.code).build().getDisplayCountry(Locale.ENGLISH));
                            // The user record goes to the server URL plus "/users"; success is
                            // judged only by a sessionToken in the reply.
                            JSONObject userData = bkClient.requestJson("POST", secondary.getServerUrl().concat("/users"), null, argument);
                            String sessionToken = userData.optString("sessionToken");
                            if (sessionToken.isEmpty()) {
                                // The reply's "error" field becomes the message, or a fixed text
                                // when the reply has none.
                                result = new ContactActionResult(userData.optString("error", "Back4App signup failed."), null, false, 3);
                            } else {
                                // The new Session is built from the reply's objectId and
                                // sessionToken, with backend tag "back4app" and the normalized
                                // phone and handle.
                                result = new ContactActionResult("Account created with Back4App.", new Session(emailId, profileNmae, false, userData.optString("objectId"), sessionToken, formattedPhone, "", "", "", "English", "back4app", "", handle), true, 3);
                            }
                        }
                    } catch (Exception e) {
                        result = new ContactActionResult("Back4App signup unavailable: " + e.getMessage(), null, false, 3);
                    }
                }
            }
        } else {
            // Without a configured backend, no request is made at all.
            result = new ContactActionResult("Internet and a configured data service are required to create a DW account.", null, false, 3);
        }
        // ButtonStateRunnable receives the result and the form views; posting it through
        // runOnUiThread keeps the view changes on the UI thread whatever thread ran this task.
        this.activity.runOnUiThread(new ButtonStateRunnable(this.activity, result, this.nicknameField, this.statusText, this.signUpButton, this.cancelButton, this.retryButton, this.closeButton, 0));
    }
}
