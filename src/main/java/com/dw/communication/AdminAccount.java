/*
 * Immutable holder for one admin account's company membership. Its constructor replaces every null
 * argument so that no field is ever null: text fields become an empty string, and a missing state
 * becomes "pending_company".
 */
package com.dw.communication;

public final class AdminAccount {

    public final String companyId;

    public final String companyName;

    public final String role;

    public final String status;

    public final String email;

    public final String state;

    public AdminAccount(String companyId, String companyName, String role, String status, String email, String state) {
        this.companyId = companyId == null ? "" : companyId;
        this.companyName = companyName == null ? "" : companyName;
        this.role = role == null ? "" : role;
        this.status = status == null ? "" : status;
        this.email = email == null ? "" : email;
        this.state = state == null ? "pending_company" : state;
    }
}
