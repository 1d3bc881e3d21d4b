package com.dw.communication;

import mp3.EncoderService;
import mp3.PsyModel;
import mpg.DecoderFront;

/**
 * The MP3 encoder's shared parts as the psychoacoustic model reaches them: the frame service, the
 * input decoder front, the output service and the model itself. Wired once per encode.
 */
public final class EncoderCore {
    public EncoderService service;
    public DecoderFront decoderFront;
    public EncoderService outputService;
    public PsyModel psyModel;
}
