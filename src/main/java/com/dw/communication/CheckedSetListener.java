/*
 * Mirrors one checkbox into the owner's draft selection set, adding key when checked and removing
 * it when unchecked.
 */
package com.dw.communication;

import android.widget.CompoundButton;

import java.util.LinkedHashSet;
import java.util.Set;

public final class CheckedSetListener implements CompoundButton.OnCheckedChangeListener {
    public final ActionRequestDialog owner;
    public final String key;

    public CheckedSetListener(ActionRequestDialog owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // LinkedHashSet keeps insertion order; adding a key already present or removing one that
        // is absent changes nothing.
        Set selections = (LinkedHashSet) owner.draft.quinary;
        String string = key;
        if (isChecked) {
            selections.add(string);
            return;
        }
        selections.remove(string);
    }
}
