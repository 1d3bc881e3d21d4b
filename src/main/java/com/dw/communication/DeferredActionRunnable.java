/*
 * Runs one of four deferred actions on an ActionRequestDialog, selected by mode: reload its
 * requests, open a date picker for the draft's primary date, clear that date, or trim the draft's
 * selected ids to those still in the request cache. Clearing and trimming refresh the dialog's
 * content afterwards. The picker is stored as the dialog's child dialog before it is shown.
 */
package com.dw.communication;

import android.app.DatePickerDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.LinkedHashSet;

public final class DeferredActionRunnable implements Runnable {
    public final int mode;
    public final ActionRequestDialog screen;

    public DeferredActionRunnable(ActionRequestDialog chatScreen, int mode) {
        this.mode = mode;
        this.screen = chatScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Mode 0 reloads the requests, passing true.
                this.screen.loadRequests(true);
                return;
            case 1:
                ActionRequestDialog chatScreen = this.screen;
                // The picker opens only while the dialog is active, its state is not running and a
                // draft exists; otherwise the call does nothing.
                if (chatScreen.isActive() && !chatScreen.state.isRunning() && chatScreen.draft != null) {
                    Instant instant = (Instant) chatScreen.draft.primary;
                    ZonedDateTime zonedDateTime;
                    if (instant == null) {
                        // With no saved instant the picker starts on tomorrow at 09:00 local time;
                        // for example, run on a Monday it proposes Tuesday.
                        zonedDateTime = ZonedDateTime.now().plusDays(1L).withHour(9).withMinute(0);
                    } else {
                        zonedDateTime = instant.atZone(ZoneId.systemDefault());
                    }
                    // DatePickerDialog months are zero-based, so March (getMonthValue 3) is passed
                    // as 2.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(chatScreen.activity, new DateSetHandler(chatScreen, zonedDateTime), zonedDateTime.getYear(), zonedDateTime.getMonthValue() - 1, zonedDateTime.getDayOfMonth());
                    // Selectable dates run from now to one year ahead.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    datePickerDialog.getDatePicker().setMaxDate(ZonedDateTime.now().plusYears(1L).toInstant().toEpochMilli());
                    chatScreen.childDialog = datePickerDialog;
                    datePickerDialog.show();
                }
                return;
            case 2:
                ActionRequestDialog chatScreen2 = this.screen;
                chatScreen2.draft.primary = null;
                chatScreen2.refreshContent();
                return;
            default:
                ActionRequestDialog chatScreen3 = this.screen;
                ((LinkedHashSet) chatScreen3.draft.quinary).retainAll(chatScreen3.requestCache.collectRequestIds());
                chatScreen3.refreshContent();
                return;
        }
    }
}
