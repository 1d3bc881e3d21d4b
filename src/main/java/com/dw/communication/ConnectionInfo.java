/*
 * Holds connection and account details in untyped fields whose contents depend on which
 * constructor built the object. The string constructor copies each value into the field of the
 * same name, with onTick holding an AccountProfile. The other constructor stores the options,
 * status listener and handler in accountId, displayName and token. It also fills lock, onChange
 * and onTick with a fresh lock object and two task objects that receive this instance.
 */
package com.dw.communication;

import android.os.Handler;

import app.bridge.TaskRunner;
import listeners.StatusListener;
import app.async.ClientOptions;
import tasks.DispatchTask;

public final class ConnectionInfo {
    public final Object accountId;
    public Object host;
    public final Object token;
    public Object email;
    public Object displayName;
    public Object region;
    public final Object lock;
    public final Object onChange;
    /**
     * Starts false; only the string constructor sets it.
     */
    public boolean verified = false;
    public final Object onTick;

    public ConnectionInfo(ClientOptions options, StatusListener listener, Handler handler) {
        int i = 1;
        this.lock = new Object();
        // The tasks receive this instance before accountId, displayName and token are assigned;
        // host, email and region stay null on this path.
        this.onChange = new DispatchTask(this, i);
        this.onTick = new TaskRunner(this, 27);
        com.google.android.gms.internal.mlkit_genai_proofreading.wh.a();
        this.accountId = options;
        this.displayName = listener;
        this.token = handler;
    }

    public ConnectionInfo(
        String accountId,
        String email,
        String region,
        String displayName,
        String token,
        String host,
        boolean verified,
        String lock,
        String onChange,
        AccountProfile onTick
    ) {
        this.accountId = accountId;
        this.email = email;
        this.region = region;
        this.displayName = displayName;
        this.token = token;
        this.host = host;
        this.verified = verified;
        this.lock = lock;
        this.onChange = onChange;
        this.onTick = onTick;
    }
}
