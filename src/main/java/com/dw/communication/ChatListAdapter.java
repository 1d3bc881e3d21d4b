/*
 * Runnable that does many unrelated UI and backend jobs for the chat screens, picked by a kind
 * code set when it is built. Each constructor stores the host activity and up to four untyped
 * slots, and run() casts them back to the types that kind expects. Kinds 0 to 10 are handled
 * inside run(), 11 to 28 go to private methods, and any other value falls through to the code
 * after the switch, which merges a sync response into a conversation and redraws the open chat.
 * Several kinds make blocking backend calls and then hand a result object, often another instance
 * of this class, to runOnUiThread, so a job is split into a network half and a UI half that pass
 * data through these slots.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.ResultCache;
import chat.ChatKey;
import app.async.CallTask;
import util.StringFormatter;

/**
 * An instance is built for one job and run once through run(). Slot types are checked only by the
 * casts in each branch, so a mismatched slot fails with ClassCastException when the job runs, not
 * when it is built.
 */
public final class ChatListAdapter implements Runnable {
    /**
     * Selects the branch in run(): 0 to 28 each have a case, and any other value, reachable only
     * through the constructors that take kind, runs the sync-merge code that follows the switch.
     */
    public final int kind;
    public final BaseActivity host;
    /**
     * The four slots are filled in a different order by each constructor, so which slot holds a
     * value depends on the overload used, not on where the value sits in the call; each branch
     * reads the slots that match its constructor.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Fixed kind 1: a company workspace action whose fourth slot holds the value handed on to
     * ContactListUpdater.
     */
    public ChatListAdapter(CompanyWorkspaceActivity host, String first, JSONObject second, String third, x0.f_2 fourth) { this.kind = 1; this.host = host; this.first = first; this.second = second; this.third = third; this.fourth = fourth; }
    /**
     * Fixed kind 12, the quick-reply list: the box goes to third, the account key to first, the
     * input to second, and the picker dialog to fourth.
     */
    public ChatListAdapter(MainActivity host, LinearLayout third, String first, EditText second, AlertDialog fourth) { this.kind = 12; this.host = host; this.third = third; this.first = first; this.second = second; this.fourth = fourth; }
    /**
     * Fixed kind 4, the view-once viewer: the bitmap is fourth and the error text is first, so a
     * null bitmap shows a toast that includes that text.
     */
    public ChatListAdapter(MainActivity host, ChatMessage third, ChatMessage second, Bitmap fourth, String first) { this.kind = 4; this.host = host; this.third = third; this.second = second; this.fourth = fourth; this.first = first; }
    /**
     * Fixed kind 2, the group photo result: the selected photo path is first and the session is
     * fourth, and the session is compared by identity against the activity's current one.
     */
    public ChatListAdapter(MainActivity host, Session fourth, androidx.fragment.app.a_2 third, Conversation2 second, String first) { this.kind = 2; this.host = host; this.fourth = fourth; this.third = third; this.second = second; this.first = first; }
    /**
     * The overloads taking kind differ only in where a Session or String parameter sits, and Java
     * picks one by the static argument types; passing an Object where a Session is expected
     * selects a different overload and so a different slot order.
     */
    public ChatListAdapter(MainActivity host, Session fourth, Object first, Object third, Object second, int kind) { this.kind = kind; this.host = host; this.fourth = fourth; this.first = first; this.third = third; this.second = second; }
    public ChatListAdapter(MainActivity host, Object first, Session fourth, Object third, Object second, int kind) { this.kind = kind; this.host = host; this.first = first; this.fourth = fourth; this.third = third; this.second = second; }
    public ChatListAdapter(MainActivity host, Object third, Object second, String first, Object fourth, int kind) { this.kind = kind; this.host = host; this.third = third; this.second = second; this.first = first; this.fourth = fourth; }
    /**
     * Most general overload, taking BaseActivity and plain Objects; inviteMembers uses it to post
     * kind 5, so button, outcome, dialog and group land in first, third, second and fourth as case
     * 5 reads them.
     */
    public ChatListAdapter(BaseActivity host, Object first, Object third, Object second, Object fourth, int kind) { this.kind = kind; this.host = host; this.first = first; this.third = third; this.second = second; this.fourth = fourth; }

