/*
 * Dismiss handler for three kinds of dialog, chosen by mode, that each run cleanup with objects
 * captured at construction. Mode 0 finishes the pending autosave and then saves the form snapshot.
 * Mode 1 runs a contact-list update and then removes a queued attachment preparer from the image
 * row. Any other mode raises a shared busy counter and cancels a pending hide runnable.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final Object owner;

    public final Object title;

    public final Object linkColor;

    public final int mode;

    /**
     * page, link and lastUrl are generic slots stored in owner, title and linkColor; their real
     * types depend on mode.
     */
    public DismissListener(Object page, Object link, Object lastUrl, int mode) {
        this.mode = mode;
        this.owner = page;
        this.title = link;
        this.linkColor = lastUrl;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                MainActivity this$0 = (MainActivity) this.owner;
                SettingsSaveTask finishAutosave = (SettingsSaveTask) this.title;
                FormState snapshot = (FormState) this.linkColor;
                // The autosave is finished before the draft is saved, so the snapshot is written
                // last.
                finishAutosave.run();
                this$0.saveFormDraft(snapshot);
                break;
            case 1:
                ContactListUpdater task = (ContactListUpdater) this.owner;
                View images = (LinearLayout) this.title;
                AttachmentPreparer preparer = (AttachmentPreparer) this.linkColor;
                task.run();
                images.removeCallbacks(preparer);
                break;
            default:
                int[] actionBusy = (int[]) this.owner;
                Runnable[] hideRunnable = (Runnable[]) this.title;
                Handler handler = (Handler) this.linkColor;
                // Raises the shared counter by one on each dismiss, and other holders of the array
                // see the new value; a null hide runnable is left alone.
                actionBusy[0] = actionBusy[0] + 1;
                Runnable runnable = hideRunnable[0];
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                break;
        }
    }
}
