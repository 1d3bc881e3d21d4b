/*
 * Finishes setting up a dialog once it appears, choosing the work by `kind`. Kind 0 wires the
 * nickname dialog's positive button. Any other kind marks the broadcast as displayed and animates
 * its panel in.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;

public final class DialogShowListener8 implements DialogInterface.OnShowListener {
    public final int kind;
    public final MainActivity activity;
    public final Object target;
    public final View view;

    public DialogShowListener8(MainActivity activity, Object target, View view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.view = view;
    }

    @Override
    public void onShow(DialogInterface D) {
        switch (kind) {
            case 0: {
                AlertDialog nick = (AlertDialog) target;
                EditText nickInput = (EditText) view;
                // The button exists only after the dialog is shown. Setting its listener directly
                // here replaces the dialog's default handler, so pressing it no longer dismisses
                // the dialog automatically.
                nick.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new NicknameDialogClickListener(activity, nickInput, nick));
                return;
            }
            default: {
                LaunchRequest message = (LaunchRequest) target;
                View panel = (FrameLayout) view;
                // The broadcast is marked displayed before the entrance animation starts.
                activity.markBroadcastRead(message, "displayed");
                panel.setAlpha(0.0F);
                // An "unroll" layout grows from 18% height over 520 ms; every other layout grows
                // from 96% over 260 ms, and both fade in from fully transparent.
                panel.setScaleY("unroll".equalsIgnoreCase(message.layout) ? 0.18F : 0.96F);
                panel.animate().alpha(1.0F).scaleY(1.0F)
                        .setDuration("unroll".equalsIgnoreCase(message.layout) ? 520L : 260L)
                        .setInterpolator(new DecelerateInterpolator()).start();
                return;
            }
        }
    }
}
