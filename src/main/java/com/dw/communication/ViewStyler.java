/*
 * Runnable that either requests a new inset pass for a layout (action 0) or, for any other action,
 * restyles it as a bubble when the modern style preference is on.
 */
package com.dw.communication;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class ViewStyler implements Runnable {
    public final int action;
    public final LinearLayout layout;

    public ViewStyler(LinearLayout layout, int action) {
        this.action = action;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: layout.requestApplyInsets(); break;
            default: {
                View v = layout;
                boolean typing = MainActivity.previewsPaused;
                // Nothing changes when the modern style is off.
                if (v != null && AppPrefs.isModernStyle(v.getContext())) {
                    Context ctx = v.getContext();
                    v.setBackground(AppPrefs.buildBubbleBackground(ctx, 22));
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    // Margins are set only when the layout params support them: 8dp left and
                    // right, 0 top and 6dp bottom; setLayoutParams is called so the new margins
                    // take effect.
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                        mlp.setMargins(UiStyles.dp(ctx, 8), 0, UiStyles.dp(ctx, 8), UiStyles.dp(ctx, 6));
                        v.setLayoutParams(mlp);
                    }
                }
                break;
            }
        }
    }
}
