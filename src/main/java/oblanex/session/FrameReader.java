package oblanex.session;

import android.os.Handler;

import internal.WrappedProvider;

/** Runs pack requests through syncRunner and reports on handler; releasableProvider gives what to let go after. */
public final class FrameReader {

    public final CancelListener2 syncRunner;
    public final Handler handler;
    public final WrappedProvider releasableProvider;

    public FrameReader(CancelListener2 syncRunner, Handler handler, WrappedProvider releasableProvider) {
        this.syncRunner = syncRunner;
        this.handler = handler;
        this.releasableProvider = releasableProvider;
    }
}
