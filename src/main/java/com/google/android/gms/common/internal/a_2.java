package com.google.android.gms.common.internal;

/**
 * A Google Play services API client. No service connection can be had here, so disconnecting only
 * records why (a) and that the client is disconnected (b).
 */
public class a_2 {
    public volatile String a;
    public volatile boolean b;

    public void e(String reason) {
        a = reason;
        b = true;
    }
}
