/*
 * A click listener that carries out one of eleven behaviours, chosen by the action code each
 * constructor sets, using six untyped Object slots whose meaning depends on that code. onClick
 * switches on action and casts each slot back to the type that branch expects, so a constructor
 * must put each object in the slot the branch reads, or the cast fails only at click time. The
 * branches validate and submit reminder, profile, group, poll and quick-reply input from dialogs,
 * toggle speech listening with a microphone permission request, share a mini-app message to chosen
 * chats, and add a department row. Profile saves and group creation run on new named threads after
 * their button is disabled.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.json.JSONObject;

import chat.ChatKey;
import app.remote.BackendClient;
import util.StringFormatter;

public final class ActionClickListener6 implements View.OnClickListener {
    // Selects which click behaviour this listener performs.
    public final int action;
    /**
     * What each slot holds depends on action: primary is a MainActivity for most codes, but a
     * ReminderDialog for 0, a String[] holder for 1 and the rows container for 10.
     */
    public final Object primary;
    public final Object secondary;
    public final Object input;
    public final Object extra;
    public final Object view;
    public final Object list;

    /**
     * Action 5. The AlertDialog goes into input and targetLang into extra, which are the slots
     * case 5 reads them from.
     */
    public ActionClickListener6(MainActivity primary, String secondary, ArrayList list, AlertDialog extra, String targetLang, ChatKey view) {
        this.action = 5;
        this.primary = primary;
        this.secondary = secondary;
        this.list = list;
        this.input = extra;
        this.extra = targetLang;
        this.view = view;
    }

    /**
     * Action 9, the quick-reply editor. secondary is the conversation key from when the dialog was
     * built, and the click compares it with the current key.
     */
    public ActionClickListener6(AlertDialog extra, EditText input, EditText list, TextPair view, MainActivity primary, String secondary) {
        this.action = 9;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
        this.input = input;
        this.view = view;
        this.list = list;
    }

    /**
     * Action 2. Only primary is read directly; the other slots are passed on unchanged to
     * DialogClickDispatcher.
     */
    public ActionClickListener6(MainActivity primary, TextView view, TextView secondary, String[] input, ImageButton extra, LinearLayout list1) {
        this.action = 2;
        this.primary = primary;
        this.view = view;
        this.secondary = secondary;
        this.input = input;
        this.extra = extra;
        this.list = list1;
    }

    /**
     * Action 6, group creation. The byte[][] in extra is handed to ActivityTask unchanged.
     */
    public ActionClickListener6(MainActivity primary, EditText input, ArrayList list, Button secondary, byte[][] extra, AlertDialog view) {
        this.action = 6;
        this.primary = primary;
        this.input = input;
        this.list = list;
        this.secondary = secondary;
        this.extra = extra;
        this.view = view;
    }

    /**
     * The caller supplies the action code. list accepts any KeyEvent.Callback, and every View
     * implements that interface.
     */
    public ActionClickListener6(MainActivity primary, EditText input, Object secondary, Object extra, Object view, KeyEvent.Callback list, int action) {
        this.action = action;
        this.primary = primary;
        this.input = input;
        this.secondary = secondary;
        this.extra = extra;
        this.view = view;
        this.list = list;
    }

    /**
     * Action 10 has no case of its own, so the default branch handles it.
     */
    public ActionClickListener6(LinearLayout rowsContainer, ArrayList rows, Activity activity, Function transform, ArrayList options, LinearLayout optionsContainer) {
        this.action = 10;
        this.primary = rowsContainer;
        this.list = rows;
        this.secondary = activity;
        this.input = transform;
        this.extra = options;
        this.view = optionsContainer;
    }

    /**
     * Stores every slot as given. It differs from the next overload only in the declared types of
     * view and extra.
     */
    public ActionClickListener6(Object primary, Object secondary, TextView view, Object input, Object extra, Object list, int action) {
        this.action = action;
        this.primary = primary;
        this.secondary = secondary;
        this.view = view;
        this.input = input;
        this.extra = extra;
        this.list = list;
    }

    public ActionClickListener6(Object primary, Object secondary, Object input, Serializable extra, Object view, Object list, int action) {
        this.action = action;
        this.primary = primary;
        this.secondary = secondary;
        this.input = input;
        this.extra = extra;
        this.view = view;
        this.list = list;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view parameter is never read; the branch depends only on action, and the
        // code uses this.view to get the stored slot.
        switch (action) {
            case 0: {
                ReminderDialog dialog = (ReminderDialog) primary;
                Spinner memberSpinner = (Spinner) secondary;
                EditText titleInput = (EditText) this.input;
                ZonedDateTime[] result = (ZonedDateTime[]) this.extra;
                TextView text = (TextView) this.view;
                ArrayList edit = (ArrayList) this.list;
                // Spinner position 0 counts as no member chosen. The same position indexes edit,
                // so edit must line up item for item with the spinner entries.
                int index = memberSpinner.getSelectedItemPosition();
                // Valid needs a chosen member, a title that is not blank after trimming (a title
                // of "   " fails), and a due time strictly after now.
                boolean isValid = index >= 1 && !titleInput.getText().toString().trim().isEmpty() && result[0].toInstant().isAfter(Instant.now());
                if (isValid) {
                    try {
                        // Each reminder gets a fresh random id. dueAt is the ISO-8601 UTC form
                        // that Instant.toString produces.
                        JSONObject params = new JSONObject().put("id", UUID.randomUUID().toString()).put("title", titleInput.getText().toString().trim()).put("recipientId", edit.get(index)).put("dueAt", result[0].toInstant().toString());
                        dialog.load("create", params);
                    }
                    catch (Exception unused) {
                        // The catch also covers dialog.load, so a failure there shows this text as
                        // well.
                        text.setText("Could not prepare the reminder.");
                    }
                    break;
                }
                // Reached only when validation fails.
                text.setText("Choose a member, title and future time.");
                break;
            }
            // Empties the shared one-element text holder and runs the updater. It then shows the
            // status text through the input operator and starts the "draft" generation with list
            // as its helper.
            case 1: {
                ((String[]) primary)[0] = "";
                ((ContactListUpdater) secondary).run();
                ((TextView) this.view).setText((CharSequence) ((UnaryOperator) input).apply("Preparing a draft…"));
                ((SummaryLookupRunner) extra).startGeneration((TaskHelper) list, "draft");
                break;
            }
            case 2: {
                MainActivity activity1 = (MainActivity) primary;
                // This only asks for confirmation. The clear itself runs in DialogClickDispatcher
                // mode 1 when Clear is tapped.
                new AlertDialog.Builder(activity1).setTitle(activity1.localize("Clear translator history?")).setMessage(activity1.localize("This removes saved subtitles from this phone.")).setNegativeButton(activity1.localize("Cancel"), null).setPositiveButton(
                                                            activity1.localize("Clear"),
                                                            new DialogClickDispatcher(activity1, this.view, secondary, this.input, extra, list, 1)
                                                        ).show();
                break;
            }
            case 3: {
                MainActivity activity2 = (MainActivity) primary;
                // A one-element array, so the listening flag is shared with the code that created
                // this listener.
                boolean[] listening = (boolean[]) secondary;
                // When already listening, all calls on callService are cancelled and the mic
                // button, label and spinner go back to their paused state.
                if (listening[0]) {
                    activity2.callService.cancelAll();
                    listening[0] = false;
                    ((TextView) this.view).setText((CharSequence) "Paused");
                    ((TextView) this.view).setTextColor(activity2.mutedColor);
                    ((ImageButton) input).setImageResource(R.drawable.ic_dw_mic);
                    ((ImageButton) input).setContentDescription((CharSequence) "Start listening");
                    ((LoadingSpinnerView) extra).setActive(false);
                    break;
                }
                // A result of 0 is PERMISSION_GRANTED. Without the permission, the start task is
                // stored on the activity rather than run, and the request uses code 4118.
                if (activity2.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    activity2.colorScheme = (DeferredUiTask) list;
                    activity2.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 4118);
                    break;
                }
                ((DeferredUiTask) list).run();
                break;
            }
            case 4: {
                MainActivity activity3 = (MainActivity) primary;
                BackendClient countryFields = (BackendClient) secondary;
                String nameText = ((EditText) input).getText().toString();
                // countryFields carries the country Spinner in secondary and the phone EditText in
                // tertiary.
                int index1 = ((Spinner) countryFields.secondary).getSelectedItemPosition();
                List result1 = PhoneRegions.regions;
                // An out-of-range position, such as -1 when nothing is selected, falls back to the
                // first region.
                Country selected = index1 >= 0 && index1 < result1.size() ? (Country) result1.get(index1) : (Country) result1.get(0);
                String value2 = PhoneRegions.formatNumber(selected.code, ((EditText) countryFields.tertiary).getText().toString());
                String value3 = ((EditText) extra).getText().toString();
                String language = activity3.session.getTranslationLanguage();
                String bio = ((EditText) this.view).getText().toString();
                Session session = activity3.account;
                // Both visibility flags come from the current account, not from the form.
                boolean phoneVisible = session.discoverable;
                boolean areaVisible = session.contactMatchable;
                // The signed-in check comes before any field validation.
                if (!session.signedIn) {
                    Toast.makeText(activity3, (CharSequence) "Sign in to update your profile.", (int) 1).show();
                    break;
                }
                // national is the value that gets saved. e164 normalizes it once more only for the
                // format check below.
                String national = AccountStore.normalizePhone(value2);
                String e164 = AccountStore.normalizePhone(national);
                // Accepts "+" and then 8 to 15 digits with no leading zero, for example
                // "+12025550123". An empty number passes only when the account is not matchable by
                // contacts, which need its phone.
                if (!e164.matches("\\+[1-9][0-9]{7,14}") && (activity3.account.contactMatchable || !national.isEmpty())) {
                    Toast.makeText(activity3, (CharSequence) "Check the selected country and phone number.", (int) 1).show();
                    break;
                }
                // A blank name keeps the account's current display name.
                String name = nameText == null || nameText.trim().isEmpty() ? activity3.account.displayName : nameText.trim();
                // validateNickname returns an error message, which is empty when the nickname is
                // acceptable. Any message is shown, and the save stops.
                String handle = CommunicatorUtils.validateNickname(value3);
                if (!handle.isEmpty()) {
                    StringFormatter.showMessage(activity3, handle, activity3, 1);
                    break;
                }
                String nickname = CommunicatorUtils.normalizeHandle(value3);
                String translationLanguage = TranslationEngine.canonicalLanguage(language);
                String info = bio == null ? "" : bio.trim();
                // The limit applies to the trimmed text: 81 characters is rejected and 80 is
                // allowed.
                if (info.length() > 80) {
                    StringFormatter.showMessage(activity3, "Keep the area within 80 characters.", activity3, 1);
                    break;
                }
                Button saveButton = (Button) list;
                // The button is disabled before the thread starts and is passed to
                // ProfileSaveRunnable.
                saveButton.setEnabled(false);
                ProfileSaveRunnable saveProfileTask = new ProfileSaveRunnable(activity3, name, national, translationLanguage, nickname, info, phoneVisible, areaVisible, saveButton);
                new Thread((Runnable) saveProfileTask, "dw-profile-save").start();
                break;
            }
            case 5: {
                MainActivity activity4 = (MainActivity) primary;
                // Passes every stored slot through to MainActivity.submitForm.
                activity4.submitForm((String) secondary, (ArrayList) list, (AlertDialog) input, (String) extra, (ChatKey) this.view);
                break;
            }
            case 6: {
                MainActivity activity5 = (MainActivity) primary;
                String name1 = StringFormatter.textOf((EditText) input);
                ArrayList participants = MainActivity.selectedMembers((ArrayList) list);
                // Checks run in order: an empty name gets an inline field error, then an empty
                // member selection gets a message. Only when both pass does creation start.
                if (name1.isEmpty()) {
                    ((EditText) input).setError((CharSequence) activity5.localize("Enter a group name"));
                } else if (participants.isEmpty()) {
                    StringFormatter.showMessage(activity5, "Select at least one member.", activity5, 0);
                } else {
                    ((Button) secondary).setEnabled(false);
                    ((Button) secondary).setAlpha(0.65f);
                    ((Button) secondary).setText((CharSequence) activity5.localize("Creating..."));
                    // The button is disabled, dimmed to 65% alpha and relabelled before the
                    // background task starts.
                    ActivityTask createTask = new ActivityTask(activity5, (byte[][]) extra, (Button) secondary, name1, participants, (AlertDialog) this.view, 12);
                    new Thread((Runnable) createTask, "dw-create-group").start();
                }
                break;
            }
            case 7: {
                MainActivity activity6 = (MainActivity) primary;
                EditText questionInput = (EditText) input;
                ChoiceListLayout options = (ChoiceListLayout) secondary;
                ContactListUpdater beforeSubmit = (ContactListUpdater) extra;
                FormState draft = (FormState) this.view;
                AlertDialog dialog2 = (AlertDialog) list;
                String text3 = StringFormatter.textOf(questionInput);
                // The question must be 1 to 120 characters; 121 is rejected.
                if (text3.isEmpty() || text3.length() > 120) {
                    activity6.showFieldError(questionInput, text3.isEmpty() ? "Enter the poll question." : "Keep the question under 120 characters.");
                    break;
                }
                // An empty result from validateChoices lets the poll through, with beforeSubmit
                // run before submitPoll. Any other result stops here without further messages.
                if (options.validateChoices().isEmpty()) {
                    beforeSubmit.run();
                    activity6.submitPoll(draft, dialog2);
                }
                break;
            }
            case 8: {
                MainActivity activity7 = (MainActivity) primary;
                boolean[] context4 = (boolean[]) secondary;
                String checked2 = (String) input;
                String fallback = (String) extra;
                String message = (String) this.view;
                Dialog dialog3 = (AlertDialog) list;
                ArrayList<Conversation2> chatCount = new ArrayList<Conversation2>();
                // context4 is a checked-state array parallel to activity7.groups: index i selects
                // groups.get(i). The array therefore must not be longer than groups.
                for (int index3 = 0; index3 < context4.length; ++index3) {
                    if (context4[index3]) {
                        chatCount.add((Conversation2) activity7.groups.get(index3));
                    }
                }
                if (chatCount.isEmpty()) {
                    Toast.makeText(activity7, (CharSequence) "Choose at least one chat.", (int) 0).show();
                } else {
                    for (Conversation2 conversation : chatCount) {
                        // Null conversations are skipped, and all conversations are skipped when
                        // there is no account.
                        if (conversation == null || activity7.account == null) continue;
                        // The id is "miniapp-", the current milliseconds, "-", and the absolute
                        // hash of the conversation id.
                        String id = "miniapp-" + System.currentTimeMillis() + "-" + Math.abs(conversation.id.hashCode());
                        String senderName = activity7.account.displayName;
                        String targetLanguage = activity7.getLanguageCode();
                        String time = AccountStore.currentTimeLabel();
                        ChatMessage answer = new ChatMessage(id, senderName, message, "English", targetLanguage, "", time, true, true);
                        String slug = activity7.account.email;
                        answer.senderEmail = slug;
                        String caption = activity7.account.avatarUrl;
                        answer.footer = caption;
                        String appSlug = MainActivity.normalizeSlug(checked2);
                        if (!appSlug.isEmpty()) {
                            answer.status = "application/x-eagle-miniapp";
                            answer.statusDetail = "eagle://miniapp/" + Uri.encode((String) appSlug);
                            answer.channel = MainActivity.displayNameOrText(appSlug, fallback);
                        }
                        ChatUtils.fillMessageDefaults(answer);
                        // Each chat gets the message, a new preview, the current ISO timestamp and
                        // an unread count of 0. The cache is written once per chat, inside the
                        // loop.
                        conversation.messages.add(answer);
                        conversation.preview = message;
                        Instant timestamp = Instant.now();
                        conversation.lastActivityAt = timestamp.toString();
                        conversation.unreadCount = 0;
                        activity7.chatStore.updateConversationCache(activity7.groups);
                        activity7.applyChange(conversation, answer);
                    }
                    // The dialog closes only when at least one chat was chosen.
                    dialog3.dismiss();
                    activity7.refreshChatList(0);
                    // For example, one chat gives "Shared to 1 chat." and three give "Shared to 3
                    // chats."
                    StringBuilder text5 = new StringBuilder().append("Shared to ").append(chatCount.size());
                    String suffix = chatCount.size() == 1 ? " chat." : " chats.";
                    Toast.makeText(activity7, (CharSequence) text5.append(suffix).toString(), (int) 0).show();
                }
                break;
            }
            case 9: {
                MainActivity activity9 = (MainActivity) primary;
                String conversationKey = (String) secondary;
                AlertDialog old = (AlertDialog) extra;
                EditText key = (EditText) input;
                TextPair answer2 = (TextPair) this.view;
                EditText tip = (EditText) list;
                // If the active conversation changed after the dialog opened, the dialog closes
                // and nothing is saved.
                String current = activity9.computeConversationKey();
                if (!conversationKey.equals(current)) {
                    old.dismiss();
                    break;
                }
                String reply = key.getText().toString();
                LocalChatStore replyStore = activity9.getToolbarController();
                // A null pair or an empty first value means a new reply, which gets a fresh UUID
                // below.
                String replyId = answer2 == null ? "" : answer2.first;
                boolean saved = false;
                // Locking replyStore keeps this read, remove, append and write on the replies
                // array from interleaving with other code that locks the same store.
                synchronized (replyStore) {
                    // A reply is saved only if it is non-blank, at most 4000 characters, passes
                    // isSafeText, and has a non-empty conversation key.
                    if (reply != null && !reply.trim().isEmpty() && reply.length() <= 4000 && LocalChatStore.isSafeText(reply) && !conversationKey.isEmpty()) {
                        JSONArray replies = replyStore.getAccountArray(conversationKey, "replies");
                        if ((replyId == null ? "" : replyId).isEmpty()) {
                            replyId = UUID.randomUUID().toString();
                        }
                        if (LocalChatStore.isValidKey(replyId)) {
                            // The entry with the same id is removed first, so an edited reply is
                            // replaced and moved to the end. This also lets an edit through at 50
                            // replies, because removing it leaves 49, while a new 51st reply is
                            // refused.
                            JSONArray updated = LocalChatStore.withoutChat("id", replyId, replies);
                            // At most 50 quick replies are kept per conversation.
                            if (updated.length() < 50) {
                                JSONObject entry = new JSONObject();
                                LocalChatStore.putOrThrow(entry, "id", replyId);
                                LocalChatStore.putOrThrow(entry, "text", reply.trim());
                                updated.put(entry);
                                replyStore.saveAccountArray(conversationKey, "replies", updated);
                                saved = true;
                            }
                        }
                    }
                }
                if (saved) {
                    old.dismiss();
                    activity9.showQuickRepliesDialog(tip);
                } else {
                    // The message is chosen in order: blank text first, then unsafe text, and
                    // every other failure shows the limit message.
                    key.setError((CharSequence) activity9.localize(reply.trim().isEmpty() ? "Enter reply text" : (!LocalChatStore.isSafeText(reply) ? "Remove temporary signed links before saving" : "Quick reply limit reached (50)")));
                }
                break;
            }
            default: {
                // Handles action 10 and any code without a case.
                LinearLayout rowsContainer = (LinearLayout) primary;
                ArrayList rows = (ArrayList) list;
                Activity activity = (Activity) secondary;
                Function transform = (Function) input;
                ArrayList options = (ArrayList) extra;
                LinearLayout optionsContainer = (LinearLayout) this.view;
                // Copies each row's current editor text into its title before the editors are
                // rebuilt from rows.
                for (DraftState row : (ArrayList<DraftState>) rows) {
                    EditText nameInput = row.inputField;
                    if (nameInput != null) {
                        row.title = ChatUtils.textOf(nameInput);
                    }
                }
                // The new row gets a "dept-" plus UUID id and empty text.
                rows.add(new DraftState("dept-" + UUID.randomUUID(), "", ""));
                // Both containers are rebuilt from the same rows, options and transform.
                ChatUtils.populateDepartmentEditors(activity, rowsContainer, rows, options, transform);
                ChatUtils.populateDepartmentRows(activity, optionsContainer, options, rows, transform);
            }
        }
    }
}
