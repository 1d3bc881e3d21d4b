package com.dw.communication;

import java.util.ArrayDeque;

/**
 * Translated results waiting to be spoken (QueuedResult items, oldest first) and the one being
 * spoken now. queuedChars counts the characters still queued; trim drops the oldest items while
 * that count is above maxChars. Callers lock the queue itself.
 */
public final class ResultQueue {
    public ArrayDeque items;
    public Object inFlight;
    public int queuedChars;
    public int maxChars;

    public final void trim() {
        while (queuedChars > maxChars && !items.isEmpty()) {
            QueuedResult dropped = (QueuedResult) items.pollFirst();
            queuedChars -= dropped.text.length();
        }
    }

    public final void clear() {
        items.clear();
        inFlight = null;
        queuedChars = 0;
    }
}
