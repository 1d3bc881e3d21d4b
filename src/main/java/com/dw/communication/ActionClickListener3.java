/*
 * Routes a click to one of three actions, chosen by mode. Modes 0 and 1 switch the MainActivity to
 * the stored screen. Any other mode removes the escalation overlay and stops the
 * EscalationOverlayService, using the stored position as the start id. The context must be of the
 * type its mode expects, or the cast throws ClassCastException.
 */
package com.dw.communication;

import android.content.ContextWrapper;

public final class ActionClickListener3 implements android.view.View.OnClickListener {
    public final ContextWrapper context;
    public final int position;
    public final int mode;

    public ActionClickListener3(ContextWrapper context, int position, int mode) {
        this.mode = mode;
        this.context = context;
        this.position = position;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.context;
                int screen = this.position;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.showScreen(screen);
                break;
            case 1:
                MainActivity mainActivity2 = (MainActivity) this.context;
                int n = this.position;
                // Mode 1 skips showScreen when that screen is already showing, so a repeated tap
                // does nothing. Mode 0 always calls showScreen.
                if (mainActivity2.screenState != n) {
                    mainActivity2.showScreen(n);
                }
                break;
            default:
                EscalationOverlayService escalationOverlayService = (EscalationOverlayService) this.context;
                int startId = this.position;
                int state = EscalationOverlayService.overlayState;
                escalationOverlayService.removeOverlay();
                // stopSelf(startId) stops the service only when startId is its latest start
                // request, so a start that arrived later keeps it running.
                escalationOverlayService.stopSelf(startId);
                break;
        }
    }
}
