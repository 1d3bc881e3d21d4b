/*
 * Shares a contact QR bitmap and its text through MainActivity.shareContactQr, with kind choosing
 * the channel name passed along.
 */
package com.dw.communication;

import android.graphics.Bitmap;

public final class ShareImageRunnable implements Runnable {

    /**
     * 0 selects "sms", 1 and 2 each a named chat channel, and any other value "more".
     */
    public final int kind;
    public final MainActivity activity;
    public final Bitmap bitmap;
    public final String text;

    public ShareImageRunnable(MainActivity mainActivity, Bitmap bitmap, String str, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.bitmap = bitmap;
        this.text = str;
    }

    /**
     * Each case makes one share call and returns.
     */
    @Override
    public final void run() {
        MainActivity mainActivity;
        Bitmap bitmap;
        String str;
        switch (this.kind) {
            case 0:
                mainActivity = this.activity;
                bitmap = this.bitmap;
                str = this.text;
                mainActivity.shareContactQr(bitmap, str, "sms");
                return;

            case 1:
                mainActivity = this.activity;
                bitmap = this.bitmap;
                str = this.text;
                mainActivity.shareContactQr(bitmap, str, "whatsapp");
                return;

            case 2:
                mainActivity = this.activity;
                bitmap = this.bitmap;
                str = this.text;
                mainActivity.shareContactQr(bitmap, str, "wechat");
                return;

            // Any kind outside 0..2, negative ones included, shares through "more".
            default:
                mainActivity = this.activity;
                bitmap = this.bitmap;
                str = this.text;
                mainActivity.shareContactQr(bitmap, str, "more");
                return;
        }
    }
}
