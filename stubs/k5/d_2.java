// Stand-in for ML Kit's smart reply result logger (obfuscated k5.d_2): once the model answered,
// logs the request as done and passes the answer on; a failure passes on unchanged.
package k5;

import com.google.mlkit.nl.smartreply.internal.SmartReplyGeneratorImpl;

import android.os.SystemClock;

import metrics.LatencyRecorder;
import shared.ChatPatterns;
import shared.EventDispatcher;

public final class d_2 implements e3.a_2 {
    public final EventDispatcher a;
    public final LatencyRecorder b;
    public final long c;
    public final boolean d;
    public final boolean e;

    public d_2(EventDispatcher dispatcher, LatencyRecorder recorder, long startTime, boolean dynamiteApi, boolean modelWasLoaded) {
        this.a = dispatcher;
        this.b = recorder;
        this.c = startTime;
        this.d = dynamiteApi;
        this.e = modelWasLoaded;
    }

    @Override
    public Object j(e3.i_2 task) throws Exception {
        if (!task.g()) {
            throw task.d();
        }
        i5.c result = (i5.c) task.e();
        SmartReplyGeneratorImpl.p(a, b, SystemClock.elapsedRealtime() - c, ChatPatterns.NO_ERROR, result.b, d, Boolean.TRUE);
        return result;
    }
}
