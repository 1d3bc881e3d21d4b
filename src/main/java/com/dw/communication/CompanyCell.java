package com.dw.communication;

/** One department of an org chart, with the id of its head (empty when none). */
public final class CompanyCell {
    public final String id;
    public final String name;
    public final String headId;

    public CompanyCell(String id, String name, String headId) {
        this.id = id;
        this.name = name;
        this.headId = headId;
    }
}
