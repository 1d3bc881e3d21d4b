package com.dw.communication;

import java.util.ArrayList;

/**
 * The preview of a pasted member list before anything is imported: a title, how many rows are
 * ready and how many need attention, and the rows themselves (MemberImportRow).
 */
public final class MemberImportPreview {
    public String title = "";
    public int readyCount;
    public int attentionCount;
    public final ArrayList rows = new ArrayList();
}
