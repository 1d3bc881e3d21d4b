/*
 * Dismiss listener that releases something tied to a closing dialog, with kind choosing what. It
 * may clear a manager's dialog reference, destroy a view, unregister a download listener, unset an
 * image, recycle a bitmap or close a grammar dialog. The target is cast to the type its kind
 * expects, so the kind and object must match.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class DismissHandler4 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissHandler4(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                ((AppUpdateManager) this.target).permissionDialog = null;
                return;
            case 1:
                ((SpaceView) this.target).destroy();
                return;
            case 2: {
                // The one-element array lets the key be filled in after this listener is built. A
                // null entry means there is nothing to unregister.
                KeyTarget keyTarget = ((KeyTarget[]) this.target)[0];
                if (keyTarget != null) {
                    PackDownloader.listeners.remove(keyTarget);
                    return;
                }
                return;
            }
            case 3: {
                ImageView imageView = (ImageView) this.target;
                boolean paused = MainActivity.previewsPaused;
                imageView.setImageDrawable(null);
                return;
            }
            case 4: {
                Bitmap bitmap = (Bitmap) this.target;
                boolean paused = MainActivity.previewsPaused;
                // The check skips a bitmap that has already been recycled, so recycle() runs at
                // most once from here.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    return;
                }
                return;
            }
            default:
                ((GrammarDialog) this.target).close();
                return;
        }
    }
}
