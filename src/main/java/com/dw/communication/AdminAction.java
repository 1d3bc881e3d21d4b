package com.dw.communication;

/** One change made to a company's admins: what was done, to whom, and a note for the history. */
public final class AdminAction {
    public final String action;
    public final String actor;
    public final String note;

    public AdminAction(String action, String actor, String note) {
        this.action = action;
        this.actor = actor;
        this.note = note;
    }
}
