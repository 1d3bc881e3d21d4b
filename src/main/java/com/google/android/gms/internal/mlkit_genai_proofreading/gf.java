package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.content.Context;

import playupdate.UpdateManager;

/** Makes the in-app update manager of the app. */
public abstract class gf {
    public static UpdateManager a(Context context) {
        return new UpdateManager();
    }
}
