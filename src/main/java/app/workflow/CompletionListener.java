package app.workflow;

import app.webview.PackTask;
import app.webview.SyncSource;

import java.util.concurrent.CountDownLatch;

/** Counts its latch down once the task completes. */
public final class CompletionListener implements SyncSource {

    public final CountDownLatch latch;

    public CompletionListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onComplete(PackTask task) {
        latch.countDown();
    }
}
