package com.dw.communication;

/**
 * One row of a member import preview: an optional prefix (such as the row's status), the person's
 * name and an optional note about what needs attention.
 */
public final class MemberImportRow {
    public final String prefix;
    public final String name;
    public final String note;

    public MemberImportRow(String prefix, String name, String note) {
        this.prefix = prefix;
        this.name = name;
        this.note = note;
    }
}
