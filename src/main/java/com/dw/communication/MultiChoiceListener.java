/*
 * Copies each checkbox toggle from a multi-choice dialog into the array given to the constructor,
 * so that array holds the dialog's current selection.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int mode;
    public final boolean[] checkedItems;

    public MultiChoiceListener(boolean[] checked, int mode) {
        this.mode = mode;
        checkedItems = checked;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int choice, boolean isChecked) {
        switch (mode) {
            case 0:
                // Both branches store the same way; choice must be a valid index of checkedItems,
                // or an ArrayIndexOutOfBoundsException is thrown.
                checkedItems[choice] = isChecked;
                break;
            default:
                checkedItems[choice] = isChecked;
        }
    }
}
