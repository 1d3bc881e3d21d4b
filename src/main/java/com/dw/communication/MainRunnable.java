package com.dw.communication;

import java.util.Collections;

/**
 * Download actions of the voice screen; mode picks the action. 14 queues the target voice pack
 * with the local voice download service, 15 runs the target download once mobile data was
 * allowed, and any other mode starts the voice AI download of the target.
 */
public final class MainRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Object target;

    public MainRunnable(MainActivity activity, Object target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (mode) {
            case 14: {
                ModelPack voice = (ModelPack) target;
                LocalVoiceDownloadService.enqueue(activity, Collections.singletonList(voice.id),
                        activity.settings.isTranslationOverMobileData());
                return;
            }
            case 15:
                ((Runnable) target).run();
                return;
            default:
                ((VoiceModelManager2) target).startDownload(activity.settings.isTranslationOverMobileData());
        }
    }
}
