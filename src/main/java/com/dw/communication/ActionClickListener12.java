/*
 * One click listener class covers ten actions: the mode fixed at construction picks the branch,
 * and the five Object fields hold that branch's widgets, dialogs and data, with a different
 * meaning in each mode. Typed constructors set modes 2, 5, 6 and 9, and the general constructor
 * takes whatever mode its caller gives. Several branches hand the real work to a named background
 * thread, passing along the widgets it must update. The others act on the views directly during
 * the click.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Function;

import util.StringFormatter;
import chat.ChatKey;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionClickListener12 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 8 runs the default branch, which adds
     * a role.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Mode 2: inserts a mention into input over the character range held by range.
     */
    public ActionClickListener12(EditText input, ScopedValue range, String insertText, ContactRequest contact, LinearLayout container) {
        this.mode = 2;
        this.fourth = input;
        this.first = range;
        this.third = insertText;
        this.fifth = contact;
        this.second = container;
    }

    /**
     * Mode 5: confirm action of the password reset dialog.
     */
    public ActionClickListener12(AlertDialog dialog, EditText newPassword, EditText confirmPassword, MainActivity activity, String token) {
        this.mode = 5;
        this.first = activity;
        this.fourth = newPassword;
        this.second = confirmPassword;
        this.third = dialog;
        this.fifth = token;
    }

    /**
     * Mode 9, handled by the default branch: appends an empty role and rebuilds the role editors.
     */
    public ActionClickListener12(Activity activity, LinearLayout container, ArrayList roles, ArrayList editors, Function translator) {
        this.mode = 9;
        this.first = roles;
        this.third = activity;
        this.fourth = translator;
        this.second = container;
        this.fifth = editors;
    }

    /**
     * Modes 0, 1, 3, 4, 7 and 8 have no typed constructor and come through here. The caller must
     * pass second to fifth in exactly the types that branch casts to, or the click throws
     * ClassCastException.
     */
    public ActionClickListener12(MainActivity activity, Object second, Object third, Object fourth, Object fifth, int mode) {
        this.mode = mode;
        this.first = activity;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Mode 6: toggles an approval record's active flag.
     */
    public ActionClickListener12(MainActivity activity, ApprovalRecord group, ArrayList rows, LinearLayout container, TextView label) {
        this.mode = 6;
        this.first = activity;
        this.fourth = group;
        this.fifth = rows;
        this.second = container;
        this.third = label;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                MainActivity activity = (MainActivity) this.first;
                LinearLayout options = (LinearLayout) this.second;
                TextView label = (TextView) this.third;
                EditText input = (EditText) this.fourth;
                HorizontalScrollView scroller = (HorizontalScrollView) this.fifth;
                // 0 is View.VISIBLE. When the send options are already showing, the click runs the
                // activity's attachment binder; otherwise it opens the send options.
                if (options.getVisibility() == 0) {
                    activity.attachmentBinder.run();
                    return;
                } else {
                    activity.showSendOptions(label, input, scroller);
                    return;
                }
            }
            case 1: {
                MainActivity activity = (MainActivity) this.first;
                ChatKey chatKey = (ChatKey) this.second;
                // The dialog sits in a one-element array so it can be stored after this listener
                // is created; it may still be null at click time, hence the check below.
                AlertDialog[] dialogHolder = (AlertDialog[]) this.third;
                String query = (String) this.fourth;
                JSONObject params = (JSONObject) this.fifth;
                // Nothing happens until isComplete accepts the chat key.
                if (!MainActivity.isComplete(chatKey)) {
                    return;
                }
                Dialog dialog = dialogHolder[0];
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.loadResults(query, params, 0, chatKey);
                return;
            }
            case 2: {
                EditText input = (EditText) this.fourth;
                ScopedValue range = (ScopedValue) this.first;
                String insertText = (String) this.third;
                ContactRequest contact = (ContactRequest) this.fifth;
                LinearLayout container = (LinearLayout) this.second;
                int start = range.index;
                int end = range.count;
                String requestId = contact.requestId;
                // A blank insert text, or a request id that does not form a valid profile handle,
                // leaves the text untouched.
                if (insertText.trim().isEmpty()) {
                    return;
                }
                String handle = requestId == null ? "" : requestId.trim();
                if ((HandleUtils.isValidHandle(handle) ? StringFormatter.format("eagle://profile/", handle) : "").isEmpty()) {
                    return;
                }
                Editable text = input.getText();
                // The range is clamped into the current text, so stale indices cannot go out of
                // bounds. With text length 10 and range 12..15, both ends become 10 and the
                // mention is appended.
                int replaceStart = Math.max(0, Math.min(start, text.length()));
                int replaceEnd = Math.max(replaceStart, Math.min(end, text.length()));
                String mention = insertText.trim();
                // No trailing space when the mention is already followed by whitespace or punctuation.
                if (replaceEnd >= text.length() || !(Character.isWhitespace(text.charAt(replaceEnd)) || (!Character.isLetterOrDigit(text.charAt(replaceEnd)) && text.charAt(replaceEnd) != '@'))) {
                    // The space is added when the mention ends the text or is directly followed by
                    // a letter, digit or '@'.
                    mention = StringFormatter.joinWith(mention, " ");
                }
                text.replace(replaceStart, replaceEnd, mention);
                // The link span covers only the trimmed mention, not the added space. 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not join the
                // link.
                text.setSpan(new LinkSpan(requestId), replaceStart, insertText.trim().length() + replaceStart, 33);
                // The cursor lands just after the mention and any space, clamped to the text
                // length.
                input.setSelection(Math.min(text.length(), replaceStart + mention.length()));
                // 8 is View.GONE: the suggestion container is hidden and emptied once a mention is
                // chosen.
                container.setVisibility(8);
                container.removeAllViews();
                input.requestFocus();
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.first;
                Conversation2 conversation = (Conversation2) this.second;
                String conversationKey = (String) this.third;
                AlertDialog dialog = (AlertDialog) this.fourth;
                FollowupItem sessionMatcher = (FollowupItem) this.fifth;
                if (conversation == null) {
                    return;
                }
                ArrayList messages = conversation.messages;
                // If the activity's current conversation key no longer equals the one captured for
                // this dialog, the click is ignored and the dialog stays open.
                if (!conversationKey.equals(activity.computeConversationKey())) {
                    return;
                }
                dialog.dismiss();
                activity.showConversation(conversation, false);
                // After the conversation is shown, this scrolls to the first message that
                // sessionMatcher accepts; with no match, the view stays where showConversation
                // left it.
                int position = 0;
                while (true) {
                    if (position >= messages.size()) {
                        return;
                    }
                    if (sessionMatcher.matches((ChatMessage) messages.get(position))) {
                        activity.scrollToMessage(conversation, activity.messageList, activity.chatScroll, position);
                        return;
                    }
                    position++;
                }
            }
            case 4: {
                MainActivity activity = (MainActivity) this.first;
                ArrayList checkBoxes = (ArrayList) this.second;
                Button button = (Button) this.third;
                Conversation2 conversation = (Conversation2) this.fourth;
                AlertDialog dialog = (AlertDialog) this.fifth;
                ArrayList checkedItems = MainActivity.getCheckedItems(checkBoxes);
                // At least one checked person is required; otherwise a message is shown and the
                // button stays usable.
                if (checkedItems.isEmpty()) {
                    StringFormatter.showMessage(activity, "Select at least one person.", activity, 0);
                    return;
                }
                // The button is disabled, dimmed and relabeled before the invite thread starts, so
                // it cannot start a second invite meanwhile; ChatListAdapter with code 27 receives
                // the button.
                button.setEnabled(false);
                button.setAlpha(0.65f);
                button.setText(activity.localize("Inviting..."));
                new Thread(new ChatListAdapter(activity, conversation, checkedItems, button, dialog, 27), "dw-group-invite").start();
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.first;
                EditText newPassword = (EditText) this.fourth;
                EditText confirmPassword = (EditText) this.second;
                AlertDialog dialog = (AlertDialog) this.third;
                String token = (String) this.fifth;
                String password = newPassword.getText().toString();
                String confirmation = confirmPassword.getText().toString();
                // The checks run in order. A password under 8 characters is flagged on the first
                // field before any mismatch is flagged on the second; for example, "abc" confirmed
                // as "abc" fails on length.
                if (password.length() < 8) {
                    newPassword.setError("Use at least 8 characters");
                    return;
                }
                if (!password.equals(confirmation)) {
                    confirmPassword.setError("Passwords do not match");
                    return;
                }
                // -1 is DialogInterface.BUTTON_POSITIVE. It is disabled so another tap cannot
                // start a second reset thread while one runs.
                Button positiveButton = dialog.getButton(-1);
                positiveButton.setEnabled(false);
                new Thread(new ChatListAdapter(activity, token, password, positiveButton, dialog, 28), "dw-password-reset").start();
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.first;
                ApprovalRecord approvalRecord = (ApprovalRecord) this.fourth;
                ArrayList rows = (ArrayList) this.fifth;
                LinearLayout container = (LinearLayout) this.second;
                TextView label = (TextView) this.third;
                // In preview mode the flip is applied locally and the rows are redrawn at once.
                // Otherwise the record is not changed here: the new state goes to
                // GroupActionRunnable on a background thread, together with the active session.
                boolean newState = !approvalRecord.active;
                if (activity.previewMode) {
                    approvalRecord.active = newState;
                    activity.updateCompanyRows(rows, container, label);
                    return;
                }
                StringFormatter.showMessage(activity, newState ? "Verifying company..." : "Updating company...", activity, 0);
                new Thread(new GroupActionRunnable(activity, approvalRecord, newState, activity.activeSession, rows, container, label), "dw-company-verify").start();
                return;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.first;
                PendingAttachment pendingAttachment = (PendingAttachment) this.second;
                AlertDialog dialog = (AlertDialog) this.third;
                EditText caption = (EditText) this.fourth;
                Button sendButton = (Button) this.fifth;
                // The guards run in order. An upload that is already sending, or preview mode,
                // ignores the tap. An attachment with no session, or made under another session,
                // just closes the dialog. A chat no longer found in activity.groups reports an
                // upload failure.
                if (pendingAttachment.sending || activity.previewMode) {
                    return;
                }
                Session attachmentSession = pendingAttachment.session;
                Session activeSession = activity.activeSession;
                if (attachmentSession == null || attachmentSession != activeSession) {
                    dialog.dismiss();
                    return;
                }
                if (!AppPrefs.containsIdentity(activity.groups, pendingAttachment.chat)) {
                    activity.onUploadFailed(pendingAttachment, "The original chat is no longer available. Cancel and select it again.");
                    return;
                }
                pendingAttachment.caption = caption.getText().toString();
                // sending is set before the thread starts, so a repeated tap returns at the first
                // guard.
                pendingAttachment.sending = true;
                caption.setEnabled(false);
                sendButton.setEnabled(false);
                // -2 is DialogInterface.BUTTON_NEGATIVE. Together with setCancelable(false),
                // disabling it keeps the dialog from being closed while the upload runs.
                dialog.getButton(-2).setEnabled(false);
                dialog.setCancelable(false);
                new Thread(new AttachmentUploadTask(activity, pendingAttachment, 0), "dw-attachment-send").start();
                return;
            }
            case 8: {
                MainActivity activity = (MainActivity) this.first;
                LaunchRequest launchRequest = (LaunchRequest) this.second;
                Dialog dialog = (Dialog) this.third;
                String action = (String) this.fourth;
                String url = (String) this.fifth;
                // The broadcast is marked actioned and its dialog closed before dispatch, so both
                // happen even when the action matches nothing below.
                activity.markBroadcastRead(launchRequest, "actioned");
                dialog.dismiss();
                String params = launchRequest.params;
                if ("academy".equals(action)) {
                    activity.runTask(new MainActivityTask2(activity, 15));
                    return;
                }
                if ("miniapps".equals(action)) {
                    try {
                        // A miniApp slug in the broadcast's JSON params opens that mini app
                        // directly; invalid JSON or an empty slug falls back to the mini-apps
                        // list.
                        String miniAppId = MainActivity.normalizeSlug(new JSONObject(params).optString("miniApp"));
                        if (!miniAppId.isEmpty()) {
                            activity.startActivity(new Intent(activity, MiniAppActivity.class).putExtra("miniAppId", miniAppId));
                            return;
                        }
                    } catch (JSONException ignored) {
                    }
                    activity.showScreen(activity.buildMiniAppsScreen());
                    return;
                }
                if ("private_chat".equals(action)) {
                    activity.showContactsScreen();
                    return;
                }
                if ("settings".equals(action)) {
                    activity.showScreen(activity.buildSettingsScreen2());
                    return;
                }
                if (!"url".equals(action) || !url.startsWith("https://")) {
                    return;
                }
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return;
                } catch (ActivityNotFoundException | SecurityException ignored) {
                    Toast.makeText(activity, "No browser is available.", 1).show();
                    return;
                }
            }
            default: {
                ArrayList roles = (ArrayList) this.first;
                Activity activity = (Activity) this.third;
                Function translator = (Function) this.fourth;
                // Each new role gets a unique id of "role-" plus a random UUID, an empty text and
                // an empty list. All role editors in the container are then rebuilt from the roles
                // list.
                roles.add(new InputField("role-" + UUID.randomUUID(), "", new ArrayList()));
                ChatUtils.populateRoleEditors(activity, (LinearLayout) this.second, roles, (ArrayList) this.fifth, translator);
                return;
            }
        }
    }
}
