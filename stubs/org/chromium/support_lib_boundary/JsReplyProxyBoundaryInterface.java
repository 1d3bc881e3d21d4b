// Stand-in for the WebView support-library boundary interface JsReplyProxyBoundaryInterface (org.chromium.support_lib_boundary):
// the types through which androidx.webkit talks to the WebView provider, with the members the files call.
package org.chromium.support_lib_boundary;

import java.util.concurrent.Callable;

public interface JsReplyProxyBoundaryInterface {
    Object getOrCreatePeer(Callable<Object> creator);

    /** Posts the message to the frame that sent the one being answered. */
    void postMessage(String message);
}
