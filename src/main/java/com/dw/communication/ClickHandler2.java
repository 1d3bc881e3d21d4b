/*
 * Handles clicks in ActionRequestDialog: mode 0 reloads the request list, and any other mode
 * creates a task from the current draft through a "create" request, showing failures as an error.
 */
package com.dw.communication;

import android.view.View;

import java.time.Instant;

public final class ClickHandler2 implements View.OnClickListener {
    public final int mode;
    public final ActionRequestDialog owner;

    public ClickHandler2(ActionRequestDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is special; every other mode value falls through to task creation.
        switch (this.mode) {
            case 0:
                {
                    ActionRequestDialog requests = this.owner;
                    requests.loadRequests(false);
                    return;
                }
        }
        ActionRequestDialog tasks = this.owner;
        PagedFeedState state = tasks.requestCache;
        // Ignores the click unless the dialog is active, no request is running, a draft exists,
        // the request cache has loaded and creation is allowed, so a repeated tap while running
        // does nothing.
        if (!tasks.isActive() || tasks.state.isRunning() || tasks.draft == null || !state.loaded || !tasks.canCreate) {
            return;
        }
        try {
            tasks.sendRequest(
                            "create",
                            tasks.draft.buildTaskJson(
                                    tasks.groupId, Instant.now(), state.collectRequestIds()),
                            false);
        } catch (Exception error) {
            // Errors from building the task JSON or sending the request end up here.
            tasks.showError(error.getMessage());
        }
    }
}
