package com.dw.communication;

/**
 * The last report of one language in a batch of translation downloads: its name, whether it is
 * still in progress (banner) or ready (progress), the message to show and whether it has reported
 * at all (finished).
 */
public final class PendingEntry {
    public final String name;
    public final boolean banner;
    public final boolean progress;
    public final String detail;
    public final boolean finished;

    public PendingEntry(String name, boolean banner, boolean progress, String detail, boolean finished) {
        this.name = name;
        this.banner = banner;
        this.progress = progress;
        this.detail = detail;
        this.finished = finished;
    }
}
