package com.dw.communication;

import org.json.JSONObject;

/**
 * A team form as loaded: its id, its JSON and whether its results may be shown. Also holds the
 * relative float comparison the audio encoder uses.
 */
public final class ChatResult {
    public final String id;
    public final JSONObject form;
    public final boolean resultsVisible;

    public ChatResult(String id, JSONObject form, boolean resultsVisible) {
        this.id = id;
        this.form = form;
        this.resultsVisible = resultsVisible;
    }

    /** True when a and b differ by at most one millionth of the larger magnitude. */
    public static boolean nearlyEqual(float a, float b) {
        float scale = Math.max(Math.abs(a), Math.abs(b));
        return Math.abs(a - b) <= scale * 1e-6f;
    }

    public static boolean notNearlyEqual(float a, float b) {
        return !nearlyEqual(a, b);
    }

    /** Counting the bits of a VBR region is the MP3 encoder core's work, which is not in this build. */
    public int countRegions(mp3.ChannelContext context) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }
}
