/*
 * Wires a dialog's positive button, once the dialog is shown, to a SelectionConfirmListener that
 * receives the same selection state given to this listener's constructor.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import java.util.List;

public final class DialogShowListener6 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final DialogPresenter presenter;
    public final boolean[] checkedItems;
    public final int selectedIndex;
    public final boolean allowMultiple;
    public final String title;
    public final List items;
    public final List selection;

    public DialogShowListener6(int index, AlertDialog dialog, DialogPresenter presenter, String title,
                               List items, List selection, boolean multiSelect, boolean[] checkedItems) {
        this.presenter = presenter;
        this.dialog = dialog;
        this.checkedItems = checkedItems;
        this.selectedIndex = index;
        this.allowMultiple = multiSelect;
        this.title = title;
        this.items = items;
        this.selection = selection;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dlg = this.dialog;
        // getButton returns null until the dialog has been shown, so this must happen in onShow.
        // Setting the button's own click listener replaces AlertDialog's default handler, which
        // would dismiss the dialog on every press.
        Button button = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new SelectionConfirmListener(this.selectedIndex, dlg, this.presenter,
                this.title, this.items, this.selection, this.allowMultiple, this.checkedItems));
    }
}
