package com.dw.communication;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * action selects what a dialog button does. Every path sets dialogType to 1, except case 1 when
 * the dialog can no longer show.
 */
public final class PlayStoreClickListener implements DialogInterface.OnClickListener {
	public final int action;
	public final InAppUpdateController host;

	public PlayStoreClickListener(InAppUpdateController controller, int mode) {
		this.action = mode;
		this.host = controller;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch(action){
		case 0:
			host.dialogType = 1;
			break;
		case 1:
			InAppUpdateController self = host; StateFlags flags = self.playSession;
			// If the dialog cannot show, only the paused flag is cleared and no request starts.
			if (!self.canShowDialog()) {
				flags.paused = false;
				break;
			}
			self.dialogType = 1;
			// flowActive is set before the request starts. A synchronous RuntimeException reverses
			// it and records a deferred prompt.
			self.flowActive = true;
			self.beforeFlowAction.run();
			try {
				self.updateManager.a()
						.addFailureListener(app.async.MainThreadExecutor.INSTANCE, new DownloadCallback(self, 1));
			} catch (RuntimeException failure) {
				self.failureAction.run();
				self.flowActive = false;
				self.deferredPrompt = true;
			}
			break;
		case 2:
			InAppUpdateController controller = host;
			controller.dialogType = 1;
			// Opens this package's Play testing page. If no app can handle it, failureAction runs, and
			// a toast appears only if the dialog can still show.
			if(controller.canShowDialog()){controller.beforeFlowAction.run();
				try{controller.activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/apps/testing/"
										.concat(CommunicatorUtils.validatePackageName(controller.activity.getPackageName()))))
								.addCategory(Intent.CATEGORY_BROWSABLE));}
				catch(RuntimeException failure){
					controller.failureAction.run();
					if(controller.canShowDialog())Toast.makeText(controller.activity,
							"No browser could open the Google Play tester link.",Toast.LENGTH_LONG).show();}
			}
			break;
		case 3:
			host.dialogType=1;
			break;
		case 4:
			InAppUpdateController ctl = host;
			ctl.dialogType = 1;
			if (ctl.canShowDialog()) {
				// Unlike the default case, this runs resumeAction with no beforeFlowAction and no failure
				// handling.
				ctl.resumeAction.run();
			}
			break;
		case 5:
			host.dialogType=1;
			break;
        default:
            InAppUpdateController c = host;
            c.dialogType=1;
			// beforeFlowAction always runs before resumeAction. A RuntimeException from action is reported
			// through failureAction and a toast.
			if(c.canShowDialog()){c.beforeFlowAction.run();
				try{c.resumeAction.run();}
				catch(RuntimeException failure){
					c.failureAction.run();
					if(c.canShowDialog())Toast.makeText(c.activity,
							"Google Play could not be opened.",Toast.LENGTH_LONG).show();}
			}
	}}
}
