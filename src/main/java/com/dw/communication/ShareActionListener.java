/*
 * Handles two kinds of clicks for a MainActivity and a target layout. Mode 0 adds preview
 * invitations to the layout. Any other mode builds and shows a "New status" dialog with a text
 * box, a hidden photo preview, add and remove photo buttons, and a 24-hour hint. The new preview
 * ImageView is stored on the activity, and the photo buttons, show listener and dismiss listener
 * are all wired to that same activity.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.StringFormatter;

public final class ShareActionListener implements android.view.View.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final LinearLayout layout;

    public ShareActionListener(MainActivity mainActivity, LinearLayout linearLayout, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.layout = linearLayout;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                final MainActivity activity = this.activity;
                final LinearLayout layout = this.layout;
                activity.addPreviewInvitations(layout);
                return;
            }
            default: {
                final MainActivity activity = this.activity;
                final LinearLayout linearLayout = this.layout;
                // Clearing these first stops a photo from an earlier status carrying into this
                // one.
                activity.imageBytes = null;
                activity.statusImageView = null;
                final EditText editText = activity.createTextInput("What would you like to share?");
                editText.setMinLines(3);
                editText.setMaxLines(7);
                // 8388659 is Gravity.TOP combined with Gravity.START, so text starts at the
                // top-left of the box.
                editText.setGravity(8388659);
                editText.setPadding(activity.dpToPx(12), activity.dpToPx(10), activity.dpToPx(12),
                        activity.dpToPx(10));
                final LinearLayout column = activity.createColumnLayout();
                column.setPadding(activity.dpToPx(20), activity.dpToPx(8), activity.dpToPx(20), 0);
                // A width of -1 is MATCH_PARENT, and the height is fixed at 112 dp.
                column.addView(editText, new LinearLayout.LayoutParams(-1, activity.dpToPx(112)));
                final ImageView photoView = new ImageView(activity);
                // The preview is stored on the activity so code outside this dialog can reach it.
                activity.statusImageView = photoView;
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoView.setVisibility(View.GONE);
                photoView.setBackground(activity.createRoundedBackground(activity.surfaceColor, activity.dpToPx(8), 0, 0));
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, activity.dpToPx(164));
                layoutParams.topMargin = activity.dpToPx(8);
                column.addView(photoView, layoutParams);
                final LinearLayout row = activity.createRowLayout();
                // 16 is Gravity.CENTER_VERTICAL.
                row.setGravity(16);
                final Button addPhotoButton = activity.createActionButton("Add photo");
                addPhotoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dw_photo, 0, 0, 0);
                addPhotoButton.setCompoundDrawablePadding(activity.dpToPx(7));
                // Zero width with weight 1 makes the add button fill the row beside the fixed 44
                // dp remove button.
                row.addView(addPhotoButton, new LinearLayout.LayoutParams(0, activity.dpToPx(44), 1.0f));
                final View removePhotoButton = activity.createIconButton("Remove status photo", R.drawable.ic_dw_delete, false);
                removePhotoButton.setVisibility(View.GONE);
                final LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(activity.dpToPx(44),
                        activity.dpToPx(44));
                removeParams.leftMargin = activity.dpToPx(8);
                row.addView(removePhotoButton, removeParams);
                final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                rowParams.topMargin = activity.dpToPx(7);
                column.addView(row, rowParams);
                addPhotoButton.setOnClickListener(new ActivityActionClickListener(activity, 9));
                // The remove handler receives the preview and both buttons, so it can act on all
                // three.
                removePhotoButton.setOnClickListener(new ClickListener(activity, photoView, removePhotoButton, addPhotoButton, 14));
                // The tag lets code that holds only the preview find its remove button.
                photoView.setTag(removePhotoButton);
                final TextView hint = activity.createTextView(activity.localize("Visible for 24 hours"), 12, activity.mutedColor, 0);
                hint.setPadding(0, activity.dpToPx(8), 0, 0);
                column.addView(hint);
                // The "Share" button gets no listener here. The show listener receives the dialog,
                // the input and the target layout.
                final AlertDialog dialog = StringFormatter.createAlertDialog(activity, "Share",
                        StringFormatter.applyTitledLayout(activity, "New status", new AlertDialog.Builder(activity), column)
                                .setNegativeButton(activity.localize("Cancel"), null), null);
                dialog.setOnShowListener(new DialogShowListener(2, dialog, activity, editText, linearLayout));
                dialog.setOnDismissListener(new DismissCleanup(activity, 5));
                dialog.show();
                break;
            }
        }
    }
}
