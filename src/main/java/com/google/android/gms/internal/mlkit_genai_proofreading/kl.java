package com.google.android.gms.internal.mlkit_genai_proofreading;

import mp3.EncoderConfig;

/** The slots of an encoder state or of a logged event's parameters, a to k. */
public final class kl {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
    public Object h;
    public Object i;
    public Object j;
    public Object k;

    /** Ends an encode: the internal state that config holds is let go. */
    public static void e(EncoderConfig config) {
        config.internal = null;
    }

    // Initializing an encode is done by jump3r inside Mp3Encoder.encode; re-initializing it for a
    // next file is the MP3 encoder core's work, and that core is not in this build.
    public int i(EncoderConfig config) {
        return 0;
    }

    public void h(EncoderConfig config) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }
}
