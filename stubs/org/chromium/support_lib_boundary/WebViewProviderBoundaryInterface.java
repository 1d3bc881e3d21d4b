// Stand-in for the WebView support-library boundary interface WebViewProviderBoundaryInterface (org.chromium.support_lib_boundary):
// the types through which androidx.webkit talks to the WebView provider, with the members the files call.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderBoundaryInterface {
    /** Runs the script at the start of every document from the allowed origins; the handler backs its ScriptHandler. */
    InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOrigins);

    /** Lets pages from the allowed origins post to the JavaScript object name; the handler backs the listener. */
    void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener);

    void removeWebMessageListener(String jsObjectName);
}
