/*
 * Takes the time chosen in a TimePickerDialog, combines it with the date picked earlier, and
 * stores the result as an Instant in the dialog's draft before refreshing the dialog.
 */
package com.dw.communication;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.time.LocalDateTime;
import java.time.ZoneId;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final ActionRequestDialog host;
    public final int year, month, day;

    public TimeSetListener(final ActionRequestDialog host, final int year, final int month, final int day) {
        this.host = host;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hour, final int minute) {
        final ActionRequestDialog ui = host;
        // The picker can report after the dialog stopped being active or lost its draft, and the
        // choice is then ignored.
        if (!ui.isActive() || ui.draft == null) {
            return;
        }
        // The picker's month is zero-based.
        ui.draft.primary = LocalDateTime.of(year, month + 1, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant();
        // The time is read in the device's default zone, so the same picked time maps to different
        // instants on devices in different zones.
        ui.refreshContent();
    }
}
