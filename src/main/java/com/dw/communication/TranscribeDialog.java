package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog that transcribes one voice note on this phone and can pass the transcript on to
 * translation. Positive is Transcribe, neutral is Translate and negative closes it (Cancel while a
 * job runs). Only one is open at a time: {@link #current}. It closes itself once its activity is
 * destroyed, a call starts, or the session it was opened for is no longer the current one.
 */
public final class TranscribeDialog {
    /** The open dialog, or null. */
    public static TranscribeDialog current;

    public final MainActivity activity;
    /** Finds and decodes the note's audio for the transcription job. */
    public final ActivityCallbacks transcriber;
    /** True while the session, backend and chat the dialog was opened for are still current. */
    public final StateMatchCondition active;
    /** Sends the transcript to translation. */
    public final BoundTaskCallback downloader;
    public final StringTranslateFunction host;
    /** Stores a finished transcript or translation for the message. */
    public final TranscribeCallback callback;
    /** Text of the cached transcript, "" when there is none. */
    public final String cachedText;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AlertDialog dialog;
    public final TextView transcriptView;
    public final TextView detailView;
    public final TextView statusText;
    public final ProgressBar progressBar;
    /** Polls every 500 ms while the dialog is open. */
    public final Runnable tick;
    /** Closes the dialog when a call starts. */
    public final Runnable callListener;
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public String transcriptText;
    public boolean needsDownload;
    /** Cleared whenever a job reports back; nothing is kept between jobs. */
    public Object lastResult;
    /** The running transcription job, or null. */
    public ConnectionState activeTask;
    public AlertDialog warningDialog;
    /** Set once the dialog is dismissed; a job checks it through FlagSupplier. */
    public boolean cancelled;

    public TranscribeDialog(MainActivity activity, ActivityCallbacks transcriber, StateMatchCondition active,
            BoundTaskCallback downloader, StringTranslateFunction host, CachedTranscript cached,
            TranscribeCallback callback, Runnable regenerate) {
        this.activity = activity;
        this.transcriber = transcriber;
        this.active = active;
        this.downloader = downloader;
        this.host = host;
        this.callback = callback;
        this.cachedText = cached == null || cached.text == null ? "" : cached.text;
        this.transcriptText = cachedText;
        this.needsDownload = !VoiceModelManager.isModelInstalled(activity);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = UiStyles.dp(activity, 18);
        layout.setPadding(padding, UiStyles.dp(activity, 4), padding, 0);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar, new LinearLayout.LayoutParams(-1, -2));
        statusText = UiStyles.createLabel(activity, "", 13, UiStyles.mutedTextColor, 0);
        statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        layout.addView(statusText, new LinearLayout.LayoutParams(-1, -2));
        transcriptView = UiStyles.createLabel(activity, cachedText, 16, UiStyles.textColor, 0);
        transcriptView.setTextIsSelectable(true);
        transcriptView.setMaxLines(12);
        transcriptView.setMovementMethod(new ScrollingMovementMethod());
        transcriptView.setPadding(0, UiStyles.dp(activity, 10), 0, UiStyles.dp(activity, 6));
        layout.addView(transcriptView, new LinearLayout.LayoutParams(-1, -2));
        detailView = UiStyles.createLabel(activity, "", 14, UiStyles.accentColor, 0);
        detailView.setTextIsSelectable(true);
        layout.addView(detailView, new LinearLayout.LayoutParams(-1, -2));
        statusText.setText(host.activity.localize(cachedText.isEmpty()
                ? needsDownload ? "The speech model downloads on first use." : "Transcribed on this phone."
                : "Saved transcript. Transcribe again to refresh it."));
        if (regenerate != null && !cachedText.isEmpty()) {
            TextView again = UiStyles.createLabel(activity, host.activity.localize("Remove saved transcript"),
                    14, UiStyles.accentColor, 0);
            again.setPadding(0, UiStyles.dp(activity, 8), 0, UiStyles.dp(activity, 8));
            again.setOnClickListener(new ActionClickListener4(this, regenerate, 17));
            layout.addView(again, new LinearLayout.LayoutParams(-1, -2));
        }

        // Buttons get their listeners after show(), so a click never closes the dialog by itself.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(host.activity.localize("Transcribe voice note"))
                .setView(layout)
                .setPositiveButton(host.activity.localize("Transcribe"), null)
                .setNeutralButton(host.activity.localize("Translate"), null)
                .setNegativeButton(host.activity.localize("Close"), null)
                .create();
        dialog.setOnDismissListener(d -> release());
        tick = new DismissOrPollTask(this, 1);
        callListener = new DismissOrPollTask(this, 0);
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == TranscribeDialog.this.activity) dialog.dismiss();
            }
            @Override public void onActivityCreated(Activity a, Bundle state) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
        };
    }

    /** Closes the open dialog, if any. */
    public static void dismissActive() {
        TranscribeDialog open = current;
        if (open != null) open.dialog.dismiss();
    }

    public final boolean isActive() {
        return !cancelled && active.getAsBoolean() && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Called by the tick. Closes a dialog whose session is gone and notices a job that ended
     * without reporting back. False once the dialog is closed, which stops the polling.
     */
    public final boolean refreshBusyState() {
        if (cancelled) return false;
        if (!isActive()) {
            dialog.dismiss();
            return false;
        }
        if (activeTask != null && VoiceModelManager.cachedModel.get() != activeTask) {
            activeTask = null;
            refreshButtons();
        }
        return true;
    }

    /** Matches the buttons and progress bar to whether a job is running. */
    public final void refreshButtons() {
        if (activeTask != null && VoiceModelManager.cachedModel.get() != activeTask) activeTask = null;
        boolean busy = activeTask != null;
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) == null) return;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!busy && isActive());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(host.activity.localize(
                transcriptText.isEmpty() ? "Transcribe" : "Transcribe again"));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(!busy && !transcriptText.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(host.activity.localize(busy ? "Cancel" : "Close"));
    }

    /** Runs once, on dismiss: the job sees the cancel, and every registration is undone. */
    public final void release() {
        cancelled = true;
        handler.removeCallbacks(tick);
        if (warningDialog != null) warningDialog.dismiss();
        CallLifecycleTracker.listeners.remove(callListener);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        if (current == this) current = null;
    }
}
