package x0;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/** Answers the frame that posted a web message: a is the WebView's reply channel. */
public final class f_2 {

    public final JsReplyProxyBoundaryInterface a;

    public f_2(JsReplyProxyBoundaryInterface a) {
        this.a = a;
    }
}
