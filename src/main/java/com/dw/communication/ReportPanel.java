package com.dw.communication;

import android.app.Activity;

/**
 * A list of reports shown in an activity. select marks one entry by its key; deferred actions wait
 * while a load runs (loading). The panel is active while its activity is neither finishing nor
 * destroyed.
 */
public final class ReportPanel {
    public final Activity activity;
    public boolean loading;
    public String selectedKey = "";

    public ReportPanel(Activity activity) {
        this.activity = activity;
    }

    public final boolean isActive() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public final void select(String key) {
        selectedKey = key == null ? "" : key;
    }
}
