/*
 * Runs one small UpdateCoordinator action chosen by the action code: open the app's store listing,
 * mark the session flags finished and not cancelled, or clear the pending flag.
 */
package com.dw.communication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;

public final class DialogActionRunnable implements Runnable {
    public final int action;
    public final UpdateCoordinator target;

    public DialogActionRunnable(UpdateCoordinator target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override public final void run() {
        switch (action) {
            // Does nothing when no activity is current. If neither the store app nor the web
            // listing can be started, a long toast is shown instead.
            case 0: {
                Activity activity = target.currentActivity;
                if (activity != null) {
                    ExecutorService executor = AppUpdateManager.EXECUTOR;
                    String packageName = activity.getPackageName();
                    // Prefer the Play Store app, fall back to the web page.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=".concat(app.remote.BackendClient.urlEncode(packageName))));
                        // Pinning the package makes startActivity throw when that app is missing,
                        // which leads to the browser fallback.
                        intent.setPackage("com.android.vending");
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            .concat(app.remote.BackendClient.urlEncode(packageName))));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            activity.startActivity(intent);
                        } catch (Exception e1) {
                            Toast.makeText(activity, "Google Play is not available on this device.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return;
            }
            // Codes 1 and 3 do the same thing: finished is set and cancelled cleared.
            case 1:
                target.flags.finished = true;
                target.flags.cancelled = false;
                return;
            // Code 2 and any unknown code clear the pending flag.
            case 2:
                target.clearPendingFlag();
                return;
            case 3:
                target.flags.finished = true;
                target.flags.cancelled = false;
                return;
            default:
                target.clearPendingFlag();
        }
    }
}
