/*
 * Opens MiniAppActivity for the chosen mini app when a view is clicked, passing along only the
 * app's id. Both kind values start the same activity in the same way.
 */
package com.dw.communication;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class MiniAppClickListener implements View.OnClickListener {

    /**
     * Both values lead to the same launch; the field only picks a switch branch.
     */
    public final int kind;
    public final MainActivity context;
    public final MiniAppInfo app;

    public MiniAppClickListener(MainActivity context, MiniAppInfo app, int kind) {
        this.kind = kind;
        this.context = context;
        this.app = app;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                Context context = this.context;
                MiniAppInfo app = this.app;
                boolean pausePreviews = MainActivity.previewsPaused;
                // The new activity learns which app to show only through the "miniAppId" extra,
                // and the MainActivity serves as the launching context.
                context.startActivity(new Intent(context, MiniAppActivity.class)
                        .putExtra("miniAppId", app.id));
                break;
            }
            default: {
                Context context = this.context;
                MiniAppInfo app = this.app;
                boolean pausePreviews = MainActivity.previewsPaused;
                context.startActivity(new Intent(context, MiniAppActivity.class)
                        .putExtra("miniAppId", app.id));
                break;
            }
        }
    }
}
