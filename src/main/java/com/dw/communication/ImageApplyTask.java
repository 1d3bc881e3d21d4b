package com.dw.communication;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a downloaded image on the main thread, but only while the view is still tagged with the
 * key the image was fetched for; a recycled view keeps what it shows now.
 */
public final class ImageApplyTask implements Runnable {
    public final String key;
    public final ImageView view;
    public final Bitmap bitmap;
    public final int kind;

    public ImageApplyTask(String key, ImageView view, Bitmap bitmap, int kind) {
        this.key = key;
        this.view = view;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (view != null && key != null && key.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
    }
}
