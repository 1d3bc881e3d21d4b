/*
 * Runs one of three unrelated jobs, chosen by the constructor used and stored in mode. Mode 0
 * sends an approve or reject decision for a contact review to the dw_admin_review_contact cloud
 * function and posts the outcome to the UI thread through a GroupActionRunnable. Mode 1 shows or
 * hides a form field editor's choice list, options input and correct-answer input according to the
 * selected field type. Mode 2 applies a resolved contact invite to the activity, or toasts why
 * none was applied, but only while the activity still matches the state captured earlier.
 */
package com.dw.communication;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.remote.BackendClient;

import java.util.Arrays;

import org.json.JSONObject;

public final class InvitationReviewTask implements Runnable {
    public final int mode;
    /**
     * Every constructor fills all seven Object fields with different types, so run casts each one
     * back according to mode. The field names only describe mode 0.
     */
    public final Object activity;
    public final Object contact;
    public final boolean approved;
    public final Object session;
    public final Object primaryView;
    public final Object secondaryView;
    public final Object titleView;
    public final Object actionView;

    /**
     * Mode 0 holds a contact review decision plus the views that the UI callback updates
     * afterwards.
     */
    public InvitationReviewTask(MainActivity activity, LabelSet contact, boolean approved, Session session,
            LinearLayout list, LinearLayout progress, TextView status, ImageButton refresh) {
        this.mode = 0;
        this.activity = activity;
        this.contact = contact;
        this.approved = approved;
        this.session = session;
        this.primaryView = list;
        this.secondaryView = progress;
        this.titleView = status;
        this.actionView = refresh;
    }

    /**
     * Mode 1 holds the form field editor controls. fieldTypes must line up with the spinner's
     * items, because run indexes it by the selected position.
     */
    public InvitationReviewTask(String[] fieldTypes, Spinner typeSpinner, ChoiceListLayout choiceLayout, FormState form,
            boolean returnAfterSave, EditText optionsInput, EditText correctAnswerInput, TextView correctAnswerTitle) {
        this.mode = 1;
        this.activity = fieldTypes;
        this.contact = typeSpinner;
        this.session = choiceLayout;
        this.primaryView = form;
        this.approved = returnAfterSave;
        this.secondaryView = optionsInput;
        this.actionView = correctAnswerInput;
        this.titleView = correctAnswerTitle;
    }

