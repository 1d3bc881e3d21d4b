/*
 * Static helpers that filter chat entries and derive text from them. An entry counts as a contact
 * only if its id is non-empty and it is neither muted nor locked. Search text is built only for
 * such entries, and a dedupe key is taken from the body or, when that is blank, from the
 * conversation id.
 */
package com.dw.communication;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class ContactHelper {
    public static final Pattern URL_PATTERN = Pattern.compile("(?i)(?:https?://|www\\.)[^\\s<>]+");

    public static boolean isValidContact(ChatMessage entry) {
        if (entry == null) return false;

        // A null id is treated as empty, so it fails the check.
        String id = entry.id != null ? entry.id : "";
        return !id.isEmpty() && !entry.muted && !entry.locked;
    }

    public static String buildSearchText(ChatMessage entry) {
        if (!isValidContact(entry)) return "";
        // Null fields become empty strings but their separating spaces stay. Locale.ROOT keeps the
        // lowercasing the same whatever the device locale.
        return ((entry.conversationId != null ? entry.conversationId : "") + " " +
                (entry.footer != null ? entry.footer : "") + " " +
                (entry.body != null ? entry.body : "") + " " +
                (entry.translation != null ? entry.translation : "") + " " +
                (entry.channel != null ? entry.channel : "") + " " +
                (entry.label != null ? entry.label : ""))
                .toLowerCase(Locale.ROOT);
    }

    public static String buildDedupeKey(ChatMessage entry) {
        String identity = (entry.body != null ? entry.body : "").trim().toLowerCase(Locale.ROOT);
        // Example: body "  Hello " gives "email:hello"; a blank body with conversation id "Team"
        // gives "name:team".
        return identity.isEmpty()
                ? "name:" + (entry.conversationId != null ? entry.conversationId : "").trim().toLowerCase(Locale.ROOT)
                : "email:" + identity;
    }
}
