/*
 * Handles taps on a status row. Kind 0 opens a reply addressed to the status author. Any other
 * kind translates the status body from "Auto" into the user's translation language, and the result
 * goes to `MainActivityCallbacks` kind 5.
 */
package com.dw.communication;

import android.view.View;

public final class RowActionClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity act;
    public final StatusItem status;

    public RowActionClickListener(MainActivity act, StatusItem status, int kind) {
        this.kind = kind;
        this.act = act;
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                act.showStatusReply(status.authorEmail, "", status.author);
                return;
            default:
                act.translationManager.translateInternal(
                        status.body,
                        "Auto",
                        act.session.getTranslationLanguage(),
                        "",
                        true,
                        null,
                        false,
                        null,
                        false,
                        new MainActivityCallbacks(act, 5));
                return;
        }
    }
}
