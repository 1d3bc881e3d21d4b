/*
 * Holds one approval entry whose constructor turns each null text argument into an empty string,
 * and whose review status follows the approved flag; isPending reads that status back.
 */
package com.dw.communication;

public final class ApprovalRecord {
    public boolean active;
    public boolean approved;
    public final String code;
    public final String description;
    public final String label;
    public String note;
    public final String name;
    public int priority;
    public String reviewStatus;
    public final String url;

    /**
     * The count argument is clamped but its result is not stored, so no field reflects it.
     */
    public ApprovalRecord(String name, String label, String url, String description, String code, String note, boolean active, boolean approved, int priority, String reviewStatus, int count) {
        this.name = name == null ? "" : name;
        this.label = label == null ? "" : label;
        this.url = url == null ? "" : url;
        this.description = description == null ? "" : description;
        this.code = code == null ? "" : code;
        this.note = note == null ? "" : note;
        this.active = active;
        this.approved = approved;
        // Negative priorities are clamped to zero, so -3 becomes 0 and 7 stays 7.
        this.priority = Math.max(0, priority);
        // An approved record always gets "approved". Otherwise a null status becomes "none" and
        // any other value is trimmed, so " pending " is stored as "pending".
        this.reviewStatus = approved ? "approved" : reviewStatus == null ? "none" : reviewStatus.trim();
        Math.max(0, count);
    }

    public final boolean isPending() {
        // The match ignores case, so "PENDING" counts. An approved record never counts as pending,
        // even if its status says pending.
        return !this.approved && "pending".equalsIgnoreCase(this.reviewStatus);
    }
}
