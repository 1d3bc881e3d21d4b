/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package com.dw.communication;

import mp3.BandTable;
import mp3.EncoderLink;

/** The VBR stage slot, wired to the core, the quantization stage and the band tables. */
public final class VbrStage {
    public Object innerBands;
    public EncoderCore core;
    public EncoderLink coreLink;
    public QuantizeStage quantizeStage;
    public BandTable bandTable;

    public VbrStage(int kind) {
    }
}
