/*
 * Pairs a primary and a secondary session so they can be passed around as one value; it never
 * creates or closes them.
 */
package com.dw.communication;

import ai.onnxruntime.OrtSession;

/** Holds two ONNX Runtime sessions. */
public final class OnnxSessionPair {
    public final OrtSession primarySession;
    public final OrtSession secondarySession;

    public OnnxSessionPair(OrtSession primarySession, OrtSession secondarySession) {
        this.primarySession = primarySession;
        this.secondarySession = secondarySession;
    }
}
