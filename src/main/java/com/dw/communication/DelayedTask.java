/*
 * Deferred actions that each take one captured int, with target cast to the type its kind expects.
 * A wrong pairing of kind and target throws ClassCastException when run.
 */
package com.dw.communication;

import java.util.function.IntConsumer;

/** {@link Runnable} that replays one captured {@code int} into the action selected by {@code kind}. */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;

    public DelayedTask(Object owner, int arg, int kind) { this.kind=kind;target=owner;argument=arg; }
    @Override
    public final void run() {
        final int a = argument;
        switch (kind) {
        case 0:
            ((ResultListener)target).onProgress(a);
            break;
        case 1:
            AttendanceActivity activity=((AttendanceActivity)target);
            // The count picks the plural, so 1 gives "1 queued check-in" and 3 gives "3 queued
            // check-ins"; the UI refreshes only when no site is selected.
            activity.showToast(a+" queued check-in"+(a==1?"":"s")+" sent to HR.");if(activity.site==null)activity.refreshUi();
            break;
        case 2:
            EscalationOverlayService service=((EscalationOverlayService)target);
            // The overlay is removed first, then the service stops using the argument as its start
            // id.
            service.removeOverlay();service.stopSelf(a);
            break;
        case 3:
            // Steps back by 25, never below 0.
            IntConsumer controller=(IntConsumer)target;
            controller.accept(Math.max(0,a-25));
            break;
        default: SearchPanel panel = (SearchPanel)target; if (panel.isEnabled.getAsBoolean()) panel.scrollView.scrollTo(0, a);
        }
    }
}
