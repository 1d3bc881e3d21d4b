package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.content.Context;
import android.content.SharedPreferences;

/** The preferences of the messaging client, where its proxy notification settings are kept. */
public abstract class wg {
    public static SharedPreferences a(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
