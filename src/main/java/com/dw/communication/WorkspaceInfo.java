package com.dw.communication;

/**
 * One membership entry of the company directory kept on this device: the company, the member's
 * role and membership status, the email of who made it, and its approval state, such as
 * "pending_company" until the Super admin approves a new company.
 */
public final class WorkspaceInfo {
    public final String companyId;
    public final String companyName;
    public final String role;
    public final String status;
    public final String email;
    public final String state;

    public WorkspaceInfo(String companyId, String companyName, String role, String status, String email, String state) {
        this.companyId = companyId;
        this.companyName = companyName;
        this.role = role;
        this.status = status;
        this.email = email;
        this.state = state;
    }
}
