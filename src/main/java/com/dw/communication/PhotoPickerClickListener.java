/*
 * Starts one of two image-picking flows for a tapped view, chosen by mode. Mode 0 stores an
 * ImageLoadCallback in the activity's logoTarget before opening a system chooser for any image, so
 * the callback is already set when a result comes back. Any other mode builds a two-item action
 * sheet, take photo and choose from gallery, where each item runs a PhotoSourceTask bound to the
 * same ImageLoadCallback. In both flows the callback receives the images array and both image
 * views.
 */
package com.dw.communication;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public final class PhotoPickerClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final byte[][] images;
    public final ImageView previewView;
    public final ImageView thumbnailView;

    public PhotoPickerClickListener(final MainActivity activity, final byte[][] images, final ImageView thumb,
            final ImageView profile, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.images = images;
        this.previewView = thumb;
        this.thumbnailView = profile;
    }

    @Override
    public final void onClick(final View ignored) {
        switch (mode) {
            case 0: {
                final MainActivity activity = this.activity;
                final byte[][] images = this.images;
                final ImageView thumb = this.previewView;
                final ImageView profile = this.thumbnailView;
                final boolean previewsPaused = MainActivity.previewsPaused;
                activity.logoTarget = new ImageLoadCallback(activity, images, thumb, profile,
                        1);
                final Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
                picker.setType("image/*");
                // This request code must match the one the activity checks when the picked image
                // returns.
                activity.startActivityForResult(Intent.createChooser(picker,
                                activity.localize("Choose logo")),
                        4121);
                return;
            }
            default: {
                final MainActivity activity = this.activity;
                final byte[][] images = this.images;
                final ImageView thumb = this.previewView;
                final ImageView profile = this.thumbnailView;
                final boolean previewsPaused = MainActivity.previewsPaused;
                final ImageLoadCallback callback = new ImageLoadCallback(activity, images, thumb, profile,
                        0);
                // The order of the items sets the order of the sheet: camera first, then gallery,
                // matching PhotoSourceTask modes 0 and 1.
                final ArrayList<ActionItem> items = new ArrayList<>();
                final String takePhoto = activity.localize("Take photo");
                items.add(new ActionItem(R.drawable.ic_dw_camera,
                        new PhotoSourceTask(activity, callback, 0),
                        takePhoto));
                final String chooseFromGallery = activity.localize("Choose from gallery");
                items.add(new ActionItem(R.drawable.ic_dw_photo,
                        new PhotoSourceTask(activity, callback, 1),
                        chooseFromGallery));
                AppPrefs.buildMessageActionsDialog(activity, activity.localize("Group photo"),
                        null, items);
            }
        }
    }
}
