/*
 * Screens text before it is queued as a SpeechRequest. It rejects empty text, text already queued,
 * text seen within the last four seconds, and anything arriving while five entries are queued.
 * Comparisons always use the normalized form, so differences in case, punctuation or spacing still
 * count as repeats. Each submit first prunes expired timestamps, then runs the checks, then
 * records the text in entries, sentTimes and recentTexts together; recentTexts supplies the
 * trailing context attached to each request.
 */
package com.dw.communication;

import android.os.SystemClock;

import java.text.Normalizer;
import java.util.Locale;

public final class MessageThrottle {
    public static final java.util.regex.Pattern punctuationPattern = java.util.regex.Pattern.compile(
            "[\\p{P}\\p{S}]+"
    );
    public static final java.util.regex.Pattern whitespacePattern = java.util.regex.Pattern.compile("\\s+");
    public final java.util.ArrayDeque<SpeechRequest> entries = new java.util.ArrayDeque<>();
    public final java.util.ArrayDeque<String> recentTexts = new java.util.ArrayDeque<>();
    public final java.util.ArrayDeque<FileEntry> sentTimes = new java.util.ArrayDeque<>();
    public final java.util.ArrayDeque<FileEntry> cooldowns = new java.util.ArrayDeque<>();
    public final ConnectionPool clock = new ConnectionPool(12);
    public final int maxEntries = 5;
    public final int maxRepeats = 3;
    public final int maxChars = 480;
    public final long windowMillis = 4_000L;
    public SpeechRequest lastEntry;
    public long lastSeen;
    public String lastResult = "";

    /**
     * Collapses whitespace, applies NFKC, lowercases with the root locale, turns each run of
     * punctuation or symbols into a space, then collapses and trims again. For example "  Hello,
     * World!! " becomes "hello world", and null or blank input gives "".
     */
    public static String normalize(String value) {
        String candidate = (value == null ? "" : whitespacePattern.matcher(value.trim()).replaceAll(" "));
        if (candidate.isEmpty()) {
            return "";
        }
        String normalized = Normalizer.normalize(candidate, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
        return whitespacePattern.matcher(punctuationPattern.matcher(normalized).replaceAll(" "))
                .replaceAll(" ")
                .trim();
    }

    /**
     * Compares the normalized form for exact equality against the last entry and every queued
     * entry.
     */
    public final boolean containsEntry(String normalized) {
        if (lastEntry != null && lastEntry.normalizedText.equals(normalized)) {
            return true;
        }
        for (SpeechRequest entry : entries) {
            if (entry.normalizedText.equals(normalized)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the remembered texts oldest first with newlines and keeps only the final maxChars
     * characters; three 200-character texts join to 602 characters and lose their first 122.
     */
    public final String recentText() {
        StringBuilder builder = new StringBuilder();
        for (String item : recentTexts) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(item);
        }
        if (builder.length() <= maxChars) {
            return builder.toString();
        }
        return builder.substring(builder.length() - maxChars);
    }

    // Returns 1 when queued, 2 when empty or a recent duplicate, 3 when the queue is full.
    public final synchronized int submit(String original) {
        // The order of checks decides the result: empty text first, then queued duplicates, then
        // recent and cooling texts, and the capacity limit last. So a repeat still returns 2 when
        // the queue is full.
        String trimmed = whitespacePattern.matcher(original.trim()).replaceAll(" ");
        String normalized = normalize(trimmed);
        lastResult = "";
        if (normalized.isEmpty()) {
            return 2;
        }

        long now = SystemClock.uptimeMillis();
        // Pruning first means a text older than windowMillis no longer blocks a resubmission.
        pruneExpired(now);
        if (containsEntry(normalized)) {
            return 2;
        }

        for (FileEntry limited : sentTimes) {
            if (limited.name.equals(normalized)) {
                return 2;
            }
        }

        for (FileEntry cooling : cooldowns) {
            if (cooling.name.equals(normalized)) {
                return 2;
            }
        }

        if (entries.size() >= maxEntries) {
            return 3;
        }

        // recentText() is read before the new text is added, so each request carries only the
        // earlier context.
        entries.addLast(new SpeechRequest(trimmed, recentText(), normalized));
        sentTimes.addLast(new FileEntry(now, normalized));
        // Caps sentTimes at 5 + 3 + 2 = 10 timestamps even when many arrive inside one window.
        while (sentTimes.size() > maxEntries + maxRepeats + 2) {
            sentTimes.removeFirst();
        }

        // Each remembered text is cut to 480 characters, so the loop below can always stop with a
        // single item under the limit.
        String remembered = trimmed.length() <= maxChars ? trimmed : trimmed.substring(0, maxChars);
        recentTexts.addLast(remembered);
        while (recentTexts.size() > maxRepeats) {
            recentTexts.removeFirst();
        }
        // After keeping at most three texts, drops older ones until the joined context fits in 480
        // characters.
        while (recentTexts.size() > 1 && recentText().length() > maxChars) {
            recentTexts.removeFirst();
        }

        return 1;
    }

    /**
     * Both deques hold entries in arrival order, so each scan stops at the first entry still
     * inside its window; a FileEntry's size field is read as the uptime it was recorded at.
     */
    public final void pruneExpired(long now) {
        while (!sentTimes.isEmpty()) {
            FileEntry item = sentTimes.peekFirst();
            if (item == null || now - item.size < windowMillis) {
                break;
            }
            sentTimes.removeFirst();
        }
        // Cooldown entries expire after 15 seconds, longer than the four-second repeat window.
        long cooldownMillis = 15_000L;
        while (!cooldowns.isEmpty()) {
            FileEntry item = cooldowns.peekFirst();
            if (item == null || now - item.size < cooldownMillis) {
                break;
            }
            cooldowns.removeFirst();
        }
    }
}
