/*
 * Turns the picked hour and minute, together with a date fixed at construction, into a zoned time
 * in the reference time's zone. It stores that time in the shared holder and shows it in the text
 * view.
 */
package com.dw.communication;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.ZonedDateTime;

public final class DateTimeSetListener2 implements TimePickerDialog.OnTimeSetListener {
    public final ZonedDateTime[] timeHolder;
    public final int year;
    public final int month;
    public final int day;
    public final ZonedDateTime referenceTime;
    public final TextView timeView;

    public DateTimeSetListener2(ZonedDateTime[] timeHolder, int year,
            int month, int day, ZonedDateTime referenceTime, TextView timeView
    ) {
        this.timeHolder = timeHolder;
        this.year = year;
        this.month = month;
        this.day = day;
        this.referenceTime = referenceTime;
        this.timeView = timeView;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        // The stored month is zero-based.
        ZonedDateTime time = ZonedDateTime.of(year, month + 1, day, hour, minute, 0, 0,
                referenceTime.getZone());
        // Writing into the one-element array lets the creator read the chosen time after the
        // dialog; seconds and nanoseconds are always zero.
        timeHolder[0] = time;
        // The formatter receives the ISO-8601 UTC instant string, so 14:30 in a +02:00 zone is
        // passed as 12:30Z.
        String s = ReminderDialog.formatInstant(time.toInstant().toString());
        timeView.setText(s);
    }
}
