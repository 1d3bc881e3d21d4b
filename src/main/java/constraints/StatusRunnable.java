package constraints;

import com.dw.communication.ConnectionState;
import com.dw.communication.TranscribeDialog;

/** Shows a transcription job's progress (label and percent) in its dialog, on the main thread. */
public final class StatusRunnable implements Runnable {
    public final ConnectionState job;
    public final String label;
    public final int percent;

    public StatusRunnable(ConnectionState job, String label, int percent) {
        this.job = job;
        this.label = label;
        this.percent = percent;
    }

    @Override
    public final void run() {
        TranscribeDialog dialog = (TranscribeDialog) job.progressCallback.target;
        // A job whose dialog was closed or replaced shows nothing.
        if (!dialog.isActive() || dialog.activeTask != job) {
            return;
        }
        dialog.statusText.setText(dialog.host.activity.localize(label));
        dialog.progressBar.setProgress(percent);
    }
}
