package com.dw.communication;

import mp3.PsyModel;
import mpg.ChannelBlock;

/**
 * The input decoder's parts for one MP3 encode: the synthesis and layer decoders, the bit reader,
 * the layer III decoder, the DCT and windowing banks (read back through casts), and the channel
 * block and model they share. kind names the decoder's shape and is only held.
 */
public final class DecoderState {
    public final int kind;
    public Object synth;
    public Object layerDecoder;
    public Object bitReader;
    public Object layerThree;
    public Object dct;
    public Object windowing;
    public PsyModel psyModel;
    public ChannelBlock channelBlock;

    public DecoderState(int kind) {
        this.kind = kind;
    }
}
