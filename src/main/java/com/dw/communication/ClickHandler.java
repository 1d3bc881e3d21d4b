/*
 * Handles taps for four unrelated buttons, picking the behavior from kind, which each constructor
 * sets, and reading its fields back through casts. The image upload kind hands a new upload
 * consumer to the owner. The preview kind decodes an image from JSON and shows it in a full-screen
 * dialog. The two dialog kinds either step back from a peer filter or reload.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * The constructor sets kind: 0 for image upload, 1 for a full-screen preview, 2 and 3 for the
 * back and refresh buttons of the private approvals dialog. The fields hold different types for
 * each.
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * The fields are shared by all kinds and hold different types; for the preview kind, button
     * holds the JSON and view the tapped thumbnail.
     */
    public final int kind;
    public final Object owner;
    public final Object button;
    public final KeyEvent.Callback view;
    public final Function labelFunction;
    public final Object target;

    public ClickHandler(QuestionExtrasView target, MultiConsumer owner, Button button, MainActivity activity, StringTranslateFunction labelFunction) {
        kind = 0;
        this.target = target;
        this.owner = owner;
        this.button = button;
        view = activity;
        this.labelFunction = labelFunction;
    }

    public ClickHandler(Activity activity, JSONObject json, ImageView view, Function labelFunction, AlertDialog[] target) {
        kind = 1;
        owner = activity;
        button = json;
        this.view = view;
        this.labelFunction = labelFunction;
        this.target = target;
    }

    /** action 0 is the back button and 1 the refresh button. */
    public ClickHandler(PrivateApprovalsDialog dialog, int action) {
        // Any action other than 0 becomes the refresh kind.
        kind = action == 0 ? 2 : 3;
        owner = dialog;
        button = null;
        view = null;
        labelFunction = null;
        target = null;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 2: {
                PrivateApprovalsDialog dialog = (PrivateApprovalsDialog) owner;
                // Back first clears a peer filter, as the back key does; without one it closes.
                if (dialog.peerFilter.isEmpty()) {
                    dialog.dialog.dismiss();
                } else {
                    dialog.peerFilter = "";
                    dialog.render();
                }
                break;
            }
            case 3: {
                // Reloads from the first page.
                ((PrivateApprovalsDialog) owner).reloadAction.run();
                break;
            }
            case 0: {
                QuestionExtrasView target = (QuestionExtrasView) this.target;
                MultiConsumer owner = (MultiConsumer) this.owner;
                Button button = (Button) this.button;
                MainActivity activity = (MainActivity) view;
                StringTranslateFunction labelFunction = (StringTranslateFunction) this.labelFunction;
                // The upload work belongs to the consumer passed to the owner; this click only
                // builds it from the stored fields.
                owner.accept(new ImageUploadConsumer(target, button, activity, labelFunction));
                break;
            }
            default: {
                Activity activity = (Activity) owner;
                JSONObject json = (JSONObject) this.button;
                ImageView view = (ImageView) this.view;
                AlertDialog[] target = (AlertDialog[]) this.target;
                // A finishing or destroyed activity cannot show a dialog, so the tap is ignored
                // then.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Bitmap bitmap = ChatUtils.decodeDataUrlBitmap(json, 1600);
                    // A null bitmap shows nothing and leaves target untouched.
                    if (bitmap != null) {
                        ImageView image = new ImageView(activity);
                        image.setImageBitmap(bitmap);
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The full-size image reuses the thumbnail's content description for
                        // screen readers.
                        image.setContentDescription(view.getContentDescription());
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setView(image)
                                .setPositiveButton((CharSequence) labelFunction.apply("Close"), null)
                                .create();
                        // The dialog is published through the one-element array so code holding
                        // the same array can reach it; the dismiss listener gets that array with
                        // the image and bitmap.
                        target[0] = dialog;
                        dialog.setOnDismissListener(new DismissAction(target, image, bitmap));
                        dialog.show();
                        // A width and height of -1 are MATCH_PARENT, so the dialog fills the
                        // screen; the window size is set after show() so the dialog's own sizing
                        // does not override it.
                        dialog.getWindow().setLayout(-1, -1);
                    }
                }
                break;
            }
        }
    }
}
