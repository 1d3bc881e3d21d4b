/*
 * Holds four display strings and their Contact. The constructor turns null text into empty strings
 * and a null status into pending, so only owner can be null.
 */
package com.dw.communication;

public final class NameRecord {
    public final String title;
    public final String subtitle;
    public final String detail;
    public final String status;
    public final Contact owner;

    public NameRecord(String title, String subtitle,
            String detail, String status, Contact owner) {
        this.title = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.detail = detail == null ? "" : detail;
        this.status = status == null ? "pending" : status;
        this.owner = owner;
    }
}
