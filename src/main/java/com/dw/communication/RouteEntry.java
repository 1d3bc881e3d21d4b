/*
 * Holds one entry's identity, form, assignees, timing fields, creation time, note, version and
 * status, together with its owner ChatMessage. All values are fixed in the constructor.
 */
package com.dw.communication;

import java.util.ArrayList;

/**
 * Fields are final; title and note become "" when null, and startLocal passes through
 * CommunicatorUtils.normalizeHandle. Every other field keeps the value given, including null.
 */
public final class RouteEntry {
    public final String id;
    public final String title;
    public final String formId;
    public final ArrayList assigneeIds;
    public final String frequency;
    public final String timeZone;
    public final String startLocal;
    public final String dueHours;
    public final String createdAt;
    public final String note;
    public final int version;
    public final String status;
    public final ChatMessage owner;

    public RouteEntry(String id, String title, String formId, ArrayList assigneeIds, String frequency, String timeZone, String startLocal, String dueHours, String createdAt, String note, int version, String status, ChatMessage owner) {
        this.id = id;
        this.title = title == null ? "" : title;
        this.formId = formId;
        // The list reference is stored as given, so later changes the caller makes to that list
        // show through this final field.
        this.assigneeIds = assigneeIds;
        this.frequency = frequency;
        this.timeZone = timeZone;
        this.startLocal = CommunicatorUtils.normalizeHandle(startLocal);
        this.dueHours = dueHours;
        this.createdAt = createdAt;
        this.note = note == null ? "" : note;
        this.version = version;
        this.status = status;
        this.owner = owner;
    }
}
