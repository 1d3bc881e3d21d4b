package com.dw.communication;

import java.util.ArrayList;

/** One section of the action grid and the items it shows. */
public final class ActionSection {
    public final ArrayList items;

    public ActionSection(ArrayList items) {
        this.items = items;
    }
}
