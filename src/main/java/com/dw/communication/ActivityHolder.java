/*
 * Immutable pairing of an Activity with an integer request code, both set at construction.
 */
package com.dw.communication;

import android.app.Activity;

public final class ActivityHolder {

    public final int code;
    public final Activity activity;

    public ActivityHolder(Activity activity, int requestCode) {
        code = requestCode;
        this.activity = activity;
    }
}
