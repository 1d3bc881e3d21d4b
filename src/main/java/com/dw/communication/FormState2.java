/*
 * Mutable state for one form: flags, order, tags, and entries that can be looked up by id.
 */
package com.dw.communication;

import java.util.ArrayList;

public final class FormState2 {
    public String name;
    public String summary;
    public boolean locked;
    public boolean archived;
    public boolean active;
    public int order;
    public ArrayList entries;
    public ArrayList tags;

    /**
     * Scans entries in order and returns the first GroupMember whose id equals entryId, or null
     * when none matches. entries must hold only GroupMember objects.
     */
    public final GroupMember findEntry(String entryId) {
        for (GroupMember session : (ArrayList<GroupMember>) entries) {
            if (!session.id.equals(entryId)) continue;
            return session;
        }
        return null;
    }
}
