package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

/**
 * Dismiss handler shared by several dialogs. The kind value picks the owner to tear down, and
 * target and context must match the casts used for that kind.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Object context;

    public DismissHandler(Object target, Object context, int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                CatchUpDialog sheet = (CatchUpDialog) target;
                Activity activity = (Activity) context;
                // The flag is set before the teardown steps, so loader work that is still running
                // can see that the sheet is gone.
                sheet.dismissed = true;
                sheet.requestList.removeAllViews();
                // shutdownNow interrupts loader tasks and refuses new ones, so the sheet cannot
                // load again after dismiss.
                sheet.loader.shutdownNow();
                activity.getApplication().unregisterActivityLifecycleCallbacks(sheet.lifecycleCallbacks);
                break;
            }
            case 1: {
                ConversationPanel controller = (ConversationPanel) target;
                Activity activity = (MainActivity) context;
                PagedFeedState state = controller.listState;
                // The lock is released on every dismiss, whatever the dialog state, so its holder
                // must expect release here.
                controller.requestLock.close();
                Dialog fallback = controller.fallbackDialog;
                if (fallback != null) {
                    fallback.dismiss();
                }
                Dialog schedule = controller.scheduleDialog;
                if (schedule != null) {
                    schedule.dismiss();
                }
                controller.executor.shutdownNow();
                ((LinkedHashMap) state.messagesById).clear();
                state.root = null;
                controller.pendingRequest = null;
                activity.getApplication().unregisterActivityLifecycleCallbacks(controller.helper);
                break;
            }
            case 2: {
                UpdatePrompter screen = (UpdatePrompter) target;
                AlertDialog dialog = (AlertDialog) context;
                // Cleared only while the dismissed dialog is still the current one; a newer dialog
                // may already have replaced it.
                if (screen.dialog == dialog) {
                    screen.dialog = null;
                }
                break;
            }
            case 3: {
                InAppUpdateController controller = (InAppUpdateController) target;
                AlertDialog dialog = (AlertDialog) context;
                // Same identity check. dialogType returns to 1 only when the current dialog is the
                // one dismissed.
                if (controller.activeDialog == dialog) {
                    controller.activeDialog = null;
                    controller.dialogType = 1;
                }
                break;
            }
            default: {
                TranscribeDialog analytics = (TranscribeDialog) target;
                Activity activity = (Activity) context;
                // cancelled is set first, so work that finishes later sees it. The shared instance
                // is cleared only if it still points at this object.
                analytics.cancelled = true;
                if (TranscribeDialog.current == analytics) {
                    TranscribeDialog.current = null;
                }
                Runnable task = analytics.callListener;
                CallLifecycleTracker.listeners.remove(task);
                analytics.handler.removeCallbacks(analytics.tick);
                com.dw.communication.ConnectionState state = analytics.activeTask;
                if (state != null) {
                    // Marks the in-flight request as cancelled and disconnects it, so a blocked
                    // read fails instead of completing.
                    state.cancelled = true;
                    HttpURLConnection connection = state.connection;
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                Dialog warningDialog = analytics.warningDialog;
                if (warningDialog != null) {
                    warningDialog.dismiss();
                }
                // Reset to empty strings, not null.
                analytics.transcriptText = "";
                analytics.transcriptView.setText("");
                analytics.detailView.setText("");
                activity.getApplication().unregisterActivityLifecycleCallbacks(analytics.lifecycleCallbacks);
                break;
            }
        }
    }
}
