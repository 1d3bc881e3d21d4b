/*
 * Pairs a QuestionSetSnapshot with a string id, so both travel together as one value whose
 * references cannot be reassigned.
 */
package com.dw.communication;

public final class IdentifiedItem {
    public final QuestionSetSnapshot item;
    public final String id;

    public IdentifiedItem(QuestionSetSnapshot item, String id) {
        this.item = item;
        this.id = id;
    }
}
