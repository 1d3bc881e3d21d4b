package com.dw.communication;

/** One row of a ReportPanel, picked by its key. */
public final class ReportEntry {
    public final String key;

    public ReportEntry(String key) {
        this.key = key;
    }
}
