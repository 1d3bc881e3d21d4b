/*
 * Click handler for the transcription dialog's two actions. Mode 0 asks for confirmation before
 * translating a finished transcript, warning that its text may reach the translation service. Any
 * other mode starts a new transcription: this needs an active dialog, no running task and no call
 * in progress, and the downloader runs on VoiceModelManager.executor only if it takes the shared
 * VoiceModelManager.cachedModel slot. If it cannot, the dialog shows a retry message.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import app.bridge.MultiHandler;
import app.bridge.TaskRunner;

public final class TranscribeClickListener implements View.OnClickListener {
    public final int mode;
    public final TranscribeDialog state;

    public TranscribeClickListener(TranscribeDialog transcribeDialog, int mode) {
        this.mode = mode;
        this.state = transcribeDialog;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        TranscribeDialog transcribeDialog = this.state;
        ConnectionState modelDownloader = null;
        switch (mode) {
            case 0: {
                StringTranslateFunction host = transcribeDialog.host;
                // Clicks are ignored unless the dialog is active, a transcript exists and nothing
                // is running.
                if (transcribeDialog.isActive() && !transcribeDialog.transcriptText.isEmpty() && transcribeDialog.activeTask == null) {
                    // The Cancel button has a null listener, so it only dismisses; Translate is
                    // handled by OptionDialogClickListener in mode 4.
                    transcribeDialog.warningDialog = new AlertDialog.Builder(transcribeDialog.activity).setTitle(host.activity.localize("Translate transcript?")).setMessage(host.activity.localize("Your selected translation service may receive the transcript text. The audio is not uploaded.")).setNegativeButton(host.activity.localize("Cancel"), null).setPositiveButton(host.activity.localize("Translate"), new OptionDialogClickListener(transcribeDialog, 4)).create();
                    transcribeDialog.warningDialog.show();
                    return;
                }
                return;
            }
            default: {
                ProgressBar progressBar = transcribeDialog.progressBar;
                Activity activity = transcribeDialog.activity;
                AlertDialog alertDialog = transcribeDialog.dialog;
                TextView textView = transcribeDialog.statusText;
                StringTranslateFunction host = transcribeDialog.host;
                if (transcribeDialog.isActive() && transcribeDialog.activeTask == null) {
                    // A pending call lock or an active call blocks the start, and only the status
                    // line changes.
                    if (CallLifecycleTracker.lock.hasPending() || AppUpdateManager.isCallActive(activity)) {
                        textView.setText(host.activity.localize("Finish your call before transcribing."));
                        return;
                    }
                    // The old transcript is cleared first, and BUTTON_NEUTRAL (-3) is disabled
                    // while there is no new text.
                    transcribeDialog.transcriptView.setText("");
                    transcribeDialog.detailView.setText("");
                    transcribeDialog.transcriptText = "";
                    alertDialog.getButton(-3).setEnabled(false);
                    FlagSupplier flagSupplier = new FlagSupplier(transcribeDialog, 2);
                    MultiHandler multiHandler = new MultiHandler(transcribeDialog, 11);
                    AtomicReference currentJob = VoiceModelManager.cachedModel;
                    // Only one transcription may run at a time
                    if (!CallLifecycleTracker.lock.hasPending()) {
                        ConnectionState downloader = new ConnectionState(activity.getApplicationContext(), transcribeDialog.needsDownload, transcribeDialog.transcriber, flagSupplier, multiHandler);
                        // The job runs only when replaceIfCurrent accepts the downloader into the
                        // shared slot with null as the expected value.
                        if (ChatUtils.replaceIfCurrent(currentJob, null, downloader)) {
                            VoiceModelManager.executor.execute(new TaskRunner(downloader, 19));
                            modelDownloader = downloader;
                        }
                    }
                    transcribeDialog.activeTask = modelDownloader;
                    // A null task means either the call lock was taken after the earlier check or
                    // the slot was already held.
                    if (transcribeDialog.activeTask == null) {
                        textView.setText(host.activity.localize("Another transcription is still finishing. Try again shortly."));
                        return;
                    }
                    // Visibility 0 is View.VISIBLE. BUTTON_POSITIVE (-1) is then disabled so the
                    // start cannot be pressed twice, and BUTTON_NEGATIVE (-2) is relabelled
                    // Cancel.
                    progressBar.setVisibility(0);
                    progressBar.setIndeterminate(true);
                    alertDialog.getButton(-1).setEnabled(false);
                    alertDialog.getButton(-2).setText(host.activity.localize("Cancel"));
                    textView.setText(host.activity.localize("Starting transcription. Cancellation may wait for the current recognition step."));
                    return;
                }
                return;
            }
        }
    }
}
