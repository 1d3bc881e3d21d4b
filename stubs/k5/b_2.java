// Stand-in for ML Kit's smart reply failure logger (obfuscated k5.b_2): a request that did not end
// with replies is logged with its time.
package k5;

import com.google.mlkit.nl.smartreply.internal.SmartReplyGeneratorImpl;

import android.os.SystemClock;

import app.webview.PackTask;
import app.webview.SyncSource;
import shared.ChatPatterns;

public final class b_2 implements SyncSource {
    public final SmartReplyGeneratorImpl a;
    public final long b;
    public final boolean c;

    public b_2(SmartReplyGeneratorImpl generator, long startTime, boolean modelWasLoaded) {
        this.a = generator;
        this.b = startTime;
        this.c = modelWasLoaded;
    }

    @Override
    public void onComplete(PackTask task) {
        if (!task.isSuccessful()) {
            a.i(SystemClock.elapsedRealtime() - b, ChatPatterns.NO_ERROR, Boolean.TRUE);
        }
    }
}
