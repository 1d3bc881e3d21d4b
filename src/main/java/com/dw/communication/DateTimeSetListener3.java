/*
 * Time-picker callback that joins the date fixed at construction with the chosen hour and minute,
 * validates the result under label, and hands the callback either a local date-time string or an
 * instant string; validation or callback failures go to owner.showError, and nothing happens once
 * the owner is inactive.
 */
package com.dw.communication;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.Consumer;

public final class DateTimeSetListener3 implements TimePickerDialog.OnTimeSetListener {
  public final int year;
  public final int month;
  public final int day;
  public final String label;
  public final Consumer callback;
  public final boolean useLocalFormat;
  public final ZoneId zone;
  public final DialogPresenter owner;

  public DateTimeSetListener3(DialogPresenter owner, int year, int month, int day, String label,
                       Consumer callback, boolean useLocalFormat, ZoneId zone) {
    this.owner = owner;
    this.year = year;
    this.month = month;
    this.day = day;
    this.label = label;
    this.callback = callback;
    this.useLocalFormat = useLocalFormat;
    this.zone = zone;
  }

  @Override
  public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
    if (owner.isActive()) {
      // month is stored zero-based, so 0 becomes January here.
      LocalDateTime local = LocalDateTime.of(year, month + 1, day, hour, minute);
      try {
        WorkValidation.validateLocalDateTime(local.format(WorkValidation.LOCAL_DATE_TIME_FORMAT), label);
        // The local form reuses the validation format; otherwise the date-time is resolved in zone
        // and printed as a UTC instant string ending in Z.
        callback.accept(useLocalFormat ? local.format(WorkValidation.LOCAL_DATE_TIME_FORMAT)
          : local.atZone(zone).toInstant().toString());
      } catch (Exception exception) {
        owner.showError(exception);
      }
    }
  }
}
