/*
 * Immutable snapshot of an item's displayed sync state, with a check for whether two snapshots
 * show the same thing.
 */
package com.dw.communication;

public final class SyncSnapshot {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final String title;
    public final String subtitle;
    public final String summary;
    public final long timestamp;
    public final boolean active;
    public final boolean flagged;

    public SyncSnapshot(Object owner, Object first, Object second, String title, String subtitle, String summary, long timestamp, boolean active, boolean flagged) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.timestamp = timestamp;
        this.active = active;
        this.flagged = flagged;
    }

    public final boolean isSameAs(SyncSnapshot other) {
        // Any null other, inactive side, missing owner or first, or differing flag gives false
        // before the strings are read.
        if (other == null || !this.active || !other.active || this.owner == null || this.first == null || this.flagged != other.flagged) {
            return false;
        }
        // Owner, first and second are compared by reference and strings by equals; second may be
        // null only when flagged, so two flagged snapshots with null second and equal fields
        // match, and this snapshot's title, subtitle and summary must be non-null.
        return (this.second != null || this.flagged) && this.owner == other.owner && this.first == other.first && this.second == other.second && this.timestamp == other.timestamp && this.title.equals(other.title) && this.subtitle.equals(other.subtitle) && this.summary.equals(other.summary);
    }
}
