/*
 * Reacts to shared-preference changes by checking whether the signed-in session still holds, with
 * mode choosing the owner type. In mode 0, a company workspace shows a fallback message. In any
 * other mode, a document-recovery screen closes its client, stops its executor and hands the rest
 * to a DocumentRecoveryTask on the UI thread.
 */
package com.dw.communication;

import android.content.SharedPreferences;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final int mode;

    public final BaseActivity owner;

    public PreferenceChangeListener(BaseActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (mode) {
            case 0:
                {
                    CompanyWorkspaceActivity workspace = (CompanyWorkspaceActivity) owner;
                    // && binds tighter than ||. So the fallback shows either for a session_json
                    // change or null key in workspace.localStore, or for any change at all while
                    // the session is invalid. A null key is what Android passes when preferences
                    // are cleared.
                    if (sharedPreferences == workspace.localStore && (key == null || "session_json".equals(key))
                            || !workspace.isSessionValid()) {
                        workspace.showFallback("Your session changed. Reopen Company after signing in.");
                    }
                    return;
                }
            default:
                {
                    DocumentRecoveryActivity recovery = (DocumentRecoveryActivity) owner;
                    // Shut down only once when the session is gone
                    if ((key == null || "session_json".equals(key)) && !recovery.isSessionValid()
                            && recovery.closing.compareAndSet(false, true)) {
                        DocumentRecoveryClient job = recovery.client;
                        // The client may be null; if it is present, it is marked closed and not
                        // ready before the executor is stopped.
                        if (job != null) {
                            job.closed = true;
                            job.recoveryReady = false;
                        }
                        recovery.executor.shutdownNow();
                        // The remaining work is posted with mode 4 to the activity's UI thread.
                        recovery.runOnUiThread(new DocumentRecoveryTask(recovery, 4));
                    }
                    return;
                }
        }
    }
}
