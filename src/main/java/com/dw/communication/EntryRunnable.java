package com.dw.communication;

import android.widget.EditText;

import java.util.ArrayList;

/**
 * Adds the entry field's trimmed text to a profile list and redraws the list. A blank entry, a
 * repeat (ignoring case) or a full list adds nothing.
 */
public final class EntryRunnable implements Runnable {
    public final ProfessionalNetworkView view;
    public final EditText input;
    public final ArrayList list;
    public final int maxItems;
    public final Runnable render;
    public final int kind;

    public EntryRunnable(ProfessionalNetworkView view, EditText input, ArrayList list, int maxItems, Runnable render, int kind) {
        this.view = view;
        this.input = input;
        this.list = list;
        this.maxItems = maxItems;
        this.render = render;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!view.canUpdate() || view.loading) {
            return;
        }
        String entry = input.getText().toString().trim();
        if (entry.isEmpty() || list.size() >= maxItems) {
            return;
        }
        for (Object existing : list) {
            if (entry.equalsIgnoreCase((String) existing)) {
                return;
            }
        }
        list.add(entry);
        input.setText("");
        render.run();
    }
}
