package com.dw.communication;

import java.util.List;

/**
 * Three uses, by constructor: a person of an org chart (id, name, department, manager, roles); a
 * company picked in the chooser (company, type 0 individual, 1 join, 2 create, name, role,
 * status); and the state of one model download (who runs it, bytes so far, request, listener,
 * label).
 */
public final class CompanyChoice {
    public String id;
    public String displayName;
    public String departmentId;
    public String managerId;
    public List roleIds;

    public String companyId;
    public int type;
    public String companyName;
    public String role;
    public String status;

    public Object detector;
    public long[] progress;
    public int index;
    public Object listener;
    public String label;

    public CompanyChoice(String id, String displayName, String departmentId, String managerId, List roleIds) {
        this.id = id;
        this.displayName = displayName;
        this.departmentId = departmentId;
        this.managerId = managerId;
        this.roleIds = roleIds;
    }

    public CompanyChoice(String companyId, int type, String companyName, String role, String status) {
        this.companyId = companyId;
        this.type = type;
        this.companyName = companyName;
        this.role = role;
        this.status = status;
    }

    public CompanyChoice(Object detector, long[] progress, int index, Object listener, String label) {
        this.detector = detector;
        this.progress = progress;
        this.index = index;
        this.listener = listener;
        this.label = label;
    }
}
