/*
 * Takes received image bytes and puts them into slot 0 of a holder array shared with the code that
 * built this callback, so that code can read them later. It then decodes the bytes into a bitmap.
 * Only when decoding succeeds does it show the preview and tint the second view with the
 * activity's background color. Both mode branches run the same steps.
 */
package com.dw.communication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/** Stores received image bytes and shows them in a preview. */
public final class ImageLoadCallback implements ByteFrameReceiver {

   public final MainActivity activity;
   public final byte[][] imageHolder;
   public final ImageView previewView;
   public final ImageView tintTarget;
   public final int mode;

   public ImageLoadCallback(MainActivity activity, byte[][] imageHolder, ImageView previewView, ImageView tintTarget, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.imageHolder = imageHolder;
      this.previewView = previewView;
      this.tintTarget = tintTarget;
   }

   @Override
   public final void receive(byte[] value) {
      switch (mode) {
         case 0: {
            MainActivity ownerA = activity;
            byte[][] imageHolderA = imageHolder;
            ImageView previewViewA = previewView;
            ImageView tintTargetA = tintTarget;
            // The bytes are stored before decoding, so the holder keeps them even when they are
            // not a valid image and the preview stays unchanged.
            imageHolderA[0] = value;
            // decodeByteArray returns null for data it cannot decode, and a null value throws on
            // value.length.
            Bitmap bitmap = BitmapFactory.decodeByteArray(value, 0, value.length);
            if (bitmap != null) {
               previewViewA.setImageBitmap(bitmap);
               previewViewA.setVisibility(View.VISIBLE);
               tintTargetA.setColorFilter(ownerA.backgroundColor);
            }
            break;
         }
         default: {
            MainActivity owner = activity;
            byte[][] imageHolder = this.imageHolder;
            ImageView previewView = this.previewView;
            ImageView tintTarget = this.tintTarget;
            imageHolder[0] = value;
            Bitmap bitmap = BitmapFactory.decodeByteArray(value, 0, value.length);
            if (bitmap != null) {
               previewView.setImageBitmap(bitmap);
               previewView.setVisibility(View.VISIBLE);
               tintTarget.setColorFilter(owner.backgroundColor);
            }
            break;
         }
      }
   }
}
