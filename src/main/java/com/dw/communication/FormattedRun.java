/*
 * Immutable run of text between start and end with an active flag; a null text is stored as an
 * empty string, so text is never null.
 */
package com.dw.communication;

public final class FormattedRun {
    public final boolean active;
    public final int end;
    public final int start;
    public final String text;

    public FormattedRun(int i, int i2, String str, boolean z) {
        this.text = str == null ? "" : str;
        this.start = i;
        this.end = i2;
        this.active = z;
    }
}
