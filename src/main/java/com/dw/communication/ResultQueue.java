package com.dw.communication;

import android.graphics.Typeface;

import java.util.ArrayDeque;

/**
 * Translated results waiting to be spoken (QueuedResult items, oldest first) and the one being
 * spoken now. queuedChars counts the characters still queued; trim drops the oldest items while
 * that count is above maxChars. Callers lock the queue itself. typeface is the face a loaded font
 * hands over for showing the queued text.
 */
public final class ResultQueue {
    public ArrayDeque items;
    public Object inFlight;
    public int queuedChars;
    public int maxChars;
    public Typeface typeface;

    public final void trim() {
        while (queuedChars > maxChars && !items.isEmpty()) {
            QueuedResult dropped = (QueuedResult) items.pollFirst();
            queuedChars -= dropped.text.length();
        }
    }

    public final void applyTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public final void clear() {
        items.clear();
        inFlight = null;
        queuedChars = 0;
    }
}
