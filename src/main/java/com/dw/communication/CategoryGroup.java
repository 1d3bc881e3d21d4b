package com.dw.communication;

import java.util.List;

/** One step of an approval route: its name, due time, route and the approvers it waits for. */
public final class CategoryGroup {
    public final int dueHours;
    public final String name;
    public final String route;
    public final List approverIds;

    public CategoryGroup(int dueHours, String name, String route, List approverIds) {
        this.dueHours = dueHours;
        this.name = name;
        this.route = route;
        this.approverIds = approverIds;
    }
}
