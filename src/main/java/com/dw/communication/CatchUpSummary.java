package com.dw.communication;

import java.util.ArrayList;

/**
 * What a chat's catch-up found among recent messages: mentions of the user and action requests,
 * how many messages were skipped, and whether older messages were left out.
 */
public final class CatchUpSummary {
    public final ArrayList<CatchUpEntry> mentions = new ArrayList<CatchUpEntry>();
    public final ArrayList<CatchUpEntry> requests = new ArrayList<CatchUpEntry>();
    public int skippedCount;
    public boolean truncated;
    public boolean mentionsDisabled;
}
