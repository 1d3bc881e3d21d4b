package com.dw.communication;

/** Tells the user, on the UI thread, whether the CSV export was written: mode 0 saved, 1 failed. */
public final class AttendanceExportRunnable implements Runnable {
    public final AttendanceActivity activity;
    public final int mode;

    public AttendanceExportRunnable(AttendanceActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            activity.showToast("Attendance export saved.");
        } else {
            activity.showError("The attendance export could not be saved.");
        }
    }
}
