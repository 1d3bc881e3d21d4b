package com.dw.communication;

/** Told when the voices available for speaking change, e.g. after a new voice recording is saved. */
public interface VoiceListener {
    void onChanged();
}
