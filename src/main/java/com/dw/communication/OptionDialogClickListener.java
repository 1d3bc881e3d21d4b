/*
 * Routes a dialog button click to the screen it was built for; three branches first check that
 * their target is still alive. The approval branch resets the draft revision from the stored
 * record and rerenders. The conversation branch drops the pending request and reloads. The update
 * branch marks its state ready. The people branch turns the chosen item into an invite lifetime.
 * The transcript branch disables the dialog buttons and starts a translation whose result returns
 * through UiThreadNotifier.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONObject;

import app.workflow.WorkflowClient;

/**
 * Shared dialog click listener. kind selects the target type: 0 ApprovalDialog, 1 ConversationPanel, 2
 * UpdatePrompter, 3 PeopleSearchDialog, any other TranscribeDialog. A target of the wrong class throws
 * ClassCastException.
 */
public final class OptionDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public OptionDialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object object = this.target;
        switch (this.kind) {
            case 0:
                ApprovalDialog screen = (ApprovalDialog) object;
                // Acts only when the dialog can show and its session is not active; otherwise the
                // click does nothing.
                if (screen.canShow() && !screen.session.isActive()) {
                    WorkflowClient workflow = screen.workflowDraft;
                    JSONObject record = (JSONObject) screen.workflowRecord.callback;
                    // The draft's revision is copied from the saved record, or set to 0 when there
                    // is none, before requestChanged is cleared and the view redrawn.
                    workflow.revision = record == null ? 0 : record.optInt("revision");
                    screen.requestChanged = false;
                    screen.render();
                    return;
                }
                return;
            case 1:
                ConversationPanel controller = (ConversationPanel) object;
                controller.pendingRequest = null;
                controller.loadList(false);
                return;
            case 2:
                ((UpdatePrompter) object).state.ready = true;
                return;
            case 3:
                PeopleSearchDialog contactScreen = (PeopleSearchDialog) object;
                if (contactScreen.isAlive()) {
                    String conversationId = contactScreen.conversationId;
                    long now = System.currentTimeMillis();
                    // The clicked item index picks the invite lifetime in days: item 0 gives 1,
                    // item 1 gives 7 and item 2 gives 28.
                    int[] options = new int[]{1, 7, 28};
                    int days = options[which];
                    // The invite records the click time, the chosen days and the conversation id,
                    // and createInvite works from it.
                    contactScreen.invite = new ContactInfo(now, days, conversationId);
                    contactScreen.createInvite();
                    return;
                }
                return;
            default:
                TranscribeDialog transcribeDialog = (TranscribeDialog) object;
                StringTranslateFunction host = transcribeDialog.host;
                TextView textView = transcribeDialog.detailView;
                AlertDialog result = transcribeDialog.dialog;
                if (transcribeDialog.isActive()) {
                    String translationSource = transcribeDialog.transcriptText;
                    // The neutral (-3) and positive (-1) buttons are disabled while the
                    // translation starts; only the failure path below re-enables them.
                    result.getButton(-3).setEnabled(false);
                    result.getButton(-1).setEnabled(false);
                    textView.setText(host.activity.localize("Translating..."));
                    try {
                        // downloader bundles the activity, the activity check and the target
                        // language, which are unpacked here to start the request.
                        BoundTaskCallback request = transcribeDialog.downloader;
                        UiThreadNotifier onTranslated = new UiThreadNotifier(transcribeDialog, translationSource);
                        MainActivity activity = (MainActivity) request.owner;
                        ActiveCheck active = (ActiveCheck) request.callback;
                        String target = (String) request.arg;
                        boolean unused = MainActivity.previewsPaused;
                        // The translation starts only while the activity check passes, and the
                        // source language is given as Auto.
                        if (active.getAsBoolean()) {
                            // The result goes to onTranslated, wrapped in a new BoundTaskCallback
                            // that keeps the same activity check.
                            activity.translationManager.translateText(translationSource, "Auto", target, "", true, new BoundTaskCallback(activity, active, onTranslated));
                            return;
                        }
                        return;
                    } catch (RuntimeException exception) {
                        textView.setText(host.activity.localize("Translation unavailable."));
                        result.getButton(-3).setEnabled(true);
                        result.getButton(-1).setEnabled(true);
                        return;
                    }
                }
                return;
        }
    }
}
