/*
 * Routes every resource request from a WebView through an AssetResponseHandler, so the handler
 * decides which URLs it answers itself. Both the request-based and the string-based callbacks pass
 * the handler a Uri, and the string form is parsed first. Whatever the handler returns goes
 * straight back, including null, which lets the WebView load the URL normally.
 */
package com.dw.communication;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.AssetResponseHandler;

public final class CallWebViewClient extends WebViewClient {

    public final AssetResponseHandler resolver;

    @Override
    public final WebResourceResponse shouldInterceptRequest(
            final WebView view,
            final WebResourceRequest request
    ) {
        return resolver.shouldInterceptRequest(request.getUrl());
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(
            final WebView view,
            final String url
    ) {
        return resolver.shouldInterceptRequest(Uri.parse(url));
    }

    public CallWebViewClient(AssetResponseHandler resolver) {
        super();
        this.resolver = resolver;
    }
}
