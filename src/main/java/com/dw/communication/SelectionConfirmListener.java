/*
 * Confirms a multi-select dialog. On click it counts the checked boxes against the allowed range
 * and, when out of range, shows the range in the title. Otherwise it replaces selectedIds with the
 * ids of the checked options, dismisses the dialog and rebuilds the owner's view.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

public final class SelectionConfirmListener implements View.OnClickListener {
    public final int maxSelections;
    public final AlertDialog dialog;
    public final DialogPresenter owner;
    public final boolean allowNone;
    public final List selectedIds;
    public final List options;
    public final String title;

    public final boolean[] checked;

    public SelectionConfirmListener(int maxSelections, AlertDialog dialog, DialogPresenter owner, String title, List selectedIds, List options, boolean allowNone, boolean[] checked) {
        this.owner = owner;
        this.checked = checked;
        this.maxSelections = maxSelections;
        this.allowNone = allowNone;
        this.dialog = dialog;
        this.title = title;
        this.selectedIds = selectedIds;
        this.options = options;
    }

    @Override
    public final void onClick(View view) {
        // Ignores clicks when the owner is not active or its dialog gate is active.
        if (!owner.isActive() || owner.dialogGate.isActive()) return;
        int selected = 0;
        for (boolean s : checked) if (s) selected++;
        int maxSelected = maxSelections;
        boolean allowNoneFlag = allowNone;
        AlertDialog d = dialog;
        // Example: maxSelections 3, allowNone false and none checked gives a title ending " (1 -
        // 3)" and the dialog stays open.
        if (selected > maxSelected || (!allowNoneFlag && selected == 0)) {
            d.setTitle(DialogPresenter.localize(owner.translate, title)
                    + " (" + (allowNoneFlag ? "0" : "1") + " - " + maxSelected + ")");
            return;
        }
        List ids = selectedIds;
        // The shared list is cleared in place, so every holder of it sees the new selection;
        // checked[i] pairs with options.get(i).
        ids.clear();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) ids.add(((JSONObject) options.get(i)).optString("id"));
        }
        d.dismiss();
        owner.rebuildView();
    }
}
