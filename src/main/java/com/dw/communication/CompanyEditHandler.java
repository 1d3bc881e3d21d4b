package com.dw.communication;

import java.util.List;

/**
 * A group's org chart: its id, version, departments (SanitizedTriple), roles (ConfigRecord) and
 * people (CompanyChoice). CommunicatorUtils parses and validates it.
 */
public final class CompanyEditHandler {
    public final String groupId;
    public final int version;
    public final List departments;
    public final List roles;
    public final List members;

    public CompanyEditHandler(String groupId, int version, List departments, List roles, List members) {
        this.groupId = groupId;
        this.version = version;
        this.departments = departments;
        this.roles = roles;
        this.members = members;
    }
}
