/*
 * Click listener that opens a date picker for kind 0 or a time picker for any other kind, seeds it
 * from times[0], and stores the open dialog in the host's fallbackDialog. The chosen value is
 * handled by DatePickerListener or TimeSetListener2, which receive the same times array and
 * callback.
 */
package com.dw.communication;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;

import java.time.ZonedDateTime;

public final class DateTimePickerClickListener implements View.OnClickListener {
    public final int kind;
    public final ConversationPanel host;
    public final ZonedDateTime[] times;
    public final app.constraints.TaskRunnable callback;


    public DateTimePickerClickListener(ConversationPanel host, final ZonedDateTime[] times, final app.constraints.TaskRunnable callback, final int kind)
    {
        this.kind = kind;
        this.host = host;
        this.times = times;
        this.callback = callback;}

    @Override
    public final void onClick(final View it)
    {
        switch (kind) {
            case 0: {
                // times must hold at least one element; an empty array throws before any dialog is
                // shown.
                final ConversationPanel host = this.host;
                final ZonedDateTime[] times = this.times;
                final app.constraints.TaskRunnable callback = this.callback;
                // DatePickerDialog months are zero-based while ZonedDateTime months run from 1 to
                // 12, so March (3) is passed as 2.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(host.activity, new DatePickerListener(host, times, callback, 1), times[0].getYear(), times[0].getMonthValue() - 1, times[0].getDayOfMonth());
                host.fallbackDialog = datePickerDialog;
                datePickerDialog.show();
                break;
            }
            default: {
                final ConversationPanel host2 = this.host;
                final ZonedDateTime[] times2 = this.times;
                final app.constraints.TaskRunnable callback2 = this.callback;
                // Hour and minute come straight from times[0], and 24-hour mode follows the device
                // setting for the host activity.
                final TimePickerDialog timePickerDialog = new TimePickerDialog(host2.activity, new TimeSetListener2(host2, times2, callback2), times2[0].getHour(), times2[0].getMinute(), DateFormat.is24HourFormat(host2.activity));
                host2.fallbackDialog = timePickerDialog;
                timePickerDialog.show();
                break;
            }
        }
    }
}
