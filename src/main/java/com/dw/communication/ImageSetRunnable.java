/*
 * Applies a loaded bitmap to an ImageView only if the view's tag still equals expectedTag, so a
 * view re-tagged for another image in the meantime is left untouched.
 */
package com.dw.communication;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageSetRunnable implements Runnable {
    public final int kind;
    public final String expectedTag;
    public final ImageView imageView;
    public final Bitmap bitmap;

    public ImageSetRunnable(String expectedTag, ImageView imageView, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.expectedTag = expectedTag;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ImageView view = imageView;
                Object currentUrl = view.getTag();
                // Kind 0 also ignores a null bitmap, keeping whatever the view already shows.
                if (!expectedTag.equals(currentUrl)) return;
                Bitmap bitmap = this.bitmap;
                if (bitmap == null) return;
                view.setImageBitmap(bitmap);
                return;
            }
            default: {
                ImageView imageView = this.imageView;
                Object downloadServiceImageView = imageView.getTag();
                // Any other kind sets the bitmap even when it is null, which clears the image.
                if (!expectedTag.equals(downloadServiceImageView)) return;
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
    }
}
