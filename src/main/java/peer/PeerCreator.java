package peer;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

import x0.f_2;

/** Makes the reply object kept with a WebView reply channel, the first time it is asked for. */
public final class PeerCreator implements Callable<Object> {

    public final JsReplyProxyBoundaryInterface proxy;
    public final int kind;

    public PeerCreator(JsReplyProxyBoundaryInterface proxy, int kind) {
        this.proxy = proxy;
        this.kind = kind;
    }

    @Override
    public Object call() {
        return new f_2(proxy);
    }
}
