package com.dw.communication;

/** One on-device model of the catalog: what it is for, how big it is and what it needs. */
public final class ChatTarget {
    public final String id;
    public final String type;
    public final String title;
    public final String subtitle;
    public final long sizeBytes;
    public final String version;
    public final String detail;

    public ChatTarget(String id, String type, String title, String subtitle, long sizeBytes, String version, String detail) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.sizeBytes = sizeBytes;
        this.version = version;
        this.detail = detail;
    }
}
