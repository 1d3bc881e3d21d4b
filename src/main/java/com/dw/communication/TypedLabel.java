/*
 * Holds label text with its kind, rank and hint. Only hint is defaulted: a null hint becomes an
 * empty string.
 */
package com.dw.communication;

public final class TypedLabel {
    public final String text;
    public final int kind;
    public final int rank;
    public final String hint;

    public TypedLabel(int kind, int rank, String text, String hint) {
        this.text = text;
        this.kind = kind;
        this.rank = rank;
        this.hint = hint == null ? "" : hint;
    }
}
