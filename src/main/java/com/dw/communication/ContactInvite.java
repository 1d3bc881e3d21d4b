/*
 * Holds one contact invitation as received, with normalized handle text for sorting and empty
 * strings in place of a missing message or avatar.
 */
package com.dw.communication;

public final class ContactInvite {
    public final String id;
    public final String peerId;
    public final String name;
    public final String sortKey;
    public final String createdAt;
    public final String updatedAt;
    public final String status;
    public final String direction;
    public final String message;
    public final String avatarUrl;
    /**
     * Note and reason are the only mutable fields; both start empty rather than null.
     */
    public String note = "";
    public String reason = "";

    public ContactInvite(String id, String peerId, String name, String createdAt, String updatedAt, String status, String direction, String message, String avatarUrl, String handle) {
        this.id = id;
        this.peerId = peerId;
        this.name = name;
        // The sort key comes from the handle argument, which is not stored itself.
        this.sortKey = CommunicatorUtils.normalizeHandle(handle);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.status = status;
        this.direction = direction;
        this.message = message == null ? "" : message;
        this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
    }

    public final boolean isAccepted() {
        // Status and direction checks ignore case, so "Accepted" and "ACCEPTED" both count.
        return "accepted".equalsIgnoreCase(this.status);
    }

    /**
     * True only when both the direction is incoming and the status is pending.
     */
    public final boolean isIncomingPending() {
        return "incoming".equalsIgnoreCase(this.direction) && "pending".equalsIgnoreCase(this.status);
    }
}
