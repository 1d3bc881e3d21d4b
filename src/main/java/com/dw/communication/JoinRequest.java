package com.dw.communication;

/**
 * One person's request to join a company, as stored with the company state: who asked, the
 * company asked for, and the status (pending_approval until an admin decides, then active).
 */
public final class JoinRequest {
    public final String personId;
    public final String personName;
    public final String email;
    public final String companyId;
    public final String companyName;
    public final String status;

    public JoinRequest(String personId, String personName, String email, String companyId, String companyName,
            String status) {
        this.personId = personId;
        this.personName = personName;
        this.email = email;
        this.companyId = companyId;
        this.companyName = companyName;
        this.status = status;
    }
}
