package com.dw.communication;

import android.widget.EditText;

import java.util.TimeZone;

/**
 * A button action bound to one text field. Kind 1 fills in the device's time zone id; the field's
 * own change listener then stores it in the draft.
 */
public final class TextFieldAction implements Runnable {
    public final EditText field;
    public final int kind;

    public TextFieldAction(EditText field, int kind) {
        this.field = field;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                field.setText(TimeZone.getDefault().getID());
                field.setSelection(field.length());
        }
    }
}