    /**
     * Mode 2 holds the outcome of an invite lookup plus the session, client, chat key and host
     * that were current when the lookup started. run uses them to drop stale results.
     */
    public InvitationReviewTask(MainActivity activity, Session session, BackendClient client, String chatKey,
            String normalizedHost, ContactInvite invite, ListResult result, boolean queued) {
        this.mode = 2;
        this.activity = activity;
        this.session = session;
        this.contact = client;
        this.primaryView = chatKey;
        this.secondaryView = normalizedHost;
        this.titleView = invite;
        this.actionView = result;
        this.approved = queued;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) this.activity;
                LabelSet contact = (LabelSet) this.contact;
                boolean approved = this.approved;
                Session session = (Session) this.session;
                LinearLayout list = (LinearLayout) this.primaryView;
                LinearLayout progress = (LinearLayout) this.secondaryView;
                TextView status = (TextView) this.titleView;
                ImageButton refresh = (ImageButton) this.actionView;
                final BackendClient supabase = activity.session2;
                // The contact's displayLabel is the value sent as contact_id.
                final String contactId = contact.displayLabel;
                androidx.fragment.app.a_2 reviewResult;
                // The same service check as the list loader applies here: an unsupported service
                // sends nothing and fails with a fixed message.
                if (!((BackendClient) supabase.context).isSupabase()) {
                    reviewResult = new androidx.fragment.app.a_2(false, null,
                            "Invitation review requires the DW Communicator data service.", 0, 3);
                } else {
                    try {
                        final JSONObject cloudRequest = new JSONObject();
                        cloudRequest.put("contact_id", contactId);
                        cloudRequest.put("approved", approved);
                        final JSONObject cloudPayload = supabase.invokeCloudFunction(
                                session, "dw_admin_review_contact", cloudRequest);
                        // Success depends only on the presence of a result key, and the whole
                        // payload is passed on as its JSON string.
                        if (cloudPayload.has("result")) {
                            reviewResult = new androidx.fragment.app.a_2(true, cloudPayload.toString(), null, 0, 3);
                        } else {
                            final String message = cloudPayload.optString("error",
                                    "Invitation review failed.");
                            reviewResult = new androidx.fragment.app.a_2(false, null, message, 0, 3);
                        }
                    } catch (Exception exception) {
                        reviewResult = new androidx.fragment.app.a_2(false, null, exception.getMessage(), 0, 3);
                    }
                }
                activity.runOnUiThread(new GroupActionRunnable(
                        activity, list, reviewResult, approved, progress, status, refresh));
                return;
            }
            case 1: {
                String[] fieldTypes = (String[]) this.activity;
                AdapterView<?> typeSpinner = (Spinner) this.contact;
                ChoiceListLayout choiceLayout = (ChoiceListLayout) this.session;
                FormState form = (FormState) this.primaryView;
                boolean returnAfterSave = this.approved;
                EditText optionsInput = (EditText) this.secondaryView;
                EditText correctAnswerInput = (EditText) this.actionView;
                TextView correctAnswerTitle = (TextView) this.titleView;
                boolean previewsPaused = MainActivity.previewsPaused;
                // The spinner must have a selection, because getSelectedItemPosition returns -1
                // without one and that index would throw.
                final String selectedType = fieldTypes[typeSpinner.getSelectedItemPosition()];
                final boolean choiceField = "singleChoice".equals(selectedType)
                        || "multiChoice".equals(selectedType);
                choiceLayout.setVisibility(choiceField ? View.VISIBLE : View.GONE);
                // The options input shows when the form is locked, or when returnAfterSave is set
                // and the type is not singleChoice, yesNo or rating; either way the type must not
                // be a file type. For example, an unlocked form with returnAfterSave and type
                // multiChoice shows it when isFileType is false, while type rating hides it.
                final boolean requiredFromAnswerKey = form.locked
                        || (returnAfterSave && !Arrays.asList(
                                "singleChoice", "yesNo", "rating").contains(selectedType));
                optionsInput.setVisibility(requiredFromAnswerKey
                        && !AppPrefs.isFileType(selectedType) ? View.VISIBLE : View.GONE);
                // The correct-answer input needs a locked form or returnAfterSave, plus a non-file
                // type. Its title copies the input's visibility right after, so the two always
                // match.
                final boolean requiredAnswerKey = (form.locked || returnAfterSave)
                        && !AppPrefs.isFileType(selectedType);
                correctAnswerInput.setVisibility(requiredAnswerKey ? View.VISIBLE : View.GONE);
                correctAnswerTitle.setVisibility(correctAnswerInput.getVisibility());
                // Only locked forms get a hint, and multiChoice asks for comma-separated answers.
                // Unlocked forms keep whatever hint they already had.
                if (form.locked) {
                    correctAnswerInput.setHint("multiChoice".equals(selectedType)
                            ? "Correct answers, comma separated"
                            : "Correct answer");
                }
                return;
            }
            default: {
                MainActivity activity = (MainActivity) this.activity;
                Session session = (Session) this.session;
                BackendClient supabase = (BackendClient) this.contact;
                String chatKey = (String) this.primaryView;
                String normalizedHost = (String) this.secondaryView;
                ContactInvite invite = (ContactInvite) this.titleView;
                ListResult result = (ListResult) this.actionView;
                boolean queued = this.approved;
                // The result is dropped without any message if the session or client object
                // changed, or if the conversation key or resolved host differ from the captured
                // ones. This way a late result never acts on another conversation.
                if (session != activity.activeSession || supabase != activity.session2
                        || !chatKey.equals(activity.computeConversationKey())
                        || !normalizedHost.equals(
                                activity.session.resolveSupabaseUrl())) return;
                // A non-blank peerId means the invite resolved; an id made only of whitespace
                // counts as missing.
                if (invite != null && invite.peerId != null && !invite.peerId.trim().isEmpty()) {
                    activity.applyConfig(invite);
                    return;
                }
                // The server message wins when present. Otherwise queued chooses between the
                // waiting-for-the-other-person text and the refresh-your-contacts text.
                final String error = result.message != null
                        ? result.message
                        : queued
                        ? "The invitation is waiting for the other person."
                        : "Contact is no longer available. Refresh your contacts.";
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
