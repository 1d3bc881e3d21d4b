package com.dw.communication;

import android.app.AlertDialog;

import java.util.function.Consumer;

/** A dialog of choices and what receives the value picked. */
public final class ChoiceDialog {
    public final AlertDialog dialog;
    public final Consumer onChoice;

    public ChoiceDialog(AlertDialog dialog, Consumer onChoice) {
        this.dialog = dialog;
        this.onChoice = onChoice;
    }

    /** A choice counts only while the dialog is still on screen. */
    public final boolean isActive() {
        return dialog != null && dialog.isShowing();
    }
}
