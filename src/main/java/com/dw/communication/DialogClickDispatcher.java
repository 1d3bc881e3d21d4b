/*
 * Handles a dialog choice on the main screen with one of four actions chosen by mode. Each
 * constructor fills five generic slots, and each branch casts them back to its own types. Mode 0
 * opens a chosen form template, loading it on a background thread when its images were left out.
 * Mode 1 clears stored entries and resets the speech and translation panel, and mode 2 saves a
 * chat's translation choices and reloads. Any other mode opens a group or topic dialog for the
 * picked conversation. The six-argument constructor always builds that last mode, capturing the
 * session, key and chat so the click can check they are still current.
 */
package com.dw.communication;

import app.remote.BackendClient;
import app.async.CallTask;

import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringFormatter;

public final
class DialogClickDispatcher implements DialogInterface.OnClickListener
{
    /**
     * Selects the branch in onClick. Modes 0, 1 and 2 have their own cases, and any other value
     * falls to the default branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final Object chatThread;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Fixes mode at 3, so clicks go to the default branch, which compares the stored session, key
     * and chat with the activity's live ones.
     */
    public DialogClickDispatcher(MainActivity activity, Session thread, String key, Conversation2 currentChat, Conversation2 item, ArrayList conversations)
    {
        this.mode = 3;
        this.activity = activity;
        this.chatThread = thread;
        this.first = key;
        this.second = currentChat;
        this.third = item;
        this.fourth = conversations;
    }

    /**
     * Note the parameter order: chatThread is taken fifth, after third, so callers must pass that
     * slot's value in that position.
     */
    public DialogClickDispatcher(MainActivity activity, Object first, Object second, Object third, Object chatThread, Object fourth, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.chatThread = chatThread;
        this.fourth = fourth;
    }

    public final void onClick(DialogInterface di, int which)
    {
        switch (mode) {
            case 0: {
                final MainActivity c = activity;
                final MainActivityCondition condition = (MainActivityCondition) first;
                final CallTask results = (CallTask) second;
                final BackendClient accountStore = (BackendClient) third;
                final Session thread = (Session) chatThread;
                final FormState currentForm = (FormState) fourth;
                boolean runtimeFlag = MainActivity.previewsPaused;
                // The condition is checked at click time, so if it has turned false since the
                // dialog opened, the click does nothing.
                if (condition.getAsBoolean()) {
                    JSONArray items = (JSONArray) results.payload;
                    // optJSONObject returns null when which is out of range or the entry is not an
                    // object. That case falls through to showing the current form unchanged.
                    JSONObject selectedForm = items.optJSONObject(which);
                    if ((selectedForm != null) && selectedForm.optBoolean("imagesOmitted")) {
                        StringFormatter.toast(c, "Loading form...", c, 0);
                        // The id falls back from formId to objectId to id. Each optString yields
                        // its default when its key is absent.
                        String formId = selectedForm.optString("formId", selectedForm.optString("objectId", selectedForm.optString("id")));
                        // The template is fetched off the main thread. ActivityTask mode 8
                        // receives the client, id, session, condition and current form.
                        new Thread(new ActivityTask(c, accountStore, formId, thread, condition, currentForm, 8), "eagle-complete-template").start();
                    } else {
                        if (selectedForm != null) {
                            // The selected JSON is parsed into a new form and passed to
                            // copySettings together with the current form. Only then does the
                            // builder open on the new form.
                            FormState loaded = MainActivity.parseForm(selectedForm);
                            MainActivity.copySettings(loaded, currentForm);
                            c.showFormBuilder(loaded);
                        } else {
                            c.showFormBuilder(currentForm);
                        }
                    }
                }
                return;
            }
            case 1: {
                MainActivity c = activity;
                TextView speechText = (TextView) first;
                TextView translationText = (TextView) second;
                String[] lastText = (String[]) third;
                ImageButton speakButton = (ImageButton) chatThread;
                LinearLayout controls = (LinearLayout) fourth;
                EngineHealthStore keyValueStore = c.mediaPlayerHolder;
                if (keyValueStore != null) {
                    // Locks on the store so this removal does not interleave with other code
                    // synchronized on it. apply writes the change asynchronously.
                    synchronized (keyValueStore) {
                        keyValueStore.prefs.edit().remove("entries_v1").apply();
                    }
                }
                speechText.setText(c.localize("Speech will appear here"));
                translationText.setText(c.localize("Translation will appear here"));
                // lastText is a one-slot array shared with other code. Clearing it makes the next
                // text compare as new.
                lastText[0] = "";
                MainActivity.setEnabledDimmed(speakButton, false);
                c.styleTranslationBadge(translationText, c.session.getTranslationLanguage());
                c.showLiveEmpty(controls);
                return;
            }
            case 2: {
                MainActivity c = activity;
                Conversation2 selectedChat = (Conversation2) first;
                Spinner firstSpinner = (Spinner) second;
                Spinner secondSpinner = (Spinner) third;
                Switch toggle = (Switch) chatThread;
                Callback2 reload = (Callback2) fourth;
                // Spinner selections are stored as their String.valueOf text, so a null selection
                // is saved as the text "null".
                c.session.saveChatTranslation(selectedChat.id, String.valueOf(firstSpinner.getSelectedItem()), String.valueOf(secondSpinner.getSelectedItem()), toggle.isChecked());
                // Reload runs only after the save call returns.
                reload.run();
                return;
            }
            default: {
                MainActivity c = activity;
                Session confThread = (Session) chatThread;
                String key = (String) first;
                Conversation2 currentChat = (Conversation2) second;
                Conversation2 item = (Conversation2) third;
                ArrayList conversations = (ArrayList) fourth;
                // The click is ignored unless the activity still has the same session object, the
                // same conversation key and the same chat object as when the dialog was built.
                // Without this check, a stale dialog would act on a different chat.
                if ((c.activeSession == confThread) && key.equals(c.computeConversationKey()) && (c.currentChat == currentChat)) {
                    // which indexes the conversations list directly, so the list must be in the
                    // same order as the dialog's items.
                    ChatMessage ce = (ChatMessage) conversations.get(which);
                    c.showGroupOrTopicDialog(item, ce);
                }
                return;
            }
        }
    }
}
