package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** Releases what a dialog held once it is dismissed. */
public final class DismissAction implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    /** Kind 0: the audit actions dialog stops its work and stops following the activity. */
    public DismissAction(AuditActionDialog dialog, ConditionalGate guard, Activity activity) {
        this.kind = 0;
        this.target = dialog;
        this.first = guard;
        this.second = activity;
    }

    /** Kind 1: a full-screen image viewer drops its image and recycles the bitmap. */
    public DismissAction(AlertDialog[] holder, ImageView image, Bitmap bitmap) {
        this.kind = 1;
        this.target = holder;
        this.first = image;
        this.second = bitmap;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                AuditActionDialog dialog = (AuditActionDialog) target;
                ConditionalGate guard = (ConditionalGate) first;
                Activity activity = (Activity) second;
                // Cancelling under the lock makes every token issued before stale, so a result
                // still running is dropped.
                synchronized (guard) {
                    guard.cancelled = true;
                    guard.ready = false;
                    guard.token++;
                }
                activity.getApplication().unregisterActivityLifecycleCallbacks(dialog.lifecycleCallbacks);
                if (dialog.childDialog != null) {
                    dialog.childDialog.dismiss();
                }
                if (dialog.pendingTask != null) {
                    dialog.pendingTask.cancel(true);
                }
                dialog.executor.shutdownNow();
                return;
            }
            default: {
                AlertDialog[] holder = (AlertDialog[]) target;
                ImageView image = (ImageView) first;
                Bitmap bitmap = (Bitmap) second;
                holder[0] = null;
                image.setImageDrawable(null);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
