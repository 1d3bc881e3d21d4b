/*
 * Holds a fixed, read-only list of chat themes and stores one theme choice per conversation in
 * private shared preferences, keyed by the conversation id. findTheme resolves an id against the
 * list, and saveTheme uses it to decide whether to store the entry or remove it.
 */
package com.dw.communication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ChatThemes {
    /**
     * Each entry's numeric arguments go to ChatTheme unchanged, and the wrapper makes the list
     * reject any change at runtime.
     */
    public static final List<ChatTheme> themes = Collections.unmodifiableList(Arrays.asList(
            new ChatTheme("sky", "Sky", -1510148, -3808267, -1, -15261397, -11901584),
            new ChatTheme("meadow", "Meadow", -1509908, -3807020, -1, -15391204, -11901098),
            new ChatTheme("sand", "Sand", -593948, -1190733, -1035, -13950696, -9543341),
            new ChatTheme("rose", "Rose", -200974, -669228, -1, -14020072, -8762792),
            new ChatTheme("dusk", "Dusk", -15064528, -12756352, -14405564, -1511692, -6640965),
            new ChatTheme("ink", "Ink", -15592942, -13684945, -14935012, -986896, -5658199)));

    /**
     * Linear search by exact, case-sensitive id, so a null, empty or unknown id gives null.
     */
    public static ChatTheme findTheme(final String id) {
        if (id == null || id.isEmpty() || "".equals(id)) {
            return null;
        }
        for (final ChatTheme theme : themes) {
            if (theme.id.equals(id)) {
                return theme;
            }
        }
        return null;
    }

    public static void saveTheme(final Context context, final String conversationId, String themeId) {
        // The conversation id is the preference key, so without one nothing is saved.
        if (conversationId == null || conversationId.isEmpty()) {
            return;
        }
        // An unknown or null theme id is treated as a request to clear, so saving "Sky" instead of
        // "sky" removes the stored choice.
        if (findTheme(themeId) == null) {
            themeId = "";
        }
        final SharedPreferences preferences = context.getSharedPreferences("eagle_chat_theme", 0);
        if (themeId.isEmpty()) {
            preferences.edit().remove(conversationId).apply();
            return;
        }
        preferences.edit().putString(conversationId, themeId).apply();
    }
}
