/*
 * Tests whether a conversation has the same id as the Conversation2 held in the source task's
 * payload; both kind values run the same comparison.
 */
package com.dw.communication;

import app.async.CallTask;

import java.util.function.Predicate;

public final class ChatIdPredicate implements Predicate {

    public final int kind;
    public final CallTask source;

    public ChatIdPredicate(CallTask source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    public final boolean test(Object object) {
        switch (kind) {
            case 0: {
                CallTask source = this.source;
                Conversation2 conversation = (Conversation2) object;
                boolean previewPaused = MainActivity.previewsPaused;
                // Both objects must be Conversation2 and the tested conversation's id must be
                // non-null, or the cast or the equals call throws.
                return conversation.id.equals(((Conversation2) source.payload).id);
            }
            default: {
                CallTask source = this.source;
                Conversation2 conversation = (Conversation2) object;
                boolean previewPaused = MainActivity.previewsPaused;
                return conversation.id.equals(((Conversation2) source.payload).id);
            }
        }
    }
}
