/*
 * Orders several model types, choosing the comparison by kind and casting both arguments to match.
 * Conversations put an unread thread whose last message is deleted first, then pinned threads,
 * then the most recent activity. Invites put accepted ones first, launch requests put the newest
 * timestamp first, and text spans put the heaviest weight first. Every other kind compares byte
 * arrays by length and then by signed byte value.
 */
package com.dw.communication;

import java.util.Comparator;

public final class SortComparator2 implements Comparator {
    public final int kind;

    public SortComparator2(int type) {
        this.kind = type;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0: {
                Conversation2 c1 = (Conversation2) a;
                Conversation2 c2 = (Conversation2) b;
                // A conversation is flagged only when it has unread messages and its last message
                // is marked deleted; an empty message list is never flagged.
                boolean d1 = (c1.unreadCount > 0) && !c1.messages.isEmpty()
                        && ((ChatMessage) c1.messages.get(c1.messages.size() - 1)).deleted;
                boolean d2 = (c2.unreadCount > 0) && !c2.messages.isEmpty()
                        && ((ChatMessage) c2.messages.get(c2.messages.size() - 1)).deleted;
                // Flagged conversations sort before unflagged ones, whatever their pin state or
                // time.
                if (d1 != d2) return d1 ? -1 : 1;
                // With equal pin state the later lastActivityAt comes first; otherwise the pinned
                // conversation comes first.
                if (c1.pinned == c2.pinned) return c2.lastActivityAt.compareTo(c1.lastActivityAt);
                return c1.pinned ? -1 : 1;
            }
            case 1: {
                ContactInvite i1 = (ContactInvite) a;
                ContactInvite i2 = (ContactInvite) b;
                // The arguments are reversed, so accepted invites sort before those not accepted.
                return Boolean.compare(i2.isAccepted(), i1.isAccepted());
            }
            case 2: {
                LaunchRequest r1 = (LaunchRequest) a;
                LaunchRequest r2 = (LaunchRequest) b;
                return r2.timestamp.compareTo(r1.timestamp);
            }
            case 3: {
                TextSpan s1 = (TextSpan) a;
                TextSpan s2 = (TextSpan) b;
                return Integer.compare(s2.weight, s1.weight);
            }
            default: {
                byte[] k1 = (byte[]) a;
                byte[] k2 = (byte[]) b;
                // A shorter array always sorts first; at equal length the first differing byte
                // decides using signed values, so 0x7F (127) sorts after 0x80 (-128), because 127
                // - (-128) = 255 is positive.
                if (k1.length != k2.length) return k1.length - k2.length;
                for (int i = 0; i < k1.length; ++i) if (k1[i] != k2[i]) return k1[i] - k2[i];
                return 0;
            }
        }
    }
}
