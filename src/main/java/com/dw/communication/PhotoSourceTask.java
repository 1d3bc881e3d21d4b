/*
 * Opens one of two photo sources for a pending image request: the camera for mode 0, and the
 * system content picker for any other mode. Both first store the callback in activity.downloader,
 * so it is in place before the camera or picker returns its result.
 */
package com.dw.communication;

import android.content.Intent;

public final class PhotoSourceTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ImageLoadCallback callback;

    @Override
    public final void run() {
        MainActivity activity;
        ImageLoadCallback callback;
        switch (this.mode) {
            case 0:
                {
                    activity = this.activity;
                    callback = this.callback;
                    boolean paused = MainActivity.previewsPaused;
                    activity.downloader = callback;
                    // checkSelfPermission returns 0 when granted. The camera opens right away only
                    // if the permission is already held; otherwise a permission request with code
                    // 4191 is made instead.
                    if (activity.checkSelfPermission("android.permission.CAMERA") != 0) {
                        activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 4191);
                    } else {
                        activity.openCamera();
                    }

                    return;
                }
            default:
                {
                    activity = this.activity;
                    callback = this.callback;
                    boolean paused = MainActivity.previewsPaused;
                    activity.downloader = callback;
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("image/*");
                    activity.startActivityForResult(Intent.createChooser(intent, activity.localize("Choose photo")), 4121);
                    return;
                }
        }
    }

    public PhotoSourceTask(MainActivity activity, ImageLoadCallback callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
    }
}
