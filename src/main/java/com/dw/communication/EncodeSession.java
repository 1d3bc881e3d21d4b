package com.dw.communication;

/**
 * The state of one MP3 encode run, handed from Mp3Encoder.openInput to Mp3Encoder.decode so both
 * steps work on the same run.
 */
public final class EncodeSession {
}
