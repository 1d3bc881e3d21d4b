package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Attaches the button handlers of a dialog once it is shown, since AlertDialog buttons exist only
 * then. A handler set on a button replaces the dialog's own, so that tap no longer dismisses it.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final AlertDialog dialog;
    public final Object target;
    public final Object first;
    public final Object second;

    /** The company icon crop: target is the crop view, first the WebP qualities, second the callback. */
    public DialogShowListener(AlertDialog dialog, Object cropView, int[] qualities, CallbackDispatcher callback) {
        this(0, dialog, cropView, qualities, callback);
    }

    public DialogShowListener(int kind, AlertDialog dialog, Object target, Object first, Object second) {
        this.kind = kind;
        this.dialog = dialog;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new ClickListener(target, first, dialog, second, 0));
                return;
            case 2:
                // Publishes the status from the text field into the caller's feed layout.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new ClickListener(19, dialog, (MainActivity) target, first, second));
                return;
            default:
                // Share opens the share targets for the QR bitmap and its text; Done keeps the
                // dialog's own dismiss.
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setOnClickListener(new RemoveClickListener(target, first, second, 27));
        }
    }
}
