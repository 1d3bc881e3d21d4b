/*
 * Builds one read-only contact, group or invite entry from a discovery response item, using the
 * list tab to decide which JSON keys and nested objects to read. The constructor either fills
 * every field or throws IllegalArgumentException when the item breaks a rule for its tab, so
 * callers can skip entries that fail.
 */
package com.dw.communication;

import java.time.Instant;

import org.json.JSONObject;

/** Immutable record parsed from one item of a discovery response. */
public final class ContactRecord {
    public final ListTab kind;
    public final String targetId;
    public final String profileId;
    public final String referenceId;
    public final String displayName;
    public final String nickname;
    public final String avatarUrl;
    public final String status;
    public final String direction;
    public final boolean sharedGroup;
    public final boolean sameCompany;
    public final boolean joined;
    public final boolean revoked;
    public final String expiresAt;

    public ContactRecord(ListTab kind, JSONObject item) {
        if (item == null) throw new IllegalArgumentException("Invalid discovery response.");
        this.kind = kind;
        // For profile-based tabs the item itself carries the profile fields; other tabs nest them
        // under "profile", which may be absent.
        JSONObject profile = JsonUtils.isProfileBased(kind) ? item : item.optJSONObject("profile");
        if ((kind == ListTab.CONTACTS || kind == ListTab.REQUESTS) && profile == null) {
            throw new IllegalArgumentException("Invalid request profile.");
        }
        // Example: for REQUESTS the key is "requestId", and for a tab that is neither
        // profile-based, CONTACTS nor REQUESTS it falls through to "inviteId".
        String idKey = JsonUtils.isProfileBased(kind)
                ? "profileId"
                : kind == ListTab.CONTACTS
                        ? "contactId"
                        : kind == ListTab.REQUESTS
                                ? "requestId"
                                : "inviteId";
        // GROUPS ignore idKey and take the id through readId instead.
        targetId = kind == ListTab.GROUPS ? JsonUtils.readId(item) : JsonUtils.readString(idKey, item);
        profileId = profile == null ? "" : JsonUtils.readString("profileId", profile);
        // Only GROUPS, REQUESTS and INVITES get a reference id; every other tab stores "".
        referenceId = kind == ListTab.GROUPS || kind == ListTab.REQUESTS || kind == ListTab.INVITES
                ? JsonUtils.readId(item)
                : "";
        // An entry without a profile that is not a group is shown as "Invitation".
        displayName = kind == ListTab.GROUPS
                ? JsonUtils.readLimited(item, "title", 160)
                : profile == null
                        ? "Invitation"
                        : JsonUtils.readLimited(profile, "displayName", 160);
        nickname = profile == null ? "" : JsonUtils.readLimited(profile, "nickname", 80);
        String avatar = JsonUtils.readLimited(kind == ListTab.GROUPS ? item : profile, "avatarUrl", 2048);
        avatarUrl = avatar.startsWith("https://") ? avatar : "";
        // The status key depends on the tab: "contactStatus" for profile-based tabs, "joinStatus"
        // for GROUPS, "status" otherwise.
        status = JsonUtils.readLimited(item, JsonUtils.isProfileBased(kind) ? "contactStatus" : kind == ListTab.GROUPS ? "joinStatus" : "status", 20);
        direction = JsonUtils.readLimited(item, JsonUtils.isProfileBased(kind) ? "contactDirection" : "direction", 16);
        sharedGroup = JsonUtils.readFlag("sharedGroup", item);
        sameCompany = JsonUtils.readFlag("sameCompany", item);
        // CONNECTIONS entries are rejected unless their status is exactly "accepted".
        if (kind == ListTab.CONNECTIONS && !"accepted".equals(status)) {
            throw new IllegalArgumentException("An accepted connection is required.");
        }
        // PEERS need both flags present as real JSON booleans, not strings, and at least one of
        // them true.
        if (kind == ListTab.PEERS
                && (!(item.opt("sharedGroup") instanceof Boolean) || !(item.opt("sameCompany") instanceof Boolean)
                        || (!sharedGroup && !sameCompany))) {
            throw new IllegalArgumentException("Current peer membership is unavailable.");
        }
        // A "blocked" status is rejected only on tabs that isRestricted reports.
        if (JsonUtils.isRestricted(kind) && "blocked".equals(status)) {
            throw new IllegalArgumentException("This person is unavailable.");
        }
        joined = JsonUtils.readFlag("joined", item);
        if (joined) JsonUtils.readFlag("canReview", item);
        JsonUtils.readFlag("discoverable", item);
        revoked = JsonUtils.readFlag("revoked", item);
        expiresAt = JsonUtils.readLimited(item, "expiresAt", 60);
        // For invites, expiresAt must parse as an ISO-8601 instant; otherwise Instant.parse throws
        // DateTimeParseException out of the constructor.
        if (kind == ListTab.INVITES) Instant.parse(expiresAt);
    }
}
