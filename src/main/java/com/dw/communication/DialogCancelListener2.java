package com.dw.communication;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Phase 0 marks the prompt seen and then runs the optional follow-up. Any other phase marks the
 * broadcast read as "dismissed".
 */
public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    public final int phase;
    public final Activity activity;
    public final Object extra;

    public DialogCancelListener2(int phase, Activity activity, Object extra) {
        this.phase = phase;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.phase) {
            case 0:
                Runnable runnable = (Runnable) this.extra;
                // Marked seen before the follow-up, so cancelling still counts. A null runnable is
                // allowed.
                AppPrefs.markPromptSeen(this.activity);
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.activity;
                LaunchRequest request = (LaunchRequest) this.extra;
                boolean unused = MainActivity.previewsPaused;
                mainActivity.markBroadcastRead(request, "dismissed");
                return;
        }
    }
}
