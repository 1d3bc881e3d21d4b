/*
 * Waits for the update manager's activity window to regain focus, then unregisters the manager's
 * stored focus listener and installs its pending file if one is set.
 */
package com.dw.communication;

import android.app.Activity;
import android.view.ViewTreeObserver;

import java.io.File;

public final class WindowFocusListener2 implements ViewTreeObserver.OnWindowFocusChangeListener {
	public final AppUpdateManager	owner;

	public WindowFocusListener2(AppUpdateManager owner) {
		this.owner = owner;
	}

	// Once the window regains focus, detach this listener and install the pending APK.
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		AppUpdateManager updateManager = this.owner;
		Activity activity = updateManager.activity;
		// Focus loss and a gone activity are ignored, and the listener stays registered for the
		// next change.
		if (hasFocus && !AppUpdateManager.isActivityGone(activity)) {
			ViewTreeObserver viewTreeObserver = activity.getWindow().getDecorView()
					.getViewTreeObserver();
			// ViewTreeObserver throws IllegalStateException when used once it is no longer alive,
			// so removal is attempted only on a live observer.
			if (viewTreeObserver.isAlive())
				viewTreeObserver.removeOnWindowFocusChangeListener(updateManager.focusListener);
			// Cleared even when the observer was dead, so the manager no longer points to this
			// listener.
			updateManager.focusListener = null;
			File pendingFile = updateManager.pendingInstallFile;
			if (pendingFile != null)
				updateManager.installPendingApk(pendingFile);
		}
	}
}
