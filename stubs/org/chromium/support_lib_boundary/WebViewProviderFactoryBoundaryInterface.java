// Stand-in for the WebView support-library boundary interface WebViewProviderFactoryBoundaryInterface (org.chromium.support_lib_boundary):
// the types through which androidx.webkit talks to the WebView provider, with the members the files call.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    InvocationHandler createWebView(WebView webView);

    InvocationHandler getStatics();

    String[] getSupportedFeatures();

    void startUpWebView(InvocationHandler config, InvocationHandler callback);

    void startUpWebView(InvocationHandler config, InvocationHandler onSuccess, InvocationHandler onFailure);
}
