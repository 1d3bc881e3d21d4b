package com.dw.communication;

import android.net.Uri;

import java.util.function.Consumer;

/**
 * Waits for the result of a picker started for the session that was current when it opened. The
 * chosen Uri reaches the callback only while that session is still the activity's current one, so
 * a result that arrives after a sign-out or account switch is dropped.
 */
public final class LocationOrUriCallback implements Consumer {
    public final int kind;
    public final MainActivity activity;
    public final Session session;
    public final Consumer callback;

    public LocationOrUriCallback(MainActivity activity, Session session, Consumer callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void accept(Object result) {
        Uri uri = (Uri) result;
        if (uri != null && activity.currentSession == session && !activity.isFinishing() && !activity.isDestroyed()) {
            callback.accept(uri);
        }
    }
}