    /** Abre o formulário completo carregado; se não puder ser usado, volta ao rascunho. */
    private void openCompleteForm() {
        MainActivity activity = (MainActivity) host;
        MainActivityCondition shouldShow = (MainActivityCondition) third;
        CallTask outcome = (CallTask) second;
        JSONObject result = (JSONObject) outcome.owner;
        String expectedId = (String) first;
        FormState draft = (FormState) fourth;
        // The whole method depends on this check: when the supplier reports false, not even the
        // draft builder is reopened.
        if (!shouldShow.getAsBoolean()) return;
        JSONObject loadedForm = result == null ? null : result.optJSONObject("form");
        // The form is used only when the call succeeded, a form object is present, canManage is
        // true, imagesOmitted is not true, and its id matches. The id is read as formId, else
        // objectId, else id; for example, a form carrying only objectId "f1" matches an expected
        // id of "f1". expectedId must not be null, since equals is called on it.
        if (!outcome.flag || loadedForm == null || !result.optBoolean("canManage")
                || loadedForm.optBoolean("imagesOmitted")
                || !expectedId.equals(loadedForm.optString("formId", loadedForm.optString("objectId", loadedForm.optString("id"))))) {
            // On any failure the user is sent back to the draft they had, not left on an empty
            // builder.
            Toast.makeText(activity, activity.localize("The complete form could not be loaded. Try again."), Toast.LENGTH_LONG).show();
            activity.showFormBuilder(draft);
            return;
        }
        // The parsed complete form is passed through copySettings together with the draft before
        // the builder opens on the complete form, not on the draft.
        FormState complete = MainActivity.parseForm(loadedForm);
        MainActivity.copySettings(complete, draft);
        activity.showFormBuilder(complete);
    }
    /** Lista as respostas rápidas guardadas localmente. */
    private void showQuickReplies() {
        MainActivity activity = (MainActivity) host;
        LinearLayout box = (LinearLayout) third;
        String accountKey = (String) first;
        EditText messageInput = (EditText) second;
        AlertDialog pickerDialog = (AlertDialog) fourth;
        // The box is cleared on every run, so the list is redrawn from scratch each time.
        box.removeAllViews();
        LocalChatStore store = activity.getToolbarController();
        ArrayList<TextPair> replies;
        // The stored array is read while holding the store's monitor, the same lock addFollowUp
        // takes on the store, so a reader does not see a save that is only half done.
        synchronized (store) {
            replies = new ArrayList<>();
            // only the newest 50 stored replies are shown
            JSONArray stored = store.getAccountArray(accountKey, "replies");
            // Starting index: with 73 stored replies it is max(0, 73 - 50) = 23, so indices 23 to
            // 72 are scanned; with 30 replies it starts at 0 and all are scanned.
            for (int i = Math.max(0, stored.length() - 50); i < stored.length(); i++) {
                JSONObject item = stored.optJSONObject(i);
                // Entries that are not objects or whose id fails isValidKey are skipped without
                // notice, so a broken entry never stops the rest of the list.
                if (item == null || !LocalChatStore.isValidKey(item.optString("id"))) continue;
                String text = item.optString("text");
                // A reply is listed only if its text is non-blank, no longer than 4000 characters,
                // and passes isSafeText; a reply failing any of these is hidden, not removed from
                // storage.
                if (text != null && !text.trim().isEmpty()
                        && text.length() <= 4000
                        && LocalChatStore.isSafeText(text)) {
                    replies.add(new TextPair(item.optString("id"), item.optString("text")));
                }
            }
        }
        // The hint is added only when no reply passed the filters, so stored but rejected entries
        // also lead to it.
        if (replies.isEmpty())
            box.addView(activity.createTextView(activity.localize("No quick replies yet"), 14, activity.mutedColor, Typeface.NORMAL));
        for (TextPair reply : replies) {
            LinearLayout row = activity.createRowLayout();
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = activity.createTextView(reply.second, 14, activity.accentColor, Typeface.NORMAL);
            title.setMaxLines(3); title.setEllipsize(TextUtils.TruncateAt.END); title.setPadding(0, activity.dpToPx(10), activity.dpToPx(8), activity.dpToPx(10));
            // The title takes weight 1 with zero width, so it fills the space left after the two
            // 48dp buttons.
            StringFormatter.addWeighted(1.0F, 0, LinearLayout.LayoutParams.WRAP_CONTENT, row, title);
            ImageButton use = activity.createIconButton("Insert quick reply", R.drawable.ic_dw_reply, false);
            ImageButton edit = activity.createIconButton("Edit quick reply", R.drawable.ic_dw_edit, false);
            row.addView(use, new LinearLayout.LayoutParams(activity.dpToPx(48), activity.dpToPx(48)));
            row.addView(edit, new LinearLayout.LayoutParams(activity.dpToPx(48), activity.dpToPx(48)));
            // The insert listener is shared by the button and the title, so tapping the reply text
            // inserts it as well; the edit listener below uses the same class with the dialog and
            // account key swapped in position, which selects its other constructor.
            DialogActionClickListener2 insert = new DialogActionClickListener2(activity, accountKey, messageInput, pickerDialog, reply);
            use.setOnClickListener(insert);
            title.setOnClickListener(insert);
            edit.setOnClickListener(new DialogActionClickListener2(activity, pickerDialog, accountKey, messageInput, reply));
            box.addView(row);
        }
    }
    private void runSearch() {
        MainActivity activity = (MainActivity) host;
        LinearLayout box = (LinearLayout) first;
        EditText input = (EditText) third;
        ArrayList<ContactInvite> people = (ArrayList<ContactInvite>) second;
        AlertDialog modal = (AlertDialog) fourth;
        // Results are rebuilt on every call, so an earlier result list never lingers under a new
        // query.
        box.removeAllViews();
        String query = input.getText().toString();
        // A query of only spaces counts as empty and shows the prompt instead of matching
        // everything.
        if (query.trim().isEmpty()) { box.addView(activity.createEmptyView(activity.localize("Type a name, chat or word"))); return; }
        // This holds the same list object as activity.groups, not a copy, so it reflects whatever
        // that list contains while the loop runs.
        List<Conversation2> snapshot = activity.groups;
        ArrayList<TaggedValue> chats = new ArrayList<>();
        ArrayList<TaggedValue> contacts = new ArrayList<>();
        ArrayList<TaggedValue> messages = new ArrayList<>();
        // Each contact is matched against its title, sort key and peer id joined into one string;
        // a missing name falls back to the peer id, and a null sort key becomes empty.
        for (ContactInvite person : people) {
            if (person == null) continue;
            String title = person.name;
            String peerId = person.peerId;
            if (title == null || title.isEmpty()) title = peerId;
            StringBuilder haystack = StringFormatter.startBuilder(title, " ");
            String sortKey = person.sortKey;
            if (sortKey == null) sortKey = "";
            if (ChatUtils.matchesNameTokens(query, haystack.append(sortKey).append(" ").append(peerId).toString()))
                contacts.add(new TaggedValue("Person", title, peerId, person));
        }
        if (snapshot != null) {
            for (Conversation2 chat : snapshot) {
                if (chat == null) continue;
                // A conversation can add both a Chat entry for its title and Message entries for
                // its messages, so one chat may show up more than once.
                if (ChatUtils.matchesNameTokens(query, chat.title))
                    chats.add(new TaggedValue("Chat", chat.title, chat.subtitle, chat));
                if (chat.messages == null) continue;
                // Messages that are muted, locked or have no body are never searched, so their
                // text cannot surface in results.
                for (ChatMessage msg : (ArrayList<ChatMessage>) chat.messages)
                    if (msg != null && !msg.muted && !msg.locked && msg.body != null
                            && ChatUtils.matchesNameTokens(query, msg.body)) {
                        messages.add(new TaggedValue("Message", chat.title, msg.body, new Object[]{chat, msg}));
                    }
            }
        }
        // Order is contacts, then chats, then messages walked backwards, so messages later in each
        // chat's list, and in later chats, come first.
        ArrayList<TaggedValue> found = new ArrayList<>(); found.addAll(contacts); found.addAll(chats);
        for (int i = messages.size() - 1; i >= 0; i--) found.add(messages.get(i));
        // The cap of 60 applies after ordering, so messages are dropped first; with 40 contacts
        // and 30 chats, only 20 chats are kept and no messages are shown.
        if (found.size() > 60) found = new ArrayList<>(found.subList(0, 60));
        if (found.isEmpty()) { box.addView(activity.createEmptyView(activity.localize("No matches"))); return; }
        for (TaggedValue entry : found) {
            LinearLayout row = activity.createColumnLayout(); row.setPadding(activity.dpToPx(6), activity.dpToPx(9), activity.dpToPx(6), activity.dpToPx(9));
            row.setBackground(activity.createRippleBackground(Color.TRANSPARENT, activity.dpToPx(8)));
            StringBuilder labelBuilder = new StringBuilder();
            String key = entry.key;
            // The label is the entry title, then the separator, then the subtitle; for a message
            // entry the subtitle is the message body.
            StringFormatter.appendLabel(activity, entry.title, labelBuilder, " \u00b7 ");
            row.addView(activity.createTextView(labelBuilder.append(entry.subtitle).toString(), 13, activity.accentColor2, Typeface.BOLD));
            // The second line appears only when the entry has a key, and is shortened and kept to
            // one line.
            if (key != null && !key.isEmpty()) { TextView keyView = activity.createTextView(MainActivity.shortenText(key), 14, activity.accentColor, Typeface.NORMAL); keyView.setSingleLine(true); row.addView(keyView); }
            // The row click goes to RemoveClickListener kind 23 with the dialog, which receives
            // the whole entry, including the chat and message pair for message hits.
            row.setOnClickListener(new RemoveClickListener(activity, modal, entry, 23));
            StringFormatter.addRow(-1, -2, box, row);
        }
    }
    /**
     * The contact list is fetched here with a blocking backend call; the result, together with the
     * existing members and the add-member job from slot second, is handed to ActivityTask kind 15
     * on the UI thread.
     */
    private void refreshGroupMembers() { MainActivity activity = (MainActivity) host; Session session = (Session) fourth; AlertDialog modal = (AlertDialog) first; ArrayList existing = (ArrayList) third; ChatListAdapter addMember = (ChatListAdapter) second; ListResult loaded = activity.session2.listContacts(session);
        activity.runOnUiThread(new ActivityTask(activity, modal, session, loaded, existing, addMember, 15)); }
    private void loadCompanyJoinRequests() {
        MainActivity activity = (MainActivity) host;
        Conversation2 group = (Conversation2) first;
        Session session = (Session) fourth;
        TextView status = (TextView) third;
        LinearLayout box = (LinearLayout) second;
        BackendClient store = activity.session2;
        ArrayList requests = new ArrayList<>();
        String groupId;
        ListResult loaded;
        // The request is made only when the backend reports isSupabase and the group has a
        // non-blank id; otherwise the result is a failure with an empty list.
        if (((BackendClient) store.context).isSupabase() && group != null && (groupId = group.id) != null && !groupId.trim().isEmpty()) {
            String token;
            // A configured store, a session and a non-blank session token are all needed before
            // the cloud function is called.
            if (store.isConfigured() && session != null && (token = session.sessionToken) != null && !token.trim().isEmpty()) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("conversation_key", groupId);
                    JSONObject response = store.invokeCloudFunction(session, "dw_list_company_join_requests", body);
                    // An error key in the response makes the load a failure that carries the
                    // server's error text, even if a result is also present.
                    if (response.has("error")) {
                        loaded = new ListResult(false, requests, response.optString("error"));
                    } else {
                        // A missing result array still counts as success with no requests, so the
                        // screen shows an empty list instead of an error.
                        JSONArray items = response.optJSONArray("result");
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                // Null array items are skipped; each other item is turned into a
                                // request object by parseJoinRequest.
                                if (item != null) requests.add(BackendClient.parseJoinRequest(item));
                            }
                        }
                        loaded = new ListResult(true, requests, null);
                    }
                } catch (Exception e) {
                    // Any exception, including JSON errors while building the body, becomes a
                    // failure carrying its message, which can be null.
                    loaded = new ListResult(false, requests, e.getMessage());
                }
            } else {
                loaded = new ListResult(false, requests, "Remote session required.");
            }
        } else {
            loaded = new ListResult(false, requests, "This company group is unavailable.");
        }
        // Each path ends here with exactly one ListResult, which ActivityTask kind 14 draws on the
        // UI thread.
        activity.runOnUiThread(new ActivityTask(activity, session, loaded, status, group, box, 14));
    }
    /** Escolhe o idioma destino para tradução do esquema completo do formulário. */
    private void showTranslateFormDialog() {
        MainActivity activity = (MainActivity) this.host;
        AlertDialog[] builderDialog = (AlertDialog[]) this.first;
        JSONObject snapshot = (JSONObject) this.third;
        JSONObject sourceGroups = (JSONObject) this.second;
        ChatKey activeSession = (ChatKey) this.fourth;
        // The progress dialog is closed before any check, so it goes away even when the method
        // returns early below.
        Dialog progressDialog = builderDialog[0]; if (progressDialog != null) progressDialog.dismiss();
        // Nothing is shown unless the session key is complete and a translation manager exists.
        if (!MainActivity.isComplete(activeSession) || activity.translationManager == null) return;
        String[] languages = TranslationEngine.getSupportedLanguages();
        String[] labels = Localizer.translateAll(activity.session.getInterfaceLanguage(), languages);
        // The current translation language is canonicalised and then matched without regard to
        // case; for example, "PT" against a list containing "pt" at index 1 preselects 1, and no
        // match preselects index 0.
        int selected = 0; String current = TranslationEngine.canonicalLanguage(activity.session.getTranslationLanguage());
        for (int i = 0; i < languages.length; i++) if (languages[i].equalsIgnoreCase(current)) { selected = i; break; }
        AlertDialog selector = new AlertDialog.Builder(activity)
                .setTitle(activity.localize("Translate form to"))
                .setSingleChoiceItems(labels, selected, new MultiActionDialogListener(activity, activeSession, languages, snapshot, sourceGroups, 1))
                .setNegativeButton(activity.localize("Cancel"), null).show();
        // The selector is registered through showDialogForResult with the session key and
        // DialogResult kind 1, tying the dialog to that session.
        activity.showDialogForResult(selector, activeSession, new DialogResult(1));
    }
    /** Abre o resultado do servidor se o ecrã continuar ativo. */
    private void applyCompanyResult() {
        MainActivity activity = (MainActivity) host;
        ScreenStateCheck active = (ScreenStateCheck) first;
        AlertDialog[] progressDialog = (AlertDialog[]) third;
        JSONObject result = (JSONObject) second;
        Session session = (Session) fourth;
        // The screen check comes before the dismiss, so on an inactive screen the progress dialog
        // is left as it is and nothing opens.
        if (!active.getAsBoolean()) return;
        Dialog dialog = progressDialog[0];
        if (dialog != null) dialog.dismiss();
        // The session must not be null, because its token is read here to open the audit dialog.
        AuditActionDialog.showFor(activity, result, session.sessionToken, active, new StringTranslateFunction(activity));
    }
    /** Aplica o resultado do servidor após confirmar que o diálogo ainda está atual. */
    private void applyDialogAction() {
        MainActivity activity = (MainActivity) host;
        ConditionalBooleanSupplier active = (ConditionalBooleanSupplier) first;
        AlertDialog[] progressDialog = (AlertDialog[]) third;
        JSONObject result = (JSONObject) second;
        Session session = (Session) fourth;
        if (!active.getAsBoolean()) return;
        Dialog dialog = progressDialog[0];
        if (dialog != null) dialog.dismiss();
        // Same order as applyCompanyResult, but opens the approvals view with a final false
        // argument.
        ApprovalDialog.openApprovals(activity, result, session.sessionToken, active, new StringTranslateFunction(activity), false);
    }
    private void startCall() {
        MainActivity activity = (MainActivity) this.host;
        CallEvent call = (CallEvent) this.third;
        String message = (String) this.first;
        Session session = (Session) this.fourth;
        // The starting flag is cleared first, so every outcome, including a thrown exception,
        // allows a new call to be started.
        activity.callStarting = false;
        Object callBlocker = this.second;
        // With no call the blocker is released, and the toast appears only when handleCallFailure
        // does not take the message; a null message falls back to a fixed text.
        if (call == null) {
            CallLifecycleTracker.removeBlocker(callBlocker);
            if (activity.handleCallFailure(message)) return;
            Toast.makeText(activity, message == null ? "Could not start the call." : message, Toast.LENGTH_LONG).show();
            return;
        }
        // The call id is added to selectedIds before the call screen is launched.
        activity.selectedIds.add(call.objectId);
        try {
            Intent callIntent = CallActivity.buildCallIntent(activity, call, "caller", session, activity.session);
            // The main activity blocker is added before startActivity and removed only if
            // startActivity throws; on success it stays in place.
            Object mainBlocker = CallLifecycleTracker.mainActivityKey;
            CallLifecycleTracker.addBlocker(mainBlocker);
            try {
                activity.startActivity(callIntent);
            } catch (RuntimeException e) {
                CallLifecycleTracker.removeBlocker(mainBlocker);
                throw e;
            }
        } finally {
            // The caller's blocker is released on both the normal and the exception path, and
            // after the rethrow the exception still leaves the method.
            CallLifecycleTracker.removeBlocker(callBlocker);
        }
    }
    private void updateSelectionState() {
        MainActivity activity = (MainActivity) this.host;
        ArrayList contacts = (ArrayList) this.first;
        TextView selectionTextView = (TextView) this.third;
        EditText nameInput = (EditText) this.second;
        Button create = (Button) this.fourth;
        // The label and button state are both derived from this one count, so they stay
        // consistent.
        int count = MainActivity.countCheckedItems(contacts);
        // With zero selected a prompt is shown; otherwise the count and a space are passed with
        // the singular or plural phrase, e.g. 3 gives the plural "members selected".
        selectionTextView.setText(count == 0 ? activity.localize("Select at least one member")
                : StringFormatter.pluralize(activity, count == 1 ? "member selected" : "members selected",
                new StringBuilder().append(count).append(" ")));
        // Creating needs at least one member and a name that is not blank; whitespace alone keeps
        // the button disabled.
        boolean ready = count > 0 && !nameInput.getText().toString().trim().isEmpty();
        create.setEnabled(ready);
        // A disabled button is dimmed to 45% opacity in addition to being disabled.
        create.setAlpha(ready ? 1 : .45f);
    }
    private void loadInvitations() {
        MainActivity activity = (MainActivity) this.host;
        ImageButton refreshButton = (ImageButton) this.first;
        LinearLayout box = (LinearLayout) this.third;
        ListResult loaded = (ListResult) this.second;
        TextView statusTextView = (TextView) this.fourth;
        // The refresh button is re-enabled and the list cleared before the result is checked, so a
        // failure leaves an empty list with only the status message.
        refreshButton.setEnabled(true); box.removeAllViews();
        // A failure without a message falls back to a fixed text.
        if (!loaded.ok) { statusTextView.setText(loaded.message == null ? "Invitation review is unavailable." : loaded.message); return; }
        @SuppressWarnings("unchecked") ArrayList<LabelSet> pendingInvites = loaded.items;
        if (pendingInvites.isEmpty()) { statusTextView.setText(activity.localize("No invitations await review")); box.addView(activity.createEmptyView("New contact invitations will appear here.")); return; }
        // The status shows the count and the phrase, e.g. 2 pending gives "2 awaiting review".
        statusTextView.setText(pendingInvites.size() + " " + activity.localize("awaiting review"));
        for (LabelSet invite : pendingInvites) {
            LinearLayout row = activity.createRowLayout(); row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(activity.dpToPx(8), activity.dpToPx(9), activity.dpToPx(4), activity.dpToPx(9));
            LinearLayout text = activity.createColumnLayout();
            // The header reads sender to recipient, each name chosen by displayName from a label
            // and a fallback value.
            String header = util.StringFormatter.concat(activity.displayName(invite.labelDescription, invite.value), "  \u2192  ", activity.displayName(invite.labelNote, invite.successCode));
            text.addView(activity.createTextView(header, 14, activity.accentColor, Typeface.BOLD));
            String detail = MainActivity.joinNonBlank(" \u00b7 ", invite.labelHint, invite.successTitle);
            // The text column takes the remaining width; the detail line is added to it by
            // weightedParams before it is placed in the row.
            row.addView(text, StringFormatter.weightedParams(1.0F, 0, LinearLayout.LayoutParams.WRAP_CONTENT, text, activity.createTextView(detail, 11, activity.mutedColor, Typeface.NORMAL)));
            ImageButton reject = activity.createIconButton("Block invitation", R.drawable.ic_dw_block, false); reject.setColorFilter(activity.warningColor);
            ImageButton accept = activity.createIconButton("Approve invitation", R.drawable.ic_dw_check, true);
            row.addView(reject, new LinearLayout.LayoutParams(activity.dpToPx(48), activity.dpToPx(48)));
            row.addView(accept, new LinearLayout.LayoutParams(activity.dpToPx(48), activity.dpToPx(48)));
            // Both buttons use ContactReviewClickListener with the same invite, list, status,
            // refresh button and row; only the last argument differs, 0 for block and 1 for
            // approve.
            ContactReviewClickListener rejectAction = new ContactReviewClickListener(activity, invite, box, statusTextView, refreshButton, row, 0);
            reject.setOnClickListener(rejectAction);
            accept.setOnClickListener(new ContactReviewClickListener(activity, invite, box, statusTextView, refreshButton, row, 1));
            // A divider follows every row, including the last one.
            box.addView(row, new LinearLayout.LayoutParams(-1, -2)); activity.addDivider(box);
        }
    }
    private void filterContacts() {
        MainActivity activity = (MainActivity) this.host;
        LinearLayout box = (LinearLayout) this.first;
        EditText searchField = (EditText) this.third;
        ListResult loaded = (ListResult) this.second;
        SecureStore labels = (SecureStore) this.fourth;
        box.removeAllViews();
        // The query is trimmed and lowercased with Locale.ROOT, so matching does not depend on the
        // device locale.
        String query = searchField.getText().toString().trim().toLowerCase(Locale.ROOT);
        int shown = 0;
        for (ContactRequest contact : (ArrayList<ContactRequest>) loaded.items) {
            // Saved labels are looked up by the contact's email in lowercase; a contact without
            // email uses the empty key.
            LinkedHashMap savedLabels = (LinkedHashMap) labels.owner;
            String labelKey = contact.email == null ? "" : contact.email.toLowerCase(Locale.ROOT);
            String savedLabel = (String) savedLabels.get(labelKey);
            // Every non-blank field, including the saved label, is joined and lowercased into one
            // searchable string.
            String searchable = MainActivity.joinNonBlank(" ",
                    savedLabel, contact.displayName, contact.normalizedKey, contact.peerId,
                    contact.note, contact.firstName, contact.publicKey).toLowerCase(Locale.ROOT);
            // An empty query keeps every contact. Otherwise the query must appear as typed or with
            // every "@" removed; for example "@ana" matches a contact whose text contains "ana".
            if (!query.isEmpty() && !searchable.contains(query) && !searchable.contains(query.replace("@", ""))) continue;
            shown++;
            LinearLayout row = activity.createRowLayout(); row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(activity.dpToPx(4), activity.dpToPx(9), activity.dpToPx(4), activity.dpToPx(9));
            row.setBackground(activity.createRippleBackground(Color.TRANSPARENT, activity.dpToPx(8)));
            row.addView(activity.createAvatarView(42, contact.displayName, "", contact.label), new LinearLayout.LayoutParams(activity.dpToPx(42), activity.dpToPx(42)));
            LinearLayout text = activity.createColumnLayout(); text.setPadding(activity.dpToPx(11), 0, activity.dpToPx(8), 0);
            // A non-empty saved label replaces the display name as the row title, while the
            // display name still shows in the detail line.
            String title = savedLabel == null || savedLabel.isEmpty() ? contact.displayName : savedLabel;
            text.addView(activity.createTextView(title, 15, activity.accentColor, Typeface.BOLD));
            String detail = MainActivity.joinNonBlank(" \u00b7 ", contact.displayName, CommunicatorUtils.toMention(contact.normalizedKey), contact.firstName, contact.publicKey);
            row.addView(text, StringFormatter.weightedParams(1.0F, 0, LinearLayout.LayoutParams.WRAP_CONTENT, text, activity.createTextView(detail, 11, activity.mutedColor, Typeface.NORMAL)));
            // Accepted contacts get the compose icon, outgoing pending ones the clock, and any
            // other the mail icon; outgoing ones are also tinted with the muted colour.
            int icon = contact.isAccepted() ? R.drawable.ic_dw_compose : (contact.isOutgoing() ? R.drawable.ic_dw_clock : R.drawable.ic_dw_mail_flying);
            row.addView(activity.createTintedIcon(icon, "Contact action", contact.isOutgoing() ? activity.mutedColor : activity.accentColor2), new LinearLayout.LayoutParams(activity.dpToPx(28), activity.dpToPx(28)));
            row.setOnClickListener(new ActivityClickListener(activity, contact, 1));
            StringFormatter.addRow(-1, -2, box, row); activity.addDivider(box);
        }
        // The empty message depends on whether a query was typed.
        if (shown == 0) box.addView(activity.createEmptyView(query.isEmpty() ? "No Eagle contacts found on this phone" : "No matching contacts"));
    }
    private void checkFormStatus() {
        // syncInbox is a blocking call; its result is judged here and only the drawing is sent to
        // the UI thread.
        MainActivity activity = (MainActivity) this.host; Session session = (Session) this.fourth; String messageId = (String) this.first; LinearLayout actions = (LinearLayout) this.third; EditText dialog = (EditText) this.second; InboxResult inbox = activity.session2.syncInbox(session, messageId);
        // The list is merged only while the sync's account is still the signed-in one (a refresh swaps the session
        // object); an answer that lands after the account ended only frees the next sync. It is drawn into the chat list that
        // shows then (the inboxSync's), not this sync's own where a chat list built again while it ran replaced that.
        if (!inbox.ok || !inbox.available) activity.runOnUiThread(() -> {
            app.constraints.TaskRunnable shown = (app.constraints.TaskRunnable) activity.inboxSync;
            if (activity.activeSession != null && session.email.equals(activity.activeSession.email)) new BackgroundTaskRunner(activity, inbox, (LinearLayout) shown.payload, (EditText) shown.extra, 21).run();
            else activity.isBusy = false;
        });
        else activity.runOnUiThread(new TaggedTask(activity, session, inbox, 15));
    }
    private void addFollowUp() { MainActivity activity = (MainActivity) this.host; String key = (String) this.first; FollowupItem existing = (FollowupItem) this.third; Conversation2 chat = (Conversation2) this.second; ChatMessage message = (ChatMessage) this.fourth;
        // The job is dropped when the current conversation key differs from the one captured, so a
        // tap does nothing after the user has moved on.
        if (!key.equals(activity.computeConversationKey())) return;
        // Every break out of this labelled block skips the toast and return below and reaches
        // showPrivateFollowUps, so the list is redrawn after any successful change.
        saved: {
            // Without an existing item this adds one or reopens a match; with one, the later
            // branch flips its resolved flag.
            if (existing == null) {
                LocalChatStore store = activity.getToolbarController(); String chatId = chat.id;
                synchronized (store) {
                    // The chat id and message id must pass isValidKey, the message must be neither
                    // muted nor locked, and the key must not be empty before anything is stored.
                    if (LocalChatStore.isValidKey(chatId) && message != null && LocalChatStore.isValidKey(message.id)
                            && !message.muted && !message.locked && !key.isEmpty()) {
                        // A follow-up already stored for this message is marked unresolved again,
                        // not added twice.
                        FollowupItem found = store.findFollowup(key, chatId, message);
                        if (found != null) {
                            store.setFollowupResolved(key, found, false);
                            break saved;
                        }
                        JSONArray items = store.getAccountArray(key, "followups");
                        // At most 200 follow-ups are stored per account; at 200 the new item is
                        // not saved and the limit toast is shown.
                        if (items.length() < 200) {
                            JSONObject item = new JSONObject();
                            LocalChatStore.putOrThrow(item, "chat", chatId);
                            LocalChatStore.putOrThrow(item, "message", message.id);
                            // Remote and client ids are stored only when valid, otherwise as empty
                            // strings, so the item always has both keys.
                            LocalChatStore.putOrThrow(item, "remote", LocalChatStore.isValidKey(message.remoteId) ? message.remoteId : "");
                            LocalChatStore.putOrThrow(item, "client", LocalChatStore.isValidKey(message.clientMessageId) ? message.clientMessageId : "");
                            LocalChatStore.putOrThrow(item, "resolved", Boolean.FALSE);
                            items.put(item);
                            store.saveAccountArray(key, "followups", items);
                            break saved;
                        }
                    }
                }
                StringFormatter.showToast(activity, "Follow-up limit reached (200). Remove an old item first.", activity, Toast.LENGTH_LONG);
                return;
            }
            // Toggles the state: a resolved item becomes unresolved and the reverse.
            activity.getToolbarController().setFollowupResolved(key, existing, !existing.resolved);
        }
        activity.showPrivateFollowUps();
    }
    private void updateRecentCalls() {
        MainActivity activity = (MainActivity) this.host;
        ImageButton refreshButton = (ImageButton) this.first;
        LinearLayout box = (LinearLayout) this.second;
        androidx.fragment.app.a_2 loaded = (androidx.fragment.app.a_2) this.third;
        Session session = (Session) this.fourth;
        // The refresh button is re-enabled before the result is checked, so it works again after a
        // failure too.
        refreshButton.setEnabled(true);
        boolean ok = loaded.c;
        ArrayList<CallEvent> calls = (ArrayList<CallEvent>) loaded.d;
        String message = (String) loaded.e;
        if (!ok) {
            // The toast appears only when handleCallFailure does not take the message.
            if (!activity.handleCallFailure(message)) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The new count is stored before the tab bar is rebuilt, so the rebuilt bar reads it; the
        // rebuild happens only once the root layout exists.
        activity.mentionCount = loaded.b;
        if (activity.rootLayout != null) activity.buildTabBar();
        box.removeAllViews();
        // An empty list shows a placeholder; the loop below then adds nothing.
        if (calls.isEmpty()) box.addView(activity.createEmptyView("No recent calls"));
        for (CallEvent call : calls) {
            View item = activity.buildCallItem(call);
            String status = call.state;
            String selfId = session == null ? "" : AccountStore.normalizeKey(session.email);
            // A call is outgoing when its caller's normalised email equals the signed-in user's;
            // with no session the user key is empty.
            boolean outgoing = AccountStore.normalizeKey(call.callerEmail).equals(selfId);
            // Outgoing calls, and incoming calls that are neither requested nor ringing, get the
            // call-back handler; an incoming call still ringing gets RemoveClickListener kind 28
            // instead.
            boolean canCall = outgoing
                    || (!"requested".equalsIgnoreCase(status) && !"ringing".equalsIgnoreCase(status));
            if (canCall) {
                item.setOnClickListener(new ViewClickHandler(activity, call, 13));
            } else {
                item.setOnClickListener(new RemoveClickListener(activity, call, session, 28));
            }
            box.addView(item);
        }
        // The missed-calls update runs on a separate thread, and only for a backend (remote)
        // session with a non-zero count.
        if (activity.mentionCount > 0 && session != null && session.remote) {
            // The thread gets a fixed name, which tells it apart in thread listings.
            new Thread(new MainActivityTask5(activity, session, 6), "dw-missed-calls-seen").start();
        }
    }
    private void finishGroupCreation() {
        MainActivity activity = (MainActivity) this.host;
        Session session = (Session) this.fourth;
        CallTask outcome = (CallTask) this.first;
        Button create = (Button) this.third;
        Dialog modal = (AlertDialog) this.second;
        // The result is dropped when the session changed while the request ran; the button then
        // keeps its busy state.
        if (session != activity.currentSession) return;
        boolean ok = outcome.flag;
        Conversation2 returnedGroup = (Conversation2) outcome.payload;

        // A failed flag, a missing approval record or a missing group restores the button and
        // shows the message built by companyGroupMessage.
        if (!ok || (ApprovalRecord) outcome.owner == null || returnedGroup == null) {
            create.setEnabled(true); create.setAlpha(1); create.setText(activity.localize("Create company group"));
            Toast.makeText(activity, activity.companyGroupMessage((String) outcome.callback), Toast.LENGTH_LONG).show();
            return;
        }

        // Entries accepted by ChatIdPredicate for this outcome are removed, then the returned
        // group is put first in the list.
        activity.groups.removeIf(new ChatIdPredicate(outcome, 1));
        activity.groups.add(0, returnedGroup);
        // The cache is written after the list change so it stores the new group at the head.
        activity.chatStore.updateConversationCache(activity.groups);
        modal.dismiss();
        Toast.makeText(activity, activity.localize("Company group created. Verification is pending."), Toast.LENGTH_LONG).show();
        activity.showConversation(returnedGroup, false);
    }
    private void inviteMembers() {
        MainActivity activity = (MainActivity) this.host;
        Conversation2 group = (Conversation2) this.first;
        ArrayList<ContactRequest> picked = (ArrayList<ContactRequest>) this.third;
        Button invite = (Button) this.second;
        AlertDialog modal = (AlertDialog) this.fourth;
        BackendClient store = activity.session2;
        // Uses the activity's current session at the time the job runs, not a session captured
        // when it was built.
        Session session = activity.currentSession;
        BackendClient server = (BackendClient) store.context;
        ConnectionSpecBuilder connection;
        // Every path inside this labelled block sets connection and leaves it, so the single post
        // at the end always has a result.
        done: {
            String token;
            if (store.isConfigured() && session != null && (token = session.sessionToken) != null && !token.trim().isEmpty()) {
                if (group != null) {
                    ArrayList members = group.participants;
                    ArrayList<ChatMessage> messages = group.messages;
                    String groupId = group.id;
                    if (groupId != null && !groupId.trim().isEmpty()) {
                        // An empty pick list is refused before any network request.
                        if (picked.isEmpty()) {
                            connection = new ConnectionSpecBuilder(false, group, "Select at least one new member.", false);
                            break done;
                        }
                        try {
                            JSONArray emails = new JSONArray();
                            for (ContactRequest contact : picked) {
                                // Null contacts give an empty key and are skipped, and
                                // containsValue drops duplicates; for example, picks A, null, A
                                // send one email.
                                String email = contact == null ? "" : AccountStore.normalizeKey(contact.peerId);
                                if (!email.isEmpty() && !BackendClient.containsValue(email, emails)) emails.put(email);
                            }
                            JSONObject body = new JSONObject();
                            JSONObject response;
                            // On the backend that reports isSupabase the call is a cloud function
                            // with a nested member_emails object that also carries member
                            // identifiers; otherwise it is a POST to the server's functions path
                            // with a flat members array and the token.
                            if (server.isSupabase()) {
                                JSONObject memberEmails = new JSONObject();
                                memberEmails.put("members", emails);
                                memberEmails.put("memberIdentifiers", BackendClient.memberIdentifiers(picked));
                                body.put("conversation_key", groupId);
                                body.put("member_emails", memberEmails);
                                response = store.invokeCloudFunction(session, "dw_invite_conversation_members", body);
                            } else {
                                body.put("conversationId", groupId);
                                body.put("members", emails);
                                response = store.requestJson("POST", server.getServerUrl() + "/functions/inviteDWConversationMembers", token, body);
                            }
                            // A response without a result object is a failure using its error
                            // text, or a default message.
                            JSONObject result = response.optJSONObject("result");
                            if (result == null) {
                                connection = new ConnectionSpecBuilder(false, group, response.optString("error", "Could not invite members."), false);
                                break done;
                            }
                            ArrayList<String> accepted = new ArrayList<>();
                            JSONArray returned = result.optJSONArray("members");
                            if (returned != null) {
                                for (int i = 0; i < returned.length(); i++) {
                                    // Returned members are normalised and duplicates removed, and
                                    // this list replaces the group's members in full.
                                    String member = AccountStore.normalizeKey(returned.optString(i));
                                    if (!member.isEmpty() && !accepted.contains(member)) accepted.add(member);
                                }
                            }
                            JSONObject last = result.optJSONObject("lastMessage");
                            // The last message is parsed here, using the current message count as
                            // the index argument.
                            ChatMessage lastMessage = last == null ? null : store.parseMessage(last, session, messages.size());
                            // Member and message lists change only on the UI thread; this block is
                            // posted before the kind 5 result, so case 5 caches the group after
                            // these changes.
                            activity.runOnUiThread(() -> {
                                members.clear();
                                members.addAll(accepted);
                                // The subtitle first shows the member count, e.g. 1 gives "1
                                // member", then is replaced by the message preview when a last
                                // message came back.
                                group.subtitle = new StringBuilder().append(accepted.size())
                                        .append(accepted.size() == 1 ? " member" : " members").toString();
                                if (lastMessage != null) {
                                    boolean known = false;
                                    for (ChatMessage existing : messages) {
                                        // A message counts as known only by a matching non-empty
                                        // remote id; one with an empty remote id is always
                                        // appended.
                                        if (!lastMessage.remoteId.isEmpty() && lastMessage.remoteId.equals(existing.remoteId)) {
                                            known = true;
                                            break;
                                        }
                                    }
                                    if (!known) messages.add(lastMessage);
                                    group.subtitle = BackendClient.messagePreview(lastMessage);
                                }
                            });
                            connection = new ConnectionSpecBuilder(true, group, null, false);
                            break done;
                        } catch (Exception e) {
                            connection = new ConnectionSpecBuilder(false, group, e.getMessage(), false);
                            break done;
                        }
                    }
                }
                // Reached when the group is null or its id is blank.
                connection = new ConnectionSpecBuilder(false, group, "Group is unavailable.", false);
            } else {
                connection = new ConnectionSpecBuilder(false, group, "Remote session required.", false);
            }
        }
        // The UI half is this class again with kind 5, built so that case 5 finds button, outcome,
        // dialog and group in the slots it reads.
        activity.runOnUiThread(new ChatListAdapter(activity, invite, connection, modal, group, 5)); }
    /** Atualiza a palavra-passe com o token do link de recuperação. */
    private void resetPassword() {
        MainActivity activity = (MainActivity) this.host;
        String token = (String) this.first;
        String password = (String) this.third;
        Button button = (Button) this.second;
        AlertDialog modal = (AlertDialog) this.fourth;
        BackendClient store = activity.session2;
        androidx.fragment.app.a_2 result;
        // Only the backend that reports isSupabase accepts the reset; other backends get a message
        // instead of a request.
        if (!((BackendClient) store.context).isSupabase()) {
            result = new androidx.fragment.app.a_2(false, null, "Open the reset link for the service used by this account.", 0, 3);
        } else if (token != null && !token.trim().isEmpty()) {
            // Passwords shorter than 8 characters are refused locally; for example, a 7-character
            // password never reaches the server.
            if (password.length() < 8) {
                result = new androidx.fragment.app.a_2(false, null, "Use at least 8 characters for the new password.", 0, 3);
            } else {
                try {
                    BackendApi auth = (BackendApi) store.secondary;
                    JSONObject body = new JSONObject();
                    body.put("password", password);
                    // The new password is sent with PUT to /auth/v1/user, using the token from the
                    // link.
                    JsonPayload response = auth.request("PUT", "/auth/v1/user", token, body, false);
                    if (response.ok) {
                        result = new androidx.fragment.app.a_2(true, "Password updated.", null, 0, 3);
                    } else {
                        result = new androidx.fragment.app.a_2(false, null, response.message, 0, 3);
                    }
                } catch (Exception e) {
                    result = new androidx.fragment.app.a_2(false, null, "Password update unavailable: " + e.getMessage(), 0, 3);
                }
            }
        } else {
            result = new androidx.fragment.app.a_2(false, null, "This password reset link is incomplete. Request a new one.", 0, 3);
        }
        // Every branch sets result exactly once, and PasswordUpdateTask kind 0 shows it on the UI
        // thread with the button and dialog.
        activity.runOnUiThread(new PasswordUpdateTask(activity, button, result, modal, 0));
    }
    @Override public final void run() {
        switch (kind) {
            case 0: {
                Activity activity = (CompanySettingsActivity) host; String id = (String) first; String actor = (String) third; String password = (String) second; Session session = (Session) fourth;
                BackendClient workerStore = new BackendClient(activity, 6);
                BackendClient lookupStore = new BackendClient(workerStore); androidx.fragment.app.a_2 result;
                // Fails early when the backend does not report isSupabase or the company id is
                // blank, without a network request.
                if (!((BackendClient) lookupStore.context).isSupabase() || id == null || id.trim().isEmpty()) result = new androidx.fragment.app.a_2(false, null, "Company is unavailable.", 0, 3);
                else { try { JSONObject response = lookupStore.invokeCloudFunction(session, "dw_set_company_icon", ImagePaths.buildCompanyJson(id, actor, password));
                        if (response.has("error")) result = new androidx.fragment.app.a_2(false, null, response.optString("error"), 0, 3);
                        else { Object value = response.opt("result"); result = new androidx.fragment.app.a_2(true, value == null ? "" : value.toString(), null, 0, 3); }
                    } catch (Exception e) { result = new androidx.fragment.app.a_2(false, null, e.getMessage(), 0, 3); } }
                // ContactListUpdater kind 6 gets the outcome together with the actor and password
                // values on the UI thread.
                activity.runOnUiThread(new ContactListUpdater(activity, result, actor, password, 6)); return;
            }
            case 1: {
                CompanyWorkspaceActivity companyActivity = (CompanyWorkspaceActivity) host; String path = (String) first; JSONObject body = (JSONObject) second; String screenKey = (String) third; x0.f_2 result = (x0.f_2) fourth; AtomicBoolean inFlight = companyActivity.resultPending; JSONObject remote;
                try {
                    // The action posts through the workspace bridge; ConditionSupplier2 kind 0 is
                    // passed with it.
                    remote = companyActivity.bridge.postAction(path, body, new ConditionSupplier2(companyActivity, 0));
                } catch (Exception e) {
                    // Any exception is turned into an error response with a connectivity message,
                    // so the code below always has a response.
                    remote = CompanyWorkspaceClient.errorResponse(0, "Connect to the internet to use company tools.");
                } finally {
                    // The in-flight flag is cleared in finally, before the result is posted, so a
                    // new action can start even while this result waits in the UI queue.
                    inFlight.set(false);
                }
                // Status 401 goes to ServiceTaskRunnable kind 4 instead of the result handler.
                if (remote.optInt("status") == 401) companyActivity.runOnUiThread(new ServiceTaskRunnable(companyActivity, 4));
                else companyActivity.runOnUiThread(new ContactListUpdater(companyActivity, screenKey, result, remote, 8));
                return;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) host; Session currentSession = (Session) fourth; androidx.fragment.app.a_2 photoResult = (androidx.fragment.app.a_2) third; Conversation2 targetGroup = (Conversation2) second; String selectedPhoto = (String) first;
                // The result is dropped when the session changed or the activity is finishing or
                // destroyed.
                if (currentSession != mainActivity.currentSession || mainActivity.isFinishing() || mainActivity.isDestroyed()) return;
                boolean photoOk = photoResult.c;
                String photoMessage = (String) photoResult.e;
                // A failure shows the server message, or a fixed text when that is blank.
                if (!photoOk) StringFormatter.showToast(mainActivity, photoMessage == null || photoMessage.trim().isEmpty()
                        ? "The group photo could not be updated. Try again." : photoMessage, mainActivity, Toast.LENGTH_LONG);
                else { targetGroup.avatarUrl = selectedPhoto; mainActivity.bitmapCache.evictAll(); mainActivity.chatStore.updateConversationCache(mainActivity.groups);
                    // An empty photo path means the photo was removed and gets the matching
                    // message.
                    Toast.makeText(mainActivity, mainActivity.localize(selectedPhoto.isEmpty() ? "Group photo removed." : "Group photo updated."), Toast.LENGTH_SHORT).show();
                    // The member view is reloaded for the updated group.
                    mainActivity.loadMembers(targetGroup); } return;
            }
            case 3: {
                MainActivity mainActivity = (MainActivity) host; ChatKey cleared = (ChatKey) first; Dialog working = (AlertDialog) third; JSONObject result = (JSONObject) second; JSONObject template = (JSONObject) fourth;
                // The form dialog opens only when the key is still complete and the progress
                // dialog is still showing; if that dialog was already closed, the result is
                // dropped.
                if (MainActivity.isComplete(cleared) && working.isShowing()) { if (working.isShowing()) working.dismiss(); mainActivity.showFormDialog(result, template, cleared); } return;
            }
            case 4: {
                MainActivity mainActivity = (MainActivity) host; ChatMessage failedEntry = (ChatMessage) third; ChatMessage view = (ChatMessage) second; Bitmap image = (Bitmap) fourth; String imageError = (String) first;
                // The pending entry is reset first, for photos and text alike.
                mainActivity.resetPendingEntry(failedEntry, view);
                // Image messages end in this branch, with a toast when decoding failed or a
                // scrollable dialog with the bitmap.
                if (MainActivity.hasImageMime(view)) {
                    if (image == null) Toast.makeText(mainActivity, "The photo was opened, but could not be displayed: " + imageError, Toast.LENGTH_LONG).show();
                    else {
                        ImageView frame = new ImageView(mainActivity); frame.setImageBitmap(image); frame.setScaleType(ImageView.ScaleType.FIT_CENTER); frame.setAdjustViewBounds(true);
                        int spacing = mainActivity.dpToPx(12); frame.setPadding(spacing, spacing, spacing, spacing);
                        ScrollView scroller = new ScrollView(mainActivity); scroller.addView(frame, new FrameLayout.LayoutParams(-1, -2));
                        Dialog modal = StringFormatter.createAlertDialog(mainActivity, "Close", StringFormatter.withTitledView(mainActivity, "View once photo", new AlertDialog.Builder(mainActivity), scroller), null);
                        // DismissHandler4 kind 3 gets the image view and is run when the dialog
                        // closes.
                        modal.setOnDismissListener(new DismissHandler4(frame, 3)); modal.show();
                    } return;
                } LinearLayout content = mainActivity.createColumnLayout(); content.setPadding(mainActivity.dpToPx(22), mainActivity.dpToPx(8), mainActivity.dpToPx(22), 0);
                TextView label = mainActivity.createTextView("", 17, mainActivity.accentColor, Typeface.NORMAL);
                Conversation2 openChat = mainActivity.currentChat;
                // Links in the body and attachments are built by buildLinkedText, with a callback
                // tied to the chat that was open.
                label.setText(ChatUtils.buildLinkedText(view.body, view.attachments, new ModelDataCallback(mainActivity, openChat, 1)));
                // Link movement is turned on only when the text has clickable spans, so plain text
                // does not grab touches.
                CharSequence textValue = label.getText(); if (textValue instanceof Spanned && ((Spanned) textValue).getSpans(0, textValue.length(), ClickableSpan.class).length > 0) { label.setMovementMethod(LinkMovementMethod.getInstance()); label.setLinkTextColor(mainActivity.accentColor2); }
                content.addView(label);
                String translation = view.translation == null ? "" : view.translation.trim();
                // A translation is shown only when it is non-blank and differs from the body.
                if (!translation.isEmpty() && !translation.equals(view.body)) {
                    // The label starts with the trimmed target language, or "Translation" when
                    // that is blank, then the translated text.
                    String translationLabel = util.StringFormatter.appendThree(new StringBuilder(),
                            view.targetLang != null && !view.targetLang.trim().isEmpty() ? view.targetLang.trim() : "Translation", "  ", translation);
                    TextView detail = mainActivity.createTextView(translationLabel, 14, mainActivity.accentColor2, Typeface.NORMAL);
                    detail.setPadding(0, mainActivity.dpToPx(12), 0, 0); content.addView(detail);
                }
                StringFormatter.withTitledLayout(mainActivity, "View once message", new AlertDialog.Builder(mainActivity), content)
                        .setPositiveButton(mainActivity.localize("Close"), null).show(); return;
            }
            case 5: {
                MainActivity mainActivity = (MainActivity) host; Button create = (Button) first; ConnectionSpecBuilder outcome = (ConnectionSpecBuilder) third; Dialog modal = (AlertDialog) second; Conversation2 chat = (Conversation2) fourth;
                // The button is restored before the outcome is checked, so it can be used again
                // after both success and failure.
                create.setEnabled(true); create.setAlpha(1); create.setText(mainActivity.localize("Invite"));
                // A failure without a message shows the localised default.
                if (!outcome.ok) { String message = (String) outcome.message; Toast.makeText(mainActivity, message == null ? mainActivity.localize("Could not invite members.") : message, Toast.LENGTH_LONG).show(); }
                else { mainActivity.chatStore.updateConversationCache(mainActivity.groups); modal.dismiss(); mainActivity.showConversation(chat, false); Toast.makeText(mainActivity, mainActivity.localize("Members invited."), Toast.LENGTH_SHORT).show(); }
                return;
            }
            case 6: {
                Activity activity = (MainActivity) host; BackendClient chatStore = (BackendClient) first; Session session = (Session) fourth; MainActivityCondition attached = (MainActivityCondition) third; FormState state = (FormState) second;
                JSONObject request = new JSONObject();
                // put with a constant int on a new object does not fail here, so the exception is
                // ignored.
                try { request.put("limit", 50); } catch (JSONException ignored) {}
                // The first listing asks for up to 50 form templates; its flag and forms are kept
                // for the merge below.
                CallTask templates = chatStore.callFunction(session, "listDWFormTemplates", request, true);
                boolean templateOk = templates.flag;
                JSONArray templateForms = (JSONArray) templates.payload;
                // On a server accepted by isKnownServer a team form list is also requested, and
                // the two lists are combined.
                if (CommunicatorUtils.isKnownServer(((BackendClient) chatStore.context).resolveSupabaseUrl())) { templates = chatStore.submitTeamForm(session, "list", new JSONObject());
                    // When the team list fails but the first listing worked, the first forms are
                    // kept with a notice; when both fail, the failed team result is passed on as
                    // it is.
                    if (!templates.flag) { if (templateOk) { JSONObject warning = new JSONObject(); try { warning.put("notice","VPS templates are unavailable. Existing forms are shown."); } catch (JSONException ignored) {} templates = new CallTask(true, warning, templateForms, null, 3); } }
                    else { JSONArray merged = ((JSONObject)templates.owner).optJSONArray("forms"); if (merged == null) merged = new JSONArray(); if (templateOk && templateForms != null) for (int i=0;i<templateForms.length();i++) merged.put(templateForms.opt(i)); templates = new CallTask(true,null,merged,null,3); } }
                // ActivityTask kind 7 gets the combined result together with the attached check
                // and form state.
                activity.runOnUiThread(new ActivityTask(activity, attached, templates, state, chatStore, session, 7)); return;
            }
            case 7: {
                MainActivity activity = (MainActivity) host; Button pendingAction = (Button) first; Button allAction = (Button) third; LinearLayout leftActions = (LinearLayout) second; EditText rightActions = (EditText) fourth;
                // Exactly one of the two buttons is enabled, chosen by isPaused.
                JsonUtils.applyEnabled(pendingAction, !activity.isPaused); JsonUtils.applyEnabled(allAction, activity.isPaused);
                // The hint is refreshed from the current input text.
                activity.refreshInputHint(leftActions, rightActions.getText().toString()); return;
            }
            case 8: {
                MainActivity activity = (MainActivity) host; boolean[] listening = (boolean[]) first; LoadingSpinnerView spinner = (LoadingSpinnerView) third; ImageButton button = (ImageButton) second; DeferredUiTask next = (DeferredUiTask) fourth;
                // Acts only while listening is true: it cancels the service, clears the shared
                // flag, stops the spinner, resets the mic button, and runs next 160 ms later.
                if (listening[0]) { activity.callService.cancelAll(); listening[0]=false; spinner.setActive(false); button.setImageResource(R.drawable.ic_dw_mic); button.setContentDescription("Start listening"); button.postDelayed(next, 160); } return;
            }
            case 9: {
                MainActivity activity = (MainActivity) host; EditText titleContainer = (EditText) first; LinearLayout itemSelection = (LinearLayout) third; TextView subtitleText = (TextView) second; int[] startingIndex = (int[]) fourth;
                // Each run increments the shared counter and passes both the new value and the
                // array to the task, so this search can be told apart from later ones.
                String query = titleContainer.getText().toString(); final int generation = ++startingIndex[0]; subtitleText.setText(activity.localize("Loading companies...")); itemSelection.removeAllViews();
                // Preview mode searches locally; otherwise only an admin remote session starts the
                // background search, and any other session gets a message in the cleared list.
                if (activity.previewMode) activity.renderCompanyGroups(MainActivity.searchCompanyChats(query), itemSelection, subtitleText);
                else { Session current = activity.currentSession; if (current==null || !current.admin || !current.remote) { subtitleText.setText(activity.localize("Administrator access is required.")); return; } BackgroundTask2 task = new BackgroundTask2(activity, query, current, generation, startingIndex, subtitleText, itemSelection); new Thread(task, "dw-company-review").start(); } return;
            }
            case 10: {
                MainActivity activity = (MainActivity) host; EditText firstField = (EditText) first; Conversation2 conversation = (Conversation2) third; View row = (LinearLayout) second; ImageButton attachmentButton = (ImageButton) fourth;
                // Ignored when the input field or open chat has changed. The row's visibility is
                // flipped, and the button's selected state, description and tooltip follow it.
                if (activity.inputField != firstField || activity.currentChat != conversation) return; String open = activity.localize("Attachments and send options"); String close = activity.localize("Collapse message tools"); boolean expanded = row.getVisibility() != View.VISIBLE; row.setVisibility(expanded ? View.VISIBLE : View.GONE); attachmentButton.setSelected(expanded); attachmentButton.setContentDescription(expanded ? close : open); attachmentButton.setTooltipText(expanded ? close : open);
                JsonUtils.setIconResource(attachmentButton, expanded ? R.drawable.ic_dw_close : R.drawable.ic_dw_add);
                // When collapsed, the add icon set just above is replaced by the attach icon, so
                // the collapsed state shows attach.
                if (row.getVisibility() != View.VISIBLE) JsonUtils.setIconResource(attachmentButton, R.drawable.ic_dw_attach); return;
            }
            case 11: openCompleteForm(); return;
            case 12: showQuickReplies(); return;
            case 13: runSearch(); return;
            case 14: refreshGroupMembers(); return;
            case 15: loadCompanyJoinRequests(); return;
            case 16: showTranslateFormDialog(); return;
            case 17: applyCompanyResult(); return;
            case 18: applyDialogAction(); return;
            case 19: startCall(); return;
            case 20: updateSelectionState(); return;
            case 21: loadInvitations(); return;
            case 22: filterContacts(); return;
            case 23: checkFormStatus(); return;
            case 24: addFollowUp(); return;
            case 25: updateRecentCalls(); return;
            case 26: finishGroupCreation(); return;
            case 27: inviteMembers(); return;
            case 28: resetPassword(); return;
        }

        MainActivity activity = (MainActivity) host;
        RequestParams params = (RequestParams) first;
        Conversation2 conversation = (Conversation2) third;
        ScrollView listView = (ScrollView) second;
        final LinearLayout rows = (LinearLayout) fourth;
        // The selection flag is cleared first, even when the result turns out to be unusable.
        activity.hasSelection = false;
        // A disabled result goes to handleCallFailure with its tag and changes no messages.
        if (!params.enabled) { activity.handleCallFailure(params.tag); return; }
        // The open chat's first sync answer: the catch-up's window is built again over the messages it brings (below).
        boolean firstAnswer = activity.windowAwaitsSync && activity.currentChat == conversation;
        // The flag is consumed, so only the first answer for the open chat rebuilds the history
        // window.
        if (firstAnswer) activity.windowAwaitsSync = false;

        // A flagged result only stores its non-empty label as the conversation's pending cursor
        // and merges nothing.
        if (params.flagged) {
            if (!params.label.isEmpty()) activity.pendingMessages.put(conversation.id, params.label);
            return;
        }

        // Incoming messages first take the reference of a known message with the same non-empty
        // remote id or the same id; remote ids must be non-null here.
        for (ChatMessage response : (ArrayList<ChatMessage>) params.items) {
            for (ChatMessage existing : (ArrayList<ChatMessage>) conversation.messages) {
                boolean sameTitle = !response.remoteId.isEmpty() && response.remoteId.equals(existing.remoteId);
                boolean sameId = response.id != null && response.id.equals(existing.id);
                if (sameTitle || sameId) {
                    response.reference = existing.reference;
                    break;
                }
            }
        }

        final ArrayList<ChatMessage> updatedMessages = new ArrayList<>();
        // verified marks a delta; otherwise the items are a full baseline.
        if (params.verified) {
            // the response is a delta: drop removed messages, then merge or insert the changed ones
            ArrayList<ChatMessage> known = conversation.messages;
            ArrayList<ChatMessage> delta = params.items;
            ArrayList removedKeys = params.extras;
            if (known != null) updatedMessages.addAll(known);
            HashSet<String> removed = new HashSet<>();
            if (removedKeys != null) {
                for (String removedKey : (ArrayList<String>) removedKeys) {
                    // Removed keys are trimmed and lowercased with Locale.US; blank keys are
                    // ignored.
                    if (!ChatUtils.isBlank(removedKey)) removed.add(removedKey.trim().toLowerCase(Locale.US));
                }
            }
            // FilterPredicate kind 4 drops every message it matches against the removed set.
            if (!removed.isEmpty()) updatedMessages.removeIf(new FilterPredicate(removed, 4));
            if (delta != null) {
                for (ChatMessage incoming : delta) {
                    if (incoming == null) continue;
                    // A match replaces the old copy in place, so its position in the list is kept.
                    int index = ChatUtils.indexOfMatch(updatedMessages, incoming);
                    if (index >= 0) {
                        ChatMessage previous = updatedMessages.get(index);
                        ChatUtils.copyTranslation(previous, incoming);
                        // copyTranslation runs first, and then a blank reference on the incoming copy
                        // takes the one from the copy it replaces. A known message never loses its
                        // reference because the server left it out.
                        if (ChatUtils.isBlank(incoming.reference) && !ChatUtils.isBlank(previous.reference)) incoming.reference = previous.reference;
                        updatedMessages.set(index, incoming);
                        continue;
                    }
                    // new messages go before the pending outgoing tail, ordered by timestamp
                    int position;
                    // Walks back past the pending outgoing tail. For example, in [A t10, B t30, P
                    // pending], a new message at t20 starts at 2, stops at B because 30 > 20, and
                    // lands at 1: [A, new, B, P].
                    for (position = updatedMessages.size(); position > 0 && ChatUtils.isPendingOutgoing(updatedMessages.get(position - 1)); position--) {}
                    long timestamp = ChatUtils.parseTimestampMs(incoming);
                    // A message without a parseable timestamp, the Long.MIN_VALUE result, is
                    // placed just before the pending tail.
                    if (timestamp != Long.MIN_VALUE) {
                        for (int i = 0; i < position; i++) {
                            long other = ChatUtils.parseTimestampMs(updatedMessages.get(i));
                            if (other != Long.MIN_VALUE && other > timestamp) {
                                position = i;
                                break;
                            }
                        }
                    }
                    updatedMessages.add(position, incoming);
                }
            }
        } else {
            // the response is a full baseline: keep local state and pending outgoing messages
            ArrayList<ChatMessage> known = conversation.messages;
            ArrayList<ChatMessage> baseline = params.items;
            // The baseline order is taken as it is; known messages only add their translation and
            // reference.
            if (baseline != null) updatedMessages.addAll(baseline);
            if (known != null && !known.isEmpty()) {
                for (ChatMessage message : updatedMessages) {
                    int index = ChatUtils.indexOfMatch(known, message);
                    if (index < 0) continue;
                    ChatMessage previous = known.get(index);
                    ChatUtils.copyTranslation(previous, message);
                    String reference = message.reference;
                    // A non-blank reference from the server wins, and the known one fills in only
                    // when the server's is blank.
                    if (reference != null && !reference.trim().isEmpty()) continue;
                    String previousReference = previous.reference;
                    if (previousReference != null && !previousReference.trim().isEmpty()) message.reference = previous.reference;
                }
                // Pending outgoing messages missing from the baseline are put back, so an unsent
                // message is not lost when the server list lacks it.
                for (int i = 0; i < known.size(); i++) {
                    ChatMessage pendingMessage = known.get(i);
                    if (!ChatUtils.isPendingOutgoing(pendingMessage)) continue;
                    int index = ChatUtils.indexOfMatch(updatedMessages, pendingMessage);
                    if (index < 0) {
                        // place it after its previous neighbour, else before its next one, else at the end
                        int position = -1;
                        // Example: known [A, P, B] with baseline [A', B'] where A matches A': P
                        // goes right after A', at index 1.
                        for (int before = i - 1; before >= 0 && position < 0; before--) {
                            int found = ChatUtils.indexOfMatch(updatedMessages, known.get(before));
                            if (found >= 0) position = found + 1;
                        }
                        if (position < 0) {
                            position = updatedMessages.size();
                            for (int after = i + 1; after < known.size(); after++) {
                                int found = ChatUtils.indexOfMatch(updatedMessages, known.get(after));
                                if (found >= 0) {
                                    position = found;
                                    break;
                                }
                            }
                        }
                        updatedMessages.add(position, pendingMessage);
                        continue;
                    }
                    ChatMessage kept = updatedMessages.get(index);
                    String reference = kept.reference;
                    if (reference == null || reference.trim().isEmpty()) {
                        String pendingReference = pendingMessage.reference;
                        if (pendingReference != null && !pendingReference.trim().isEmpty()) kept.reference = pendingMessage.reference;
                    }
                    // The pending entry is already in the baseline, so the server copy is kept.
                    // copyTranslation then runs from the local pending object onto that kept copy.
                    ChatUtils.copyTranslation(pendingMessage, kept);
                }
            }
        }
        // Only non-pending messages count toward the limit of 180; the oldest are removed from the
        // front while pending ones stay. For example, 200 remote messages and 3 pending lose the
        // first 20 remote messages.
        int preservedRemote = 0;
        for (ChatMessage msg : updatedMessages) if (!ChatUtils.isPendingOutgoing(msg)) preservedRemote++;
        for (int i = 0; i < updatedMessages.size() && preservedRemote > 180;) {
            if (ChatUtils.isPendingOutgoing(updatedMessages.get(i))) i++;
            else { updatedMessages.remove(i); preservedRemote--; }
        }
        // A delta with no items and no removals is unchanged; a baseline is unchanged when size
        // and serialised content match the current list.
        boolean sameMessages = params.verified
                ? params.items.isEmpty() && (params.extras == null || params.extras.isEmpty())
                : updatedMessages.size() == conversation.messages.size()
                && MainActivity.serializeMessages(conversation.messages).equals(MainActivity.serializeMessages(updatedMessages));
        if (sameMessages) {
            // Even without changes the new cursor label is stored, but nothing is saved or
            // redrawn.
            if (!params.label.isEmpty()) activity.pendingMessages.put(conversation.id, params.label);
            return;
        }

        // Following the tail sticks once set: formatDuration keeps it true for later answers, even
        // after the view stops being near the bottom.
        final boolean followTail = activity.formatDuration || activity.isScrolledNearBottom(listView);
        activity.formatDuration = followTail;
        final int previousScroll = listView.getScrollY();
        // The visible anchor is taken only when the tail is not followed, and before any change to
        // the list.
        final ScopedValue scrollAnchor = followTail ? null : MainActivity.findVisibleAnchor(conversation.messages, rows, listView);
        final int previousCount = conversation.messages.size();
        // A copy of the old list is taken because conversation.messages is cleared and refilled
        // below.
        final ArrayList<ChatMessage> oldMessages = new ArrayList<>(conversation.messages);
        ArrayList<ChatMessage> previousMessages = conversation.messages;
        int oldSize = previousMessages == null ? 0 : previousMessages.size();
        // 1: unchanged, 2: appended, 3: some rows changed, 4: full rebuild
        int renderKind = 4;
        if (updatedMessages.size() >= oldSize) {
            boolean fieldsChanged = false;
            boolean compatible = true;
            for (int i = 0; i < oldSize; i++) {
                ChatMessage oldMessage = previousMessages.get(i);
                ChatMessage newMessage = updatedMessages.get(i);
                if (!CommunicatorUtils.isSameMessage(oldMessage, newMessage)) { compatible = false; break; }
                fieldsChanged |= !CommunicatorUtils.hasSameFields(oldMessage, newMessage);
            }
            if (compatible) renderKind = fieldsChanged ? 3
                    : (updatedMessages.size() == oldSize ? 1 : 2);
        }
        final List<Integer> changedRenderIndexes;
        // Changed indexes are the positions where the message is the same but its fields differ.
        if (renderKind == 3) {
            ArrayList<ChatMessage> current = conversation.messages;
            ArrayList<Integer> changed = new ArrayList<>();
            changedRenderIndexes = changed;
            int min = Math.min(current == null ? 0 : current.size(), updatedMessages.size());
            for (int i = 0; i < min; i++) {
                ChatMessage oldMessage = current.get(i);
                ChatMessage newMessage = updatedMessages.get(i);
                if (CommunicatorUtils.isSameMessage(oldMessage, newMessage) && !CommunicatorUtils.hasSameFields(oldMessage, newMessage)) {
                    changed.add(Integer.valueOf(i));
                }
            }
        } else {
            changedRenderIndexes = Collections.<Integer>emptyList();
        }
        final HashSet<Integer> changedRenderSet = new HashSet<>(changedRenderIndexes);
        // For kinds 1 to 3 unchanged positions keep the existing object, with the new data merged
        // in; changed positions take the new object.
        if (renderKind == 1 || renderKind == 2 || renderKind == 3) {
            for (int i = 0; i < previousCount; i++) {
                if (changedRenderSet.contains(i)) continue;
                ChatMessage mergedMessage = updatedMessages.get(i);
                ChatUtils.mergeMessage(conversation.messages.get(i), mergedMessage);
                updatedMessages.set(i, conversation.messages.get(i));
            }
        }
        // The list is refilled in place, so every holder of this list object sees the merged
        // messages.
        conversation.messages.clear();
        conversation.messages.addAll(updatedMessages);
        // The history window is rebuilt over the new list, keeping the old window's limit.
        if (firstAnswer) activity.messageCache = new ChatHistoryWindow(conversation.messages, activity.messageCache.limit);
        ResultCache actionStore = activity.actionStore;
        boolean actionsEnabled = activity.session.isOnDeviceTranslationEnabled();
        // Under the store lock, pending actions of this conversation that no longer pass
        // matchesEntry are removed from both store and pending. generation goes up once per pass, and
        // only if something was removed.
        synchronized (actionStore) {
            Iterator iterator = ((LinkedHashMap) actionStore.store).entrySet().iterator();
            boolean removedAny = false;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((PackedRecord) entry.getValue()).name.equals(conversation.id)
                        && !ResultCache.matchesEntry((PackedRecord) entry.getValue(), conversation, actionsEnabled)) {
                    actionStore.pending.remove(entry.getKey());
                    iterator.remove();
                    removedAny = true;
                }
            }
            if (removedAny) actionStore.generation += 1L;
        }
        // The sync cursor is saved together with the messages only when a label came back.
        if (!params.label.isEmpty()) {
            activity.pendingMessages.put(conversation.id, params.label);
            activity.chatStore.saveSyncCursor(activity.lastError, conversation.id, params.label, conversation.messages);
        }
        if (activity.currentChat == conversation) activity.markMessagesSeen(conversation);
        ChatMessage latest = updatedMessages.isEmpty() ? null : updatedMessages.get(updatedMessages.size() - 1);
        // The row draws preview before subtitle: both name the last kept message.
        conversation.preview = conversation.subtitle = latest == null ? "No messages yet" : MainActivity.getMessagePreview(latest);
        // The open chat has no unread messages after a merge.
        if (activity.currentChat == conversation) conversation.unreadCount = 0;
        activity.chatStore.updateConversationCache(activity.groups);
        // Smart replies are requested only when the last message is from someone else.
        if (latest != null && !latest.mine) activity.requestSmartReplies(conversation, latest);
        // Drawing happens only when this chat is open and its row list is the active one; data and
        // cache are already updated either way.
        if (activity.currentChat != conversation || activity.messageList != rows) return;

        // Kind 1 only runs translation on the existing messages; kind 2 also appends rows for the
        // new ones.
        if (renderKind == 1) {
            for (int i = 0; i < previousCount; i++)
                activity.translateMessage(conversation.messages.get(i));
        } else if (renderKind == 2) {
            for (int i = 0; i < previousCount; i++)
                activity.translateMessage(conversation.messages.get(i));
            for (int i = previousCount; i < conversation.messages.size(); i++) {
                ChatMessage added = conversation.messages.get(i);
                rows.addView(activity.buildMessageRow(added),
                        activity.endAlignedLayoutParams(added.mine));
            }
        } else if (renderKind == 3) {
            for (int i = 0; i < previousCount; i++) {
                if (changedRenderSet.contains(i)) {
                    ChatMessage old = oldMessages.get(i);
                    ChatMessage updated = conversation.messages.get(i);
                    // Rows start at selectedIndex, so a message maps to child i minus that offset;
                    // messages outside the drawn range are not rebuilt.
                    int adapterIndex = i - activity.selectedIndex;
                    if (adapterIndex >= 0 && adapterIndex < rows.getChildCount()) {
                        String oldKey = MainActivity.getStableId(old);
                        if (!oldKey.isEmpty()) {
                            // Caches keyed by the old message are cleared before its row is
                            // rebuilt, so the new row is not drawn from stale entries.
                            activity.avatarCache.remove(oldKey);
                            activity.draftsById.remove(oldKey);
                        }
                        activity.attachmentCache.remove(MainActivity.getMessageKey(old));
                        rows.removeViewAt(adapterIndex);
                        rows.addView(activity.buildMessageRow(updated), adapterIndex,
                                activity.endAlignedLayoutParams(updated.mine));
                    }
                } else activity.translateMessage(conversation.messages.get(i));
            }
            for (int i = previousCount; i < conversation.messages.size(); i++) {
                ChatMessage added = conversation.messages.get(i);
                rows.addView(activity.buildMessageRow(added),
                        activity.endAlignedLayoutParams(added.mine));
            }
        } else {
            // A full rebuild clears all three caches first.
            activity.avatarCache.clear();
            activity.draftsById.clear();
            activity.attachmentCache.clear();
            if (followTail) activity.renderChatMessages(conversation, rows);
            else {
                // Without following the tail, the counter is increased and every message is drawn
                // from index 0.
                activity.counter++;
                activity.selectedIndex = 0;
                activity.hasPendingForm = false;
                rows.removeAllViews();
                for (ChatMessage message : conversation.messages) {
                    rows.addView(activity.buildMessageRow(message),
                            activity.endAlignedLayoutParams(message.mine));
                }
            }
            // The rebuilt incoming messages with no translation yet get openConversation's call (a chat's first sync brings its older ones).
            activity.translateUntranslated(conversation);
        }
        // Following the tail settles the scroll at the next animation frame with the current
        // counter; otherwise the old position is restored from the anchor and the saved offset
        // after layout.
        if (followTail) listView.postOnAnimation(new ScrollSettleRunnable(activity, conversation, rows,
                listView, activity.counter, 5));
        else listView.post(new ScrollAfterLayout(activity, conversation, rows, listView,
                scrollAnchor, previousScroll, 0));

        // Notifications and effects apply only when the last message is someone else's.
        if (latest == null || latest.mine) return;
        // Muted conversations get no notification, but the birthday effect below can still run.
        if (!conversation.muted) {
            activity.showNotification(conversation.title, latest.body,
                    ChatUtils.displayNameOf(latest), conversation.id, latest.deleted);
        }
        // The effect is considered only when the message count grew and the last message's text
        // matches the birthday pattern.
        if (conversation.messages.size() > previousCount && !latest.mine) {
            String birthdayText = latest.body == null ? "" : latest.body.trim();
            if (!birthdayText.isEmpty() && BirthdayPatterns.pattern.matcher(birthdayText).find()) {
                String stableDate = "";
                // The key uses the first non-blank of remote id, client id and id; for example, a
                // blank remote id and client id "c9" give key "birthday:c9". Without any id, the
                // hex hash of the lowercased body is used.
                for (String candidate : new String[]{latest.remoteId, latest.clientMessageId, latest.id}) {
                    if (candidate != null && !candidate.trim().isEmpty()) {
                        stableDate = candidate.trim();
                        break;
                    }
                }
                if (stableDate.isEmpty())
                    stableDate = Integer.toHexString((latest.body == null ? "" : latest.body)
                            .toLowerCase(Locale.ROOT).hashCode());
                String key = StringFormatter.concatKey("birthday:",
                        stableDate);
                if (key.isEmpty()) return;
                // each birthday message is celebrated only once
                SharedPreferences celebrations =
                        activity.getSharedPreferences("dw_message_celebrations_v1",
                                Context.MODE_PRIVATE);
                // A key already recorded in preferences stops the effect, so each message triggers
                // it only once.
                if (celebrations.getBoolean(key, false)) return;
                StringFormatter.putBoolean(celebrations, key, true);
                int[] colors = BubbleAnimationView.colors;
                // The effect is skipped while finishing or when animators are off.
                if (activity.isFinishing() || !ValueAnimator.areAnimatorsEnabled()) return;
                try {
                    // A zero animator duration scale skips the effect; if reading the setting
                    // fails, it still runs.
                    if (Settings.Global.getFloat(activity.getContentResolver(),
                            Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) == 0.0f) return;
                } catch (Exception ignored) {
                }
                View decor = activity.getWindow().getDecorView();
                if (!(decor instanceof ViewGroup)) return;
                ViewGroup content = (ViewGroup) decor;
                BubbleAnimationView burst = new BubbleAnimationView(activity);
                // The overlay covers the full decor view, and DispatchRunnable kind 28 gets it and
                // its parent after 2700 ms.
                content.addView(burst, new ViewGroup.LayoutParams(-1, -1));
                burst.postDelayed(new DispatchRunnable(burst, content, 28), 2700L);
            }
        }
    }
}
