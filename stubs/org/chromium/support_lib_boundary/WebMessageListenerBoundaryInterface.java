// Stand-in for the WebView support-library boundary interface WebMessageListenerBoundaryInterface (org.chromium.support_lib_boundary):
// the types through which androidx.webkit talks to the WebView provider, with the members the files call.
package org.chromium.support_lib_boundary;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebMessageListenerBoundaryInterface {
    void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame,
            InvocationHandler replyProxy);

    String[] getSupportedFeatures();
}
