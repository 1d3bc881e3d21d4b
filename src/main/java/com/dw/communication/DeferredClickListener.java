/*
 * Click handler for PeopleSearchDialog whose behaviour depends on closeFirst. When closeFirst is
 * true, it shows screen 3 on the MainActivity held in the backend client's tertiary field and
 * returns without running the action or dismissing. Otherwise it runs the action and then
 * dismisses the dialog.
 */
package com.dw.communication;

import android.view.View;

import app.remote.BackendClient;

public final class DeferredClickListener implements View.OnClickListener {
    public final PeopleSearchDialog owner;
    public final boolean closeFirst;
    public final BackendClient dialogHost;
    public final Runnable action;

    public DeferredClickListener(PeopleSearchDialog dialog, boolean z, BackendClient backendClient, Runnable runnable) {
        this.owner = dialog;
        this.closeFirst = z;
        this.dialogHost = backendClient;
        this.action = runnable;
    }

    @Override
    public final void onClick(View view) {
        PeopleSearchDialog peopleSearchDialog = this.owner;
        boolean z = this.closeFirst;
        BackendClient backendClient = this.dialogHost;
        Runnable runnable = this.action;
        if (z) {
            MainActivity mainActivity = (MainActivity) backendClient.tertiary;
            boolean paused = MainActivity.previewsPaused;
            mainActivity.showScreen(3);
            return;
        }
        // The action runs before dismiss(), so it executes while the dialog is still showing.
        runnable.run();
        peopleSearchDialog.dismiss();
    }
}
