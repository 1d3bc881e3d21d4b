/*
 * Immutable holder for four strings (name, category, description and label), each set once in the
 * constructor.
 */
package com.dw.communication;

public final class DescriptorRecord {
    public final String name;
    public final String category;
    public final String description;
    public final String label;

    public DescriptorRecord(String n, String c, String d, String l) {
        name = n;
        category = c;
        description = d;
        label = l;
    }
}
