/*
 * Second step of a date-and-time pick for ReminderDialog. When the user sets a date, it opens a
 * TimePickerDialog preset to the initial time's hour and minute, in 24-hour mode when the device
 * uses it. It then passes the chosen date, the shared times array and the text view on to
 * DateTimeSetListener2.
 */
package com.dw.communication;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TextView;

import java.time.ZonedDateTime;

public final class DateSetTimePickerListener implements DatePickerDialog.OnDateSetListener {
    public final ReminderDialog activity;
    public final ZonedDateTime[] times;
    public final ZonedDateTime initialTime;
    public final TextView timeView;

    public DateSetTimePickerListener(ReminderDialog activity, ZonedDateTime[] times, ZonedDateTime initialTime, TextView timeView) {
        this.activity = activity;
        this.times = times;
        this.initialTime = initialTime;
        this.timeView = timeView;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        MainActivity activityContext = this.activity.activity;
        // The month arrives zero-based from DatePicker and is forwarded unchanged.
        new TimePickerDialog(activityContext, new DateTimeSetListener2(this.times, year, month, day, this.initialTime, this.timeView), this.initialTime.getHour(), this.initialTime.getMinute(), DateFormat.is24HourFormat(activityContext)).show();
    }
}
