/*
 * Updates the recovery activity's progress text for one operation, identified by key, and does
 * nothing if the progress view is gone or another key is now shown.
 */
package com.dw.communication;

public final class ProgressTextUpdater implements Runnable {
    public final DocumentRecoveryActivity activity;
    public final String baseText;
    public final long done;
    public final String key;
    public final long total;

    public ProgressTextUpdater(DocumentRecoveryActivity documentRecoveryActivity, String str, String str2, long j, long j2) {
        this.activity = documentRecoveryActivity;
        this.key = str;
        this.baseText = str2;
        this.done = j;
        this.total = j2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DocumentRecoveryActivity documentRecoveryActivity = this.activity;
        if (documentRecoveryActivity.progressView != null) {
            String str = documentRecoveryActivity.progressKey;
            if (str != null && str.equals(this.key)) {
                String strDescribeState = RecoveryUtils.describeState(this.baseText);
                long j = this.total;
                // A percentage is appended only for a known total and unfinished work: 250 done of
                // 1000 gives the described state followed by a 25 percent figure, while done equal
                // to total shows the state alone. Integer division truncates.
                if (j > 0) {
                    long j2 = this.done;
                    if (j2 < j) {
                        strDescribeState = strDescribeState + " \u00b7 " + ((j2 * 100) / j) + (char) 37;
                    }
                }
                documentRecoveryActivity.progressView.setText(strDescribeState);
            }
        }
    }
}
