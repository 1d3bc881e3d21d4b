package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.util.Log;

/** Logs of the event transport, tagged "TRuntime." and the component. */
public abstract class wj {
    public static void a(Object argument, String component, String format) {
        String tag = "TRuntime.".concat(component);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, argument));
        }
    }

    public static void b(String component, String message, Throwable failure) {
        String tag = "TRuntime.".concat(component);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, failure);
        }
    }
}
