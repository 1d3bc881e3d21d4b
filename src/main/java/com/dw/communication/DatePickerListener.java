/*
 * Handles a picked date in two modes. In mode 0 it opens a TimePickerDialog on the
 * AuditActionDialog, preset to the payload time and using the system 24-hour setting;
 * DateTimeSetListener then combines the date and time for the Instant consumer. In any other mode
 * it writes the date into extra[0] for a ConversationPanel and runs the payload task.
 */
package com.dw.communication;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import app.constraints.TaskRunnable;

import java.time.ZonedDateTime;
import java.util.function.Consumer;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final int mode;
    public final Object owner;
    public final Object extra;
    public final Object payload;
    public DatePickerListener(Object owner, Object extra, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        switch (mode) {
        case 0: {
        AuditActionDialog owner = (AuditActionDialog) this.owner;
        Consumer<java.time.Instant> extra = (Consumer<java.time.Instant>) this.extra;
        ZonedDateTime async = (ZonedDateTime) payload;
        // The dialog is stored in childDialog and opened only while its owner is still alive.
        if (!owner.isAlive()) return;
        owner.childDialog = new TimePickerDialog(owner.activity,
                new DateTimeSetListener(owner,
                        extra, year, month, day),
                async.getHour(), async.getMinute(),
                DateFormat.is24HourFormat(owner.activity));
        owner.childDialog.show(); break; }
        default: {
        ConversationPanel owner = (ConversationPanel) this.owner;
        ZonedDateTime[] extra = (ZonedDateTime[]) this.extra;
        TaskRunnable payload = (TaskRunnable) this.payload;
        if (!owner.isActive()) return;
        ZonedDateTime replacement = extra[0];
        // DatePicker months count from 0 and ZonedDateTime months from 1, hence month + 1; the
        // time of day and the zone of the old value are kept.
        extra[0] = replacement.withDayOfMonth(1).withYear(year)
                .withMonth(month + 1).withDayOfMonth(day); payload.run(); break; }
        }
    }
}
