/*
 * Holds a timestamped identity. A null display name or email becomes empty text, and surrounding
 * whitespace is trimmed, e.g. " Team " becomes "Team".
 */
package com.dw.communication;

public final
class IdentityRecord
{
    public final String displayName;
    public final String email;
    public final String avatarUrl;
    public final long timestamp;

    public
    IdentityRecord(long timestamp, String displayName, String email, String avatarUrl)
    {
        this.displayName = displayName == null ? "" : displayName.trim();
        this.email = email == null ? "" : email.trim();
        // avatarUrl is not null-checked here; it goes through
        // CommunicatorUtils.normalizeTranslationMode instead.
        this.avatarUrl = CommunicatorUtils.normalizeTranslationMode(avatarUrl);
        this.timestamp = timestamp;
    }

}
