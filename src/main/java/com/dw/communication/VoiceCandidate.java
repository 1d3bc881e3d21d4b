package com.dw.communication;

/**
 * What AppPrefs.scoreVoice needs to know of one phone text-to-speech voice.
 */
public final class VoiceCandidate {
    public final int quality;
    public final int latency;
    public final String name;
    public final String localeTag;
    public final boolean requiresNetwork;

    public VoiceCandidate(int quality, int latency, String name, String localeTag, boolean requiresNetwork) {
        this.quality = quality;
        this.latency = latency;
        this.name = name;
        this.localeTag = localeTag;
        this.requiresNetwork = requiresNetwork;
    }
}
