/*
 * Mutable group form state with non-null defaults: strings start as fixed values or empty, and the
 * five lists are final, so callers fill or clear them in place.
 */
package com.dw.communication;

import java.util.ArrayList;

public final class GroupDraft {public String accountType = "individual";
    public String displayName = ""; public String description = ""; public String memberRole = "member";
    public String visibility = "none"; public String avatarUrl = ""; public String inviteCode = "";
    public String logoFileName = "";
    public final ArrayList<AdminAccount> memberList = new ArrayList<>(); public final ArrayList<JoinRequest> adminList = new ArrayList<>();
    public final ArrayList<CompanyAdmin> pendingList = new ArrayList<>(); public final ArrayList<AdminAction> removedList = new ArrayList<>();
    public final ArrayList<CompanyAssignment> tagList = new ArrayList<>();}
