package com.dw.communication;

import android.content.Context;

import java.util.Collections;

import org.json.JSONObject;

/**
 * The People-directory visibility chosen during onboarding. saveSelection keeps the level on this
 * phone; visibilityRequest is the profile update that tells the server whether the profile is
 * listed ("everyone") or not.
 */
public final class Profiles {
    private Profiles() {
    }

    public static void saveSelection(Context context, String level) {
        AppPrefs.saveDirectoryLevel(context, level);
    }

    public static JSONObject visibilityRequest(Context context, String level) {
        return new JSONObject(Collections.singletonMap("directoryOptIn", "everyone".equals(level)));
    }
}
