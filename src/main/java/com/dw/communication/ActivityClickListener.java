/*
 * Click listener that hands its stored contact request to MainActivity.openContact when the view
 * is tapped, keeping a mode value alongside the activity and the item.
 */
package com.dw.communication;

import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final ContactRequest item;

    public ActivityClickListener(MainActivity activity, ContactRequest item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 and every other mode run the same steps, so the tap opens the contact whatever
        // mode the listener was built with.
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                ContactRequest item = this.item;
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.openContact(item);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                ContactRequest item = this.item;
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.openContact(item);
                break;
            }
        }
    }
}
