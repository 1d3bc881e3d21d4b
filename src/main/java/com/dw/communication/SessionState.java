/*
 * Holds one session's text, label, active flag, signature buffer and request queue; reset returns
 * all of them to empty and inactive.
 */
package com.dw.communication;

public final class SessionState {
    public boolean active;
    public String text = "";
    public String label = "";
    public final SignaturePad buffer = new SignaturePad();
    public final RequestIdTracker queue = new RequestIdTracker(0);

    public void reset() {
        text = "";
        label = "";
        active = false;
        buffer.clear();
        queue.entries.clear();
    }
}
