/*
 * Runs one of four deferred UI jobs; each constructor fixes mode and stores its arguments in the
 * shared fields, and run() casts them back from the same slots. Mode 0 refreshes a user list, by a
 * background admin search or by local filtering. Mode 1 resets the translation panel and starts a
 * speech session for the chosen languages. Mode 2 copies edited question fields into a draft and
 * records it in a FormState. Mode 3 builds a form submission and hands the resulting CallTask to
 * DeferredUiTask2 on the UI thread.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.async.CallTask;
import app.bridge.DialogHelper;
import chat.ChatKey;
import app.remote.BackendClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeferredUiTask implements Runnable {
    /**
     * Field names do not describe their contents: each mode stores different objects in them, as
     * its constructor shows, and run() must read them back with matching casts.
     */
    public final Object action;
    public final KeyEvent.Callback control;
    public final Object counter;
    public final Object data;
    public final Object ids;
    public final Object input;
    public final Object items;
    public final Object label;
    public final int mode;
    public final Object option;
    public final Object owner;
    public final Object view;

    /**
     * Mode 0: counter holds a shared counter bumped before each remote search, and ids[0] is read
     * and passed on to UserSearchTask.
     */
    public DeferredUiTask(MainActivity mainActivity, LinearLayout linearLayout, ArrayList arrayList, EditText editText, TextView textView, Button button, Button button2, int[] iArr, int[] iArr2, ImageButton imageButton, String[] strArr) {
        this.mode = 0;
        this.owner = mainActivity;
        this.view = linearLayout;
        this.items = arrayList;
        this.input = editText;
        this.label = textView;
        this.action = button;
        this.option = button2;
        this.counter = iArr;
        this.ids = iArr2;
        this.control = imageButton;
        this.data = strArr;
    }

    /**
     * Mode 1: view holds the listening flag array and items the status TextView, so slot names
     * differ from what they carry.
     */
    public DeferredUiTask(MainActivity mainActivity, TextView textView, boolean[] zArr, TextView textView2, ImageButton imageButton, LoadingSpinnerView loadingSpinnerView, Spinner spinner, Spinner spinner2, boolean[] zArr2, boolean[] zArr3, Speech speech) {
        this.mode = 1;
        this.owner = mainActivity;
        this.label = textView;
        this.view = zArr;
        this.items = textView2;
        this.control = imageButton;
        this.input = loadingSpinnerView;
        this.action = spinner;
        this.option = spinner2;
        this.counter = zArr2;
        this.ids = zArr3;
        this.data = speech;
    }

    /**
     * Mode 2: the MainActivity argument is not stored; owner is the draft being edited and ids is
     * the key it is filed under in FormState.
     */
    public DeferredUiTask(MainActivity mainActivity, QuestionDraft questionDraft, EditText editText, String[] strArr, Spinner spinner, CheckBox checkBox, ChoiceListLayout choiceListLayout, EditText editText2, QuestionExtrasView questionExtrasView, FormState formState, QuestionDraft questionDraft2, EditText editText3) {
        this.mode = 2;
        this.owner = questionDraft;
        this.input = editText;
        this.data = strArr;
        this.view = spinner;
        this.items = checkBox;
        this.label = choiceListLayout;
        this.action = editText2;
        this.option = questionExtrasView;
        this.counter = formState;
        this.ids = questionDraft2;
        this.control = editText3;
    }

    /**
     * Mode 3: captures everything the submission and its follow-up DeferredUiTask2 need.
     */
    public DeferredUiTask(MainActivity mainActivity, ChatKey chatKey, String str, FormEvidenceAttacher formEvidenceAttacher, BackendClient backendClient, JSONArray jSONArray, String str2, Session session, AlertDialog alertDialog, ArrayList arrayList, String str3) {
        this.mode = 3;
        this.owner = mainActivity;
        this.view = chatKey;
        this.input = str;
        this.label = formEvidenceAttacher;
        this.action = backendClient;
        this.option = jSONArray;
        this.counter = str2;
        this.ids = session;
        this.control = alertDialog;
        this.items = arrayList;
        this.data = str3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                LinearLayout linearLayout = (LinearLayout) this.view;
                ArrayList arrayList = (ArrayList) this.items;
                EditText editText = (EditText) this.input;
                TextView textView = (TextView) this.label;
                Button button = (Button) this.action;
                Button button2 = (Button) this.option;
                int[] iArr = (int[]) this.counter;
                int[] iArr2 = (int[]) this.ids;
                ImageButton imageButton = (ImageButton) this.control;
                String[] strArr = (String[]) this.data;
                // Remote search runs only for a connected session whose active session is admin;
                // otherwise the list is shown locally by the typed text and both buttons are
                // disabled.
                if (mainActivity.session2.isConnected() && mainActivity.activeSession != null && mainActivity.activeSession.admin) {
                    // Bumps the shared counter before the worker starts; the task gets both the
                    // new value and the array itself.
                    int i = iArr[0] + 1;
                    iArr[0] = i;
                    // The query text and the ids value are read here, before the thread starts, so
                    // the worker receives plain values instead of reading the views.
                    String string = editText.getText().toString();
                    int i2 = iArr2[0];
                    imageButton.setEnabled(false);
                    textView.setText(mainActivity.localize("Loading..."));
                    new Thread(new UserSearchTask(mainActivity, string, strArr, i2, i, iArr, imageButton, textView, arrayList, linearLayout, button, button2), "eagle-admin-users-page").start();
                } else {
                    mainActivity.showUsers(linearLayout, arrayList, editText.getText().toString());
                    // The label shows arrayList's size after showUsers, e.g. a list of 12 gives 12
                    // followed by the localized word.
                    textView.setText(arrayList.size() + " " + mainActivity.localize("users"));
                    button.setEnabled(false);
                    button2.setEnabled(false);
                }
                break;
            case 1:
                MainActivity mainActivity2 = (MainActivity) this.owner;
                TextView textView2 = (TextView) this.label;
                boolean[] zArr = (boolean[]) this.view;
                TextView textView3 = (TextView) this.items;
                ImageButton imageButton2 = (ImageButton) this.control;
                LoadingSpinnerView loadingSpinnerView = (LoadingSpinnerView) this.input;
                Spinner spinner = (Spinner) this.action;
                Spinner spinner2 = (Spinner) this.option;
                boolean[] zArr2 = (boolean[]) this.counter;
                boolean[] zArr3 = (boolean[]) this.ids;
                Speech speech = (Speech) this.data;
                boolean z = MainActivity.previewsPaused;
                textView2.setText(mainActivity2.localize("Translation will appear here"));
                mainActivity2.styleTranslationBadge(textView2, mainActivity2.session.getTranslationLanguage());
                // Listening is marked active before the session starts, together with the pause
                // icon and spinner shown below.
                zArr[0] = true;
                textView3.setText("Starting microphone...");
                textView3.setTextColor(mainActivity2.accentColor2);
                imageButton2.setImageResource(R.drawable.ic_dw_pause);
                imageButton2.setContentDescription("Pause listening");
                loadingSpinnerView.setActive(true);
                // The first spinner supplies the target language and the second the source; the
                // pair is saved before the session starts.
                String targetLanguage = String.valueOf(spinner.getSelectedItem());
                mainActivity2.saveLanguagePair(String.valueOf(spinner2.getSelectedItem()), targetLanguage);
                // Voice output is requested only when zArr2[0] is set, api exists and it has a
                // voice for the target language; zArr3[0] is passed through unchanged.
                mainActivity2.callService.startSession(String.valueOf(spinner2.getSelectedItem()), targetLanguage, zArr2[0] && mainActivity2.api != null && mainActivity2.api.hasAnyVoice(targetLanguage), speech, zArr3[0]);
                break;
            case 2:
                QuestionDraft questionDraft = (QuestionDraft) this.owner;
                EditText editText2 = (EditText) this.input;
                String[] strArr2 = (String[]) this.data;
                Spinner spinner3 = (Spinner) this.view;
                CheckBox checkBox = (CheckBox) this.items;
                ChoiceListLayout choiceListLayout = (ChoiceListLayout) this.label;
                EditText editText3 = (EditText) this.action;
                QuestionExtrasView questionExtrasView = (QuestionExtrasView) this.option;
                FormState formState = (FormState) this.counter;
                QuestionDraft questionDraft2 = (QuestionDraft) this.ids;
                EditText editText4 = (EditText) this.control;
                boolean z2 = MainActivity.previewsPaused;
                // Copies the editor state into the draft; the type is looked up in strArr2 by
                // spinner position, so that array must follow the spinner's item order.
                questionDraft.text = DialogHelper.textOf(editText2);
                questionDraft.type = strArr2[spinner3.getSelectedItemPosition()];
                questionDraft.required = checkBox.isChecked();
                MainActivity.syncFieldIds(questionDraft, choiceListLayout.collectChoices());
                questionDraft.note = editText3.getText().toString().trim();
                // A failure while converting or rebuilding the choices is ignored, so the
                // FormState entries below are still written.
                try {
                    questionExtrasView.rebuildChoices(MainActivity.questionToJson(questionDraft));
                } catch (Exception unused) {
                }
                // Both maps are keyed by questionDraft2: one gets the edited draft, the other
                // editText4's text.
                formState.viewsByKey.put(questionDraft2, questionDraft);
                formState.listenersByKey.put(questionDraft2, editText4.getText().toString());
                break;
            default:
                final MainActivity mainActivity3 = (MainActivity) this.owner;
                final ChatKey chatKey = (ChatKey) this.view;
                final String str = (String) this.input;
                final FormEvidenceAttacher formEvidenceAttacher = (FormEvidenceAttacher) this.label;
                final BackendClient backendClient = (BackendClient) this.action;
                JSONArray jSONArray = (JSONArray) this.option;
                final String str2 = (String) this.counter;
                final Session session = (Session) this.ids;
                final AlertDialog alertDialog = (AlertDialog) this.control;
                final ArrayList arrayList2 = (ArrayList) this.items;
                final String str3 = (String) this.data;
                // Submits only when acceptsText approves the chat key and link and no evidence
                // upload is running or queued; a null attacher skips the upload check. Otherwise
                // run() does nothing.
                if (MainActivity.acceptsText(chatKey, str) && (formEvidenceAttacher == null || (!formEvidenceAttacher.uploading && formEvidenceAttacher.filesByTarget.isEmpty()))) {
                    JSONObject jSONObjectBuildFormJson = BackendClient.buildFormJson(str);
                    // A JSONException while adding answers or requestId is ignored and the body is
                    // sent as built so far.
                    try {
                        jSONObjectBuildFormJson.put("answers", jSONArray);
                        // Links accepted by isVpsFormLink carry requestId and go through
                        // callFormAction with the submit action; all others call the submitDWForm
                        // function.
                        if (CommunicatorUtils.isVpsFormLink(str)) {
                            jSONObjectBuildFormJson.put("requestId", str2);
                        }
                    } catch (JSONException unused2) {
                    }
                    final CallTask callTaskCallFormAction = CommunicatorUtils.isVpsFormLink(str) ? backendClient.callFormAction(session, "submit", jSONObjectBuildFormJson) : backendClient.callFunction(session, "submitDWForm", jSONObjectBuildFormJson, false);
                    // The CallTask is created on the thread running this task; DeferredUiTask2
                    // then receives it through runOnUiThread, so its work with the dialog and
                    // views happens on the UI thread.
                    mainActivity3.runOnUiThread(new DeferredUiTask2(mainActivity3, chatKey, str, session, backendClient, formEvidenceAttacher, alertDialog, callTaskCallFormAction, arrayList2, str3));
                    break;
                }
                break;
        }
    }
}
