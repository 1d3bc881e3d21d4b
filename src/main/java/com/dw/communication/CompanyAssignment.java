package com.dw.communication;

/**
 * The company a person is suggested for, why, and how sure the match is. companyId is
 * "unassigned" when no company fits.
 */
public final class CompanyAssignment {
    public final TextOption person;
    public final String companyId;
    public final String companyName;
    public final String detail;
    public final String confidence;
    public final String reason;

    public CompanyAssignment(TextOption person, String companyId, String companyName, String detail, String confidence, String reason) {
        this.person = person;
        this.companyId = companyId;
        this.companyName = companyName;
        this.detail = detail;
        this.confidence = confidence;
        this.reason = reason;
    }
}
