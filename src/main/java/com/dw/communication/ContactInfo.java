/*
 * Holds a contact's display name, lookup key and details, built in one of two ways. The first
 * constructor trims and normalises its input only when kind is 2; for any other kind it keeps the
 * values as given and uses "[]" when details is null. The second constructor accepts an expiry of
 * 1, 7 or 28 days only. It stores a random UUID in details and the expiry instant in lookupKey.
 */
package com.dw.communication;

import java.time.Instant;
import java.util.Locale;
import java.util.UUID;

public final class ContactInfo {
    public final String displayName;
    public final String lookupKey;
    public final String details;

    public ContactInfo(int kind, String displayName, String lookupKey, String details) {
        if (kind == 2) {
            this.displayName = displayName == null || displayName.trim().isEmpty() ? "Contact" : displayName.trim();
            this.lookupKey = lookupKey == null ? "" : lookupKey.trim().toLowerCase(Locale.US);
            this.details = details == null ? "" : details.trim();
        } else {
            this.displayName = displayName;
            this.lookupKey = lookupKey;
            this.details = details == null ? "[]" : details;
        }
    }

    public ContactInfo(long createdAtMillis, int expiryDays, String displayName) {
        if (expiryDays != 1 && expiryDays != 7 && expiryDays != 28) {
            throw new IllegalArgumentException("Invalid invitation expiry.");
        } else {
            this.displayName = displayName;
            this.details = UUID.randomUUID().toString();
            // The expiry is an ISO-8601 instant string; for example, createdAtMillis 0 with 7 days
            // adds 604800 seconds, giving "1970-01-08T00:00:00Z".
            this.lookupKey = Instant.ofEpochMilli(createdAtMillis).plusSeconds(expiryDays * 86400L).toString();
        }
    }
}
