/*
 * Handles the answer and decline actions of an incoming-call notification. It reads the call from
 * the intent, removes its notification, and then opens the call screen as callee or hands the
 * decline to a background thread.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CallActionReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    CallEvent call = ChatUtils.readIncomingCall(intent);
    // An intent without a readable call is ignored, and its notification stays up.
    if (call == null) return;
    CallNotifications.cancelNotification(context, call.objectId);
    if ("com.dw.communication.ACTION_ANSWER_CALL".equals(intent.getAction())) {
      Session session = new AccountStore(context).loadSession();
      // Without a stored session, answering only clears the notification.
      if (session != null) {
        Intent calleeIntent = CallActivity.buildCallIntent(context, call, "callee", session, new BackendClient(context, 6));
        // NEW_TASK is needed to start an activity from a receiver context.
        calleeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(calleeIntent);
      }
    } else if ("com.dw.communication.ACTION_DECLINE_CALL".equals(intent.getAction())) {
      // goAsync lets the broadcast outlive onReceive while the thread works, and the thread gets
      // the PendingResult.
      BroadcastReceiver.PendingResult pendingResult = goAsync();
      new Thread(new AttachmentPreparer(context.getApplicationContext(), call, pendingResult, 6), "eagle-call-decline").start();
    }
  }
}
