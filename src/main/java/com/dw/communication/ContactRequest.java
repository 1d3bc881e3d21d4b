/*
 * Mutable record of a contact request and its contact details. The constructor sets the ids, keys
 * and flags, while the profile, presence and status fields start empty and are assigned later. The
 * predicates classify the request by comparing status and direction without regard to case.
 */
package com.dw.communication;

public final class ContactRequest {
    public final String requestId;
    public final String peerId;
    public String displayName;
    public String normalizedKey;
    public final boolean verified;
    public boolean blocked;
    public String avatarUrl;
    public String publicKey;
    public String note;
    public String label;
    public final String createdAt;
    public String firstName = "";
    public String status = "";
    public String direction = "";
    public String lastName = "";
    public String email = "";
    public String phone = "";
    public String role = "member";
    // Filled from the phone's address book when the contact is matched there.
    public String alias = "";
    public String location = "";
    public String organisation = "";
    public String jobTitle = "";
    public String lookupKey = "";
    public String presenceState = "";
    public String presenceText = "";
    public String presenceUpdatedAt = "";

    public ContactRequest(String requestId, String peerId, String displayName,
            String avatarUrl, String publicKey, String note, String label,
            String createdAt, String normalizedKey, boolean verified,
            boolean blocked) {
        this.requestId = requestId;
        this.peerId = peerId;
        this.displayName = displayName;
        // The handle is normalised here, so the raw argument is not what gets stored.
        this.normalizedKey = CommunicatorUtils.normalizeHandle(normalizedKey);
        this.verified = verified;
        this.blocked = blocked;
        this.avatarUrl = avatarUrl;
        this.publicKey = publicKey;
        // A null note, label or creation time becomes an empty string; avatarUrl and publicKey are
        // stored as given and may be null.
        this.note = note == null ? "" : note;
        this.label = label == null ? "" : label;
        this.createdAt = createdAt == null ? "" : createdAt;
    }

    /** Presence counts only when a state was reported. */
    public final boolean hasPresence() {
        return presenceState != null && !presenceState.trim().isEmpty();
    }

    /**
     * While status still holds its empty default, this check and both pending checks return false.
     */
    public final boolean isAccepted() {
        return "accepted".equalsIgnoreCase(status);
    }

    /**
     * Both parts must match, so a pending request whose direction is empty counts as neither
     * incoming nor outgoing.
     */
    public final boolean isIncoming() {
        return "pending".equalsIgnoreCase(status) &&
                "incoming".equalsIgnoreCase(direction);
    }

    public final boolean isOutgoing() {
        return "pending".equalsIgnoreCase(status) &&
                "outgoing".equalsIgnoreCase(direction);
    }
}
