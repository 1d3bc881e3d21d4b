/*
 * Click handler for an incoming-call screen: it broadcasts a decline intent (action 0) or an
 * answer intent for the activity's current call, then finishes the activity and removes its task.
 */
package com.dw.communication;

import android.view.View;

public final class CallActionListener implements View.OnClickListener {
	public final int action;
	public final IncomingCallActivity activity;

	public CallActionListener(IncomingCallActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			case 0: {
				var host = activity;
				host.sendBroadcast(ChatUtils.buildCallIntent(
					host, "com.dw.communication.ACTION_DECLINE_CALL", host.currentCall));
				host.finishAndRemoveTask();
				return;
			}
			// Every nonzero action answers, not only 1.
			default: {
				var host = activity;
				host.sendBroadcast(ChatUtils.buildCallIntent(
					host, "com.dw.communication.ACTION_ANSWER_CALL", host.currentCall));
				host.finishAndRemoveTask(); return;
			}
		}
	}
}
