package com.dw.communication;

/**
 * Where a background download stands: whether it is active, items completed of total, and the
 * percent done; kind tells which service reported it. The first-run prompt reuses it as a
 * decision: enabled shows the what's-new sheet, percent picks the prompt kind.
 */
public final class DownloadProgress {
    public final boolean enabled;
    public final int completed;
    public final int total;
    public final int percent;
    public final int kind;

    public DownloadProgress(boolean enabled, int completed, int total, int percent, int kind) {
        this.enabled = enabled;
        this.completed = completed;
        this.total = total;
        this.percent = percent;
        this.kind = kind;
    }

    public DownloadProgress(int promptKind, boolean showWhatsNew) {
        this(showWhatsNew, 0, 0, promptKind, 0);
    }
}
