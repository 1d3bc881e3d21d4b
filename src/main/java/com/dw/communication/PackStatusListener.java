/*
 * Forwards asset-pack state updates to a consumer as JSON text. It does so only while the loader
 * is not in progress and only for states that match the configured accountId. Statuses 9 and 7
 * also queue ServiceTaskRunnable mode 7 on the UI thread.
 */
package com.dw.communication;

import java.util.function.Consumer;

import listeners.StateUpdateListener;

public final class PackStatusListener implements StateUpdateListener {
	public final AssetPackLoader owner;
	public final Consumer consumer;

	public PackStatusListener(AssetPackLoader owner, Consumer consumer) {
		this.owner = owner;
		this.consumer = consumer;
	}

	@Override
	public final void onEvent(Object state) {
		var host = owner;
		var target = consumer;
		var packState = (com.google.android.play.core.assetpacks.bs)state;
		if (
			(!host.inProgress)
				&& (((String) host.config.accountId).equals(packState.a))
		) {
			var status = packState.b;
			if ((status == 9) || (status == 7)) {
				host.activity.runOnUiThread(
					new ServiceTaskRunnable(host, 7));
			}
			// A failure to build or deliver the JSON is swallowed, so the completion check below
			// still runs.
			try { target.accept(host.packStateToJson(packState).toString()); }
			catch (Exception ignored) {}
			if (((packState.b) == (4))) {
				// onTick is the pack's on-installed action (an AccountProfile, which is a Runnable).
				var onComplete = (Runnable)(host.config.onTick);
				if ((onComplete) != null) ((Runnable)onComplete).run();
			}
		}
	}
}
