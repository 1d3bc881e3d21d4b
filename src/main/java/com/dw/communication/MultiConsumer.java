/*
 * Adapts three callbacks to Consumer, chosen by the int code. Code 0 clears the activity's
 * isOpening flag whatever value arrives, code 1 starts a question image pick, and any other code
 * turns a numeric download state into a DownloadState for a TimeoutAwareConsumer.
 */
package com.dw.communication;

import android.content.Intent;

import java.util.function.Consumer;

public final class MultiConsumer implements Consumer {
    public final int arg1;
    public final Object arg0;

    public MultiConsumer(Object obj, int i) {
        this.arg1 = i;
        this.arg0 = obj;
    }

    @Override
    public final void accept(Object obj) {
        MainActivity activity;

        switch (this.arg1) {
            case 0: {
                activity = (MainActivity) this.arg0;
                Boolean voidVal = (Boolean) obj;
                activity.isOpening = false;
                break;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) this.arg0;
                Consumer callback = (Consumer) obj;
                Session session = mainActivity.currentSession;
                // The callback is stored on the activity before the chooser opens, because the
                // picked image comes back through the activity's result for request code 4146.
                mainActivity.callSession = new LocationOrUriCallback(mainActivity, session, callback, 1);
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                String mimeType = "image/*";
                intent.setType(mimeType);
                mainActivity.startActivityForResult(Intent.createChooser(intent, mainActivity.localize("Choose question image")), 4146);
                break;
            }
            default: {
                TimeoutAwareConsumer timeoutAwareConsumer = (TimeoutAwareConsumer) this.arg0;
                int state = (Integer) obj;
                // 3 maps to READY, 1 to DOWNLOADABLE, 2 to DOWNLOADING, and every other value,
                // such as 0, to UNAVAILABLE.
                timeoutAwareConsumer.accept(state == 3 ? DownloadState.READY
                        : state == 1 ? DownloadState.DOWNLOADABLE
                        : state == 2 ? DownloadState.DOWNLOADING : DownloadState.UNAVAILABLE);
                break;
            }
        }
    }
}
