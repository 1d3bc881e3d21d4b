/*
 * Bundles a text with enabled and secure flags; a null text is stored as an empty string.
 */
package com.dw.communication;

public final class TextState {
    public final boolean enabled;
    public final boolean secure;
    public final String text;

    public TextState(String str, boolean z, boolean z2) {
        this.text = str == null ? "" : str;
        this.enabled = z;
        this.secure = z2;
    }
}
