/*
 * Attaches a click handler to a dialog's positive button once the dialog is shown, handing on the
 * selection flags, options and choices it was built with.
 */
package com.dw.communication;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class DialogShowListener5 implements DialogInterface.OnShowListener {
    public final ApprovalDialog host;
    public final boolean[] selected;
    public final FilterCriteria options;
    public final ArrayList choices;

    public DialogShowListener5(ApprovalDialog host, boolean[] selected, FilterCriteria options, ArrayList choices) {
        this.host = host;
        this.selected = selected;
        this.options = options;
        this.choices = choices;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        ApprovalDialog host = this.host;
        // Button -1 is the positive button; setting its listener directly replaces the dialog's
        // default handler, which would otherwise dismiss it.
        host.dialog.getButton(-1).setOnClickListener(new ActionClickListener9(host, this.selected, this.options, this.choices, 0));
    }
}
