package com.dw.communication;

/**
 * One choice in a voice picker. kind is 1 automatic, 2 my voice, 3 local neural voice, 4 world
 * neural voice, 5 phone voice; voiceEntry is the pack of a local voice and index its speaker copy
 * (the speaker number for a world voice). available is false while the voice still needs a
 * download.
 */
public final class VoiceItem {
    public final String id;
    public final String label;
    public final int kind;
    public final ModelPack voiceEntry;
    public final int index;
    public final boolean available;

    public VoiceItem(String id, String label, int kind, ModelPack voiceEntry, int index, boolean available) {
        this.id = id;
        this.label = label;
        this.kind = kind;
        this.voiceEntry = voiceEntry;
        this.index = index;
        this.available = available;
    }
}
