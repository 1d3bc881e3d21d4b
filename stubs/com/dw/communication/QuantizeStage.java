/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package com.dw.communication;

import mp3.BandTable;
import mp3.EncoderLink;
import mp3.FrameQuantizer;

/** The quantization stage slot, wired to its band table, core link and quantizer. */
public final class QuantizeStage {
    public BandTable bandTable;
    public EncoderLink coreLink;
    public FrameQuantizer quantizer;
}
