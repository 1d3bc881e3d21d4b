/*
 * Ties a people-search dialog to its view's window attachment. On the first attach of a dialog
 * that is not dismissed, it registers the dialog's activity lifecycle callbacks once and sets
 * FLAG_SECURE on the activity window. It then refreshes the tabs and runs a search. Detaching the
 * view dismisses the dialog.
 */
package com.dw.communication;

import android.view.View;

public final class PeopleSearchAttachListener implements View.OnAttachStateChangeListener {

    public final PeopleSearchDialog holder;
    public final MainActivity activity;

    public PeopleSearchAttachListener(PeopleSearchDialog dialog, MainActivity activity) {
        this.holder = dialog;
        this.activity = activity;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        if (!this.holder.dismissed && !this.holder.lifecycleRegistered) {
            PeopleSearchDialog dialog = this.holder;
            // The flag is checked again here, so the callbacks can never be registered twice for
            // one dialog.
            if (!dialog.lifecycleRegistered) {
                dialog.activity.getApplication().registerActivityLifecycleCallbacks(dialog.lifecycleCallbacks);
                dialog.lifecycleRegistered = true;
            }
            // 0x2000 and the 8192 on the next line are both FLAG_SECURE. secureWindow is true only
            // when the flag was not already set before this listener added it.
            this.holder.secureWindow = (this.activity.getWindow().getAttributes().flags & 0x2000) == 0;
            this.activity.getWindow().addFlags(8192);
            this.holder.updateTabs();
            this.holder.search(false);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        holder.dismiss();
    }
}
