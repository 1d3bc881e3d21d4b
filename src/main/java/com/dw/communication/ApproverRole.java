package com.dw.communication;

import java.util.List;

/** One role of an org chart and the people who hold it. */
public final class ApproverRole {
    public final String id;
    public final String name;
    public final List memberIds;

    public ApproverRole(String id, String name, List memberIds) {
        this.id = id;
        this.name = name;
        this.memberIds = memberIds;
    }
}
