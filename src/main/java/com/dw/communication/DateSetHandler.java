/*
 * Second step of a date-then-time choice: after a date is picked, it opens a time picker preset to
 * selectedTime's hour and minute and hands the picked date on.
 */
package com.dw.communication;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.time.ZonedDateTime;

public final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
  public final ActionRequestDialog owner;
  public final ZonedDateTime selectedTime;
  public DateSetHandler(ActionRequestDialog owner, ZonedDateTime selectedTime) {
    this.owner = owner; this.selectedTime = selectedTime; }
  @Override
  public void onDateSet(DatePicker picker, int year, int month, int day) {
    final ActionRequestDialog dialog = owner;
    // The pick is ignored once the dialog is inactive or its draft is null, so no time picker
    // opens for it.
    if (!dialog.isActive() || dialog.draft == null) return;
    final ZonedDateTime selected = selectedTime;
    // The DatePicker month is zero-based and is passed on unchanged; the clock style follows the
    // device's 24-hour setting.
    TimePickerDialog timePicker = new TimePickerDialog(dialog.activity,
        new TimeSetListener(dialog, year, month, day),
        selected.getHour(), selected.getMinute(),
        DateFormat.is24HourFormat(dialog.activity));
    dialog.childDialog = timePicker;
    timePicker.show();
  }
}
