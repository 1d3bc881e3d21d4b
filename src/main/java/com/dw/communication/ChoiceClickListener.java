/*
 * Handles a dialog choice in one of two ways, chosen by mode. Mode 0 maps the tapped index to a
 * bubble motion key, stores the resolved value in the appearance preferences and runs the optional
 * onDone callback. Any other mode ignores which and turns on translation over mobile data. It then
 * restarts the translation engine's model planning with a cleared pause registry, syncs the alert
 * switch and the managed label, and finally runs onDone, which must be non-null on that path.
 */
package com.dw.communication;

import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Runnable onDone;

    public ChoiceClickListener(final int mode, final MainActivity activity, final Runnable onDone) {
        this.mode = mode;
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (mode) {
            case 0: {
                final Context context = this.activity;
                final Runnable onDone = this.onDone;
                final boolean previewsPaused = MainActivity.previewsPaused;
                // The dialog is dismissed before the preference work, so it is already closed even
                // if resolving the key throws.
                dialog.dismiss();
                final String selected = AppPrefs.resolveBubbleMotion(AppPrefs.bubbleMotionKeys[which], false);
                // apply() writes to disk asynchronously, but reads through the same
                // SharedPreferences see the new value at once, so onDone can rely on it.
                context.getSharedPreferences("eagle_appearance", Context.MODE_PRIVATE)
                        .edit()
                        .putString("bubble_motion_v1", selected)
                        .apply();
                if (onDone != null) onDone.run();
                return;
            }
            default: {
                final MainActivity activity = this.activity;
                final Runnable onApproved = this.onDone;
                activity.session.setTranslationMobileData(true);
                final TranslationEngine translations = activity.translationManager;
                translations.pauseLanguageDownloads();
                translations.mainHandler.post(new OfflineTranslationRunnable(translations, 1));
                final TranslationEngine translations2 = activity.translationManager;
                // The engine is marked unpaused and its pause map is emptied before
                // planCounterpartModels runs, so the planning starts from a resumed state.
                translations2.paused = false;
                final CallbackTask pauseRegistry = translations2.pauseTimes;
                // The map is cleared while holding the registry's monitor, so other code that
                // locks the same registry sees the clear as a single step.
                synchronized (pauseRegistry) {
                    ((HashMap<?, ?>) pauseRegistry.value).clear();
                }
                translations2.planCounterpartModels();
                if (activity.alertSwitch != null) {
                    activity.alertSwitch.setChecked(true);
                }
                activity.updateManagedLabel();
                onApproved.run();
            }
        }
    }
}
