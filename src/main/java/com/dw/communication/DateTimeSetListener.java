/*
 * Turns the time chosen in a TimePickerDialog, combined with a date fixed earlier, into an Instant
 * in the device's zone. It passes that Instant to the callback and re-renders the owning
 * AuditActionDialog.
 */
package com.dw.communication;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.function.Consumer;

public final class DateTimeSetListener
        implements TimePickerDialog.OnTimeSetListener {
    public final AuditActionDialog owner;
    public final Consumer<Instant> callback;
    public final int year;
    public final int month;
    public final int day;

    public DateTimeSetListener(AuditActionDialog owner, Consumer<Instant> callback, int year, int month, int day) {
        this.owner = owner;
        this.callback = callback;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onTimeSet(TimePicker ignored, int hour, int minute) {
        // Drops the pick when the dialog is no longer alive, so the callback never runs against a
        // closed owner.
        if (!owner.isAlive()) return;
        // month is zero-based as Android date pickers report it, so month 0 with day 5 becomes
        // January 5; seconds and nanoseconds are set to zero.
        callback.accept(ZonedDateTime.of(year, month + 1, day, hour, minute, 0, 0, ZoneId.systemDefault())
                .toInstant());
        owner.render();
    }
}
