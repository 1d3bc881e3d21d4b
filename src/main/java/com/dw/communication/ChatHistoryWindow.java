/*
 * Builds a summary over the newest ChatMessage entries, at most 500. It counts unread incoming
 * messages, sets hasOlder when limit exceeds that count, and collects distinct non-empty sender
 * names from newest to oldest. Sender names are ordered by insertion into a LinkedHashSet.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class ChatHistoryWindow {
    public final boolean hasOlder;
    public final boolean truncated;
    public final int count;
    public final int limit;
    public final LinkedHashSet uniqueMessages = new LinkedHashSet();
    public ChatHistoryWindow(ArrayList entries, int limit) {
        this.limit = Math.max(0, limit);
        count = Math.min(500, entries.size());
        int start = entries.size() - count;
        int unreadIncoming = 0;
        for (int i = start; i < entries.size(); ++i) {
            ChatMessage candidate = (ChatMessage) entries.get(i);
            if (!candidate.mine && !candidate.read) ++unreadIncoming;
        }
        hasOlder = this.limit > unreadIncoming;
        int seenIncoming = 0;
        for (int i = entries.size() - 1; i >= start; --i) {
            ChatMessage candidate = (ChatMessage) entries.get(i);
            if (candidate.mine) continue;
            ++seenIncoming;
            // A read message is skipped unless hasOlder holds and it is among the newest `limit`
            // incoming ones; for example, with limit 3 and one unread, the 3 newest incoming
            // senders are kept.
            if (candidate.read && (!hasOlder || seenIncoming > this.limit)) continue;
            String sender = AppPrefs.bestSenderName(candidate);
            if (!sender.isEmpty()) uniqueMessages.add(sender);
        }
        truncated = entries.size() > count || this.limit > seenIncoming;
    }
}
