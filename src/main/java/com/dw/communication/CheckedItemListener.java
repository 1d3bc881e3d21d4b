/*
 * Copies each toggle of a multi-choice dialog into a boolean array that the caller passes in, so
 * anyone holding that same array sees the current selections.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int mode;
    public final boolean[] checked;
    public CheckedItemListener(final boolean[] checked, final int mode) {
        this.mode = mode;
        this.checked = checked;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
        // Every mode stores the flag in the same way, so which must be a valid index into checked
        // or an ArrayIndexOutOfBoundsException is thrown.
        switch (mode) {
            case 0:
                checked[which] = isChecked;
                break;
            case 1:
                checked[which] = isChecked;
                break;
            default:
                checked[which] = isChecked;
                break;
        }
    }
}
