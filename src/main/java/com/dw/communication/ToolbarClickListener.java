/*
 * Click handler that refreshes one toolbar section with the layout and button it was built with:
 * mode 0 refreshes calls and any other mode refreshes statuses. Both targets are final fields, so
 * one listener always refreshes the same layout and button.
 */
package com.dw.communication;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int mode;
    public final ImageButton button;
    public final MainActivity activity;
    public final LinearLayout layout;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                MainActivity main = activity;
                LinearLayout linearLayout = this.layout;
                ImageButton imageButton = this.button;
                boolean paused = MainActivity.previewsPaused;
                // The clicked view is ignored; the stored layout and button are passed instead.
                main.refreshCalls(linearLayout, imageButton);
                return;
            }
            default: {
                MainActivity main = activity;
                LinearLayout linearLayout = this.layout;
                ImageButton imageButton = this.button;
                boolean paused = MainActivity.previewsPaused;
                main.refreshStatuses(linearLayout, imageButton);
                return;
            }
        }
    }

    public ToolbarClickListener(MainActivity activity, LinearLayout layout, ImageButton button, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.layout = layout;
        this.button = button;
    }
}
