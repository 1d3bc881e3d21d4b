package com.google.android.play.core.install;

/**
 * An in-app update install state: a, its install status.
 */
public final class zza {
    public final int a;

    public zza(int installStatus) {
        this.a = installStatus;
    }
}
