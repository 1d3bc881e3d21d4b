package com.dw.communication;

/** Text together with its target and raw bytes. */
public final class TextPayload {
    /**
     * Fields are final, but the byte array is stored without copying.
     */
    public final String text; public final x0.f_2 target; public final byte[] untrust;
    public TextPayload(String text, x0.f_2 target, byte[] untrust) {
        this.text = text; this.target = target; this.untrust = untrust;
    }
}
