/*
 * Handles the two buttons of an incoming-call dialog, chosen by action: 0 declines and any other
 * value accepts. Both paths first stop the ringtone, dismiss the dialog, clear the activity's
 * dialog, caller name and active call, and cancel the call's notification by its objectId.
 * Declining then releases the call's tracker token and starts a new named thread with
 * DispatchRunnable2. Accepting cancels the call service's work, stops any voice-note recording,
 * launches the call screen as callee, and releases the token only after the main-activity blocker
 * is registered.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class CallActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final CallEvent incomingCall;
    /**
     * 0 selects the decline path; every other value takes the accept path.
     */
    public final int action;

    public CallActionClickListener(MainActivity activity, AlertDialog dialog, CallEvent incomingCall, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
        this.incomingCall = incomingCall;
    }

    @Override
    public final void onClick(View view) {
        if (action == 0) {
            MainActivity activity = this.activity;
            Dialog dialog = this.dialog;
            CallEvent incomingCall = this.incomingCall;

            // Decline the incoming call
            activity.stopRingtone();
            dialog.dismiss();
            activity.dialog = null;
            activity.callerName = "";
            activity.activeCall = null;
            String callId = incomingCall.objectId;
            CallNotifications.cancelNotification(activity, callId);
            CallLifecycleTracker tracker = CallLifecycleTracker.instance;
            if (tracker != null) {
                // The token is removed from the map before its blocker is released, so a repeated
                // decline for the same callId gets null and skips the release.
                Object lock = tracker.tokens.remove(callId);
                if (lock != null) {
                    CallLifecycleTracker.removeBlocker(lock);
                }
            }
            new Thread(new DispatchRunnable2(activity, incomingCall, 27), "dw-call-decline").start();
        } else {
            MainActivity activity = this.activity;
            Dialog dialog = this.dialog;
            CallEvent incomingCall = this.incomingCall;

            // Accept the incoming call and open the call screen
            activity.stopRingtone();
            dialog.dismiss();
            activity.dialog = null;
            activity.callerName = "";
            activity.activeCall = null;
            String callId = incomingCall.objectId;
            CallNotifications.cancelNotification(activity, callId);
            CallService callService = activity.callService;
            if (callService != null) {
                callService.cancelAll();
            }
            if (activity.audioRecorder != null) {
                // Recording is stopped before the call screen opens; the toast duration 0 is
                // Toast.LENGTH_SHORT.
                activity.stopRecording(true);
                Toast.makeText(activity, "Voice-note recording stopped for the call.", 0).show();
            }
            Intent intent = CallActivity.buildCallIntent(activity, incomingCall, "callee", activity.localUserId, activity.session);
            Object blocker = CallLifecycleTracker.mainActivityKey;
            // The blocker is added before startActivity and removed again only if the launch
            // throws, so a failed launch does not leave it registered while the exception
            // propagates.
            CallLifecycleTracker.addBlocker(blocker);
            try {
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                CallLifecycleTracker.removeBlocker(blocker);
                throw e;
            }
            // The call's own token is released only after mainActivityKey has been added above.
            CallLifecycleTracker tracker = CallLifecycleTracker.instance;
            if (tracker != null) {
                Object lock = tracker.tokens.remove(callId);
                if (lock != null) {
                    CallLifecycleTracker.removeBlocker(lock);
                }
            }
        }
    }
}
