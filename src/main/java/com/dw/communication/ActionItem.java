package com.dw.communication;

/** Action entry with a code, a label, an optional subtitle and a callback. */
public final class ActionItem {
    public final int code;
    public final String label;
    public final String subtitle;
    public final boolean persistent;
    public final Runnable action;

    /** Creates an action item without secondary text. */
    public ActionItem(int code, Runnable action, String label) {
        this(code, action, label, "", false);
    }

    /** Creates an action item without secondary text and with the given flag. */
    public ActionItem(int code, String label, boolean persistent, Runnable action) {
        this(code, action, label, "", persistent);
    }

    /** Creates an action item with a secondary text. */
    public ActionItem(
            int code, Runnable action, String label, String subtitle, boolean persistent) {
        this.code = code;
        this.label = label;
        this.persistent = persistent;
        this.action = action;
        this.subtitle = subtitle;
    }
}
