/*
 * Click listener for the document recovery screen. Whatever its phase, it hands a
 * ProxyRetentionTask carrying the enabled flag to the activity's runTask, using task phase 0 for
 * phase 0 and task phase 1 for any other value.
 */
package com.dw.communication;

import android.view.View;

public final class RecoveryClickListener2 implements View.OnClickListener {
    public final int phase;
    public final DocumentRecoveryActivity activity;
    public final boolean enabled;

    public RecoveryClickListener2(DocumentRecoveryActivity activity, boolean enabled, int phase) {
        this.phase = phase;
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        int phase = this.phase;
        boolean enabled = this.enabled;
        DocumentRecoveryActivity activity = this.activity;
        switch (phase) {
            case 0:
                int marker = DocumentRecoveryActivity.classInitMarker;
                activity.runTask(new ProxyRetentionTask(activity, enabled, 0));
                return;
            default:
                int otherMarker = DocumentRecoveryActivity.classInitMarker;
                activity.runTask(new ProxyRetentionTask(activity, enabled, 1));
                return;
        }
    }
}
