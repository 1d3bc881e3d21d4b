/*
 * Once its dialog is shown, this wires the dialog's positive button to a DialogClickListener2 that
 * carries the crop view, frame receiver, activity and avatar flag.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener9 implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final ImageCropView target;
    public final boolean flag;
    public final ByteFrameReceiver session;

    public DialogShowListener9(AlertDialog dialog, ImageCropView cropView, ByteFrameReceiver session, MainActivity mainActivity, boolean isAvatar) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.target = cropView;
        this.flag = isAvatar;
        this.session = session;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        AlertDialog alertDialog = this.dialog;
        ImageCropView imageCropView = this.target;
        boolean isAvatar = this.flag;
        ByteFrameReceiver byteFrameReceiver = this.session;
        // The positive button (-1) can only be fetched after show, so the listener is attached
        // here. Setting it on the button directly replaces the dialog's own handler, so a tap no
        // longer closes the dialog automatically.
        alertDialog.getButton(-1).setOnClickListener(new DialogClickListener2(alertDialog, imageCropView, byteFrameReceiver, mainActivity, isAvatar));
    }
}
