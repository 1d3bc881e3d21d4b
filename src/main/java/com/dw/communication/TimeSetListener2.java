/*
 * Applies a picked time to a shared date holder and runs a callback, but does nothing once the
 * guarding panel is inactive.
 */
package com.dw.communication;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.time.ZonedDateTime;

public final class TimeSetListener2 implements TimePickerDialog.OnTimeSetListener {
    public final ConversationPanel guard;
    public final ZonedDateTime[] dateHolder;
    public final app.constraints.TaskRunnable callback;
    public TimeSetListener2(ConversationPanel guard, ZonedDateTime[] dateHolder, app.constraints.TaskRunnable callback) {
        this.guard = guard;
        this.dateHolder = dateHolder;
        this.callback = callback;
    }

    @Override
    public final void onTimeSet(TimePicker picker, int hour, int minute) {
        if (guard.isActive()) {
            // The one-element array is shared with the caller, so the change is visible there. The
            // date and zone are kept, so 09:41:37.5 picked as 14:05 becomes 14:05:00.0.
            dateHolder[0] = dateHolder[0].withHour(hour).withMinute(minute).withSecond(0).withNano(0);
            callback.run();
        }
    }
}
