/*
 * Holds a success flag, an untyped item list and a message; the fields are final, but the list
 * itself can still change.
 */
package com.dw.communication;

import java.util.ArrayList;

public final class ListResult {
    public final boolean ok;
    public final ArrayList items;
    public final String message;

    public ListResult(boolean ok, ArrayList items, String message) {
        this.ok = ok;
        this.items = items;
        this.message = message;
    }
}
