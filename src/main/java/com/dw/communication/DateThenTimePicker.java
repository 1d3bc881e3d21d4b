/*
 * Second step of a date-then-time flow. Once a date is chosen, it opens a time dialog preset to
 * initialTime's hour and minute. It passes the date, title, consumer, zone and is24Hour on to
 * DateTimeSetListener3, which handles the chosen time.
 */
package com.dw.communication;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.Consumer;

public final class DateThenTimePicker implements DatePickerDialog.OnDateSetListener {
    public final DialogPresenter host;
    public final String title;
    public final Consumer consumer;
    public final boolean is24Hour;
    public final ZoneId zone;
    public final LocalDateTime initialTime;

    public DateThenTimePicker(DialogPresenter host, String title, Consumer consumer,
            boolean is24Hour, ZoneId zone, LocalDateTime initialTime) {
        this.host = host;
        this.title = title;
        this.consumer = consumer;
        this.is24Hour = is24Hour;
        this.zone = zone;
        this.initialTime = initialTime;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        // If the host is no longer active the chain stops here and the consumer is not reached.
        if (!host.isActive()) {
            return;
        }
        // The dialog's clock style comes from the device setting, not from is24Hour. The month is
        // passed on in DatePicker's zero-based form.
        TimePickerDialog timeDialog = new TimePickerDialog(host.activity,
                new DateTimeSetListener3(host, year, month, day, title,
                        consumer, is24Hour, zone),
                initialTime.getHour(), initialTime.getMinute(),
                DateFormat.is24HourFormat(host.activity));
        // Recorded on the host as its active dialog before it is shown.
        host.activeDialog = timeDialog;
        timeDialog.show();
    }
}
