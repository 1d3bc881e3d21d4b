package com.google.android.play.core.assetpacks;

/**
 * The state of one asset pack: a, its name; b, its status (1 pending, 2 downloading, 3
 * transferring, 4 completed, 5 failed, 6 canceled, 7 waiting for Wi-Fi, 8 not installed, 9 needs
 * user confirmation); c, the error code of a failure; d, the bytes downloaded; e, its total bytes.
 */
public final class bs {
    public final String a;
    public final int b;
    public final int c;
    public final long d;
    public final long e;

    public bs(String name, int status, int errorCode, long bytesDownloaded, long totalBytes) {
        this.a = name;
        this.b = status;
        this.c = errorCode;
        this.d = bytesDownloaded;
        this.e = totalBytes;
    }
}
