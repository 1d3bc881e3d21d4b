package com.dw.communication;

/**
 * When to remind the signed-in account of contact invitations that still wait for an answer: at
 * most once a day, and only while some are pending.
 */
public final class ContactReminders {
    public static final long INTERVAL_MS = 24L * 60L * 60L * 1000L;

    /** The preference key of an account's last reminder; a blank account shares one key. */
    public static String reminderKey(String account) {
        String key = AccountStore.normalizeKey(account);
        return "last_reminder_" + (key.isEmpty() ? "anonymous" : key);
    }

    /** A clock set back before the last reminder allows a new one at once. */
    public static boolean shouldSendReminder(long lastSentAt, int pendingCount, long now) {
        if (pendingCount <= 0) return false;
        return lastSentAt <= 0L || now < lastSentAt || now - lastSentAt >= INTERVAL_MS;
    }
}
