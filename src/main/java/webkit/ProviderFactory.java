package webkit;

import android.webkit.WebView;

import callbacks.StartUpCallback;
import compat.StartUpConfig;
import browser.BrowserPage;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/** The support-library side of the installed WebView: its features, views and start-up. */
public interface ProviderFactory {
    WebViewProviderBoundaryInterface createWebView(WebView webView);

    String[] getWebViewFeatures();

    StaticsBoundaryInterface getStatics();

    void startUpWebView(StartUpConfig config, BrowserPage listener);

    void startUpWebViewWithCallbacks(StartUpConfig config, StartUpCallback callback);
}
