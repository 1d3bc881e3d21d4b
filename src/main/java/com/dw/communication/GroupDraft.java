package com.dw.communication;

import java.util.ArrayList;

/**
 * Mutable draft with non-null defaults; the list fields are final, but their contents change in
 * place.
 */
public final class GroupDraft {public String accountType = "individual";
    public String displayName = ""; public String description = ""; public String memberRole = "member";
    public String visibility = "none"; public String avatarUrl = ""; public String inviteCode = "";
    public final ArrayList<String> memberList = new ArrayList<>(); public final ArrayList<String> adminList = new ArrayList<>();
    public final ArrayList<String> pendingList = new ArrayList<>(); public final ArrayList<String> removedList = new ArrayList<>();
    public final ArrayList<String> tagList = new ArrayList<>();}
