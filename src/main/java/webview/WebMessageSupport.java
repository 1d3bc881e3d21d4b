package webview;

import android.webkit.WebView;

import boundary.InvocationHandlerAdapter;
import boundary.ReflectionUtils;

import java.util.Set;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_glue.SupportLibWebViewChromiumFactory;

import webkit.FeatureFlags;
import x0.l_2;

/**
 * Connects pages to the app through web message listeners of the WebView support library. Where
 * the WebView lacks that support (see FeatureFlags) every call throws
 * UnsupportedOperationException, which the screens turn into their fallback message.
 */
public final class WebMessageSupport {

    private static final String UNSUPPORTED =
            "This method is not supported by the current version of the framework and the current WebView APK";

    /** The support-library side of each WebView that has one, by view. */
    public static final WeakHashMap<WebView, l_2> listeners = new WeakHashMap<>();

    private WebMessageSupport() {
    }

    /** Lets pages from the allowed origins post to the JavaScript object name. */
    public static void addListener(WebView webView, String name, Set<String> allowedOrigins, w0.d_2 listener) {
        if (!FeatureFlags.webMessageListener.isSupportedByWebView()) {
            throw new UnsupportedOperationException(UNSUPPORTED);
        }
        // The listener reaches the glue as a WebViewAdapter (kind 24), whose onPostMessage hands it each message.
        forWebView(webView).a.addWebMessageListener(name, allowedOrigins.toArray(new String[0]),
                new InvocationHandlerAdapter(new WebViewAdapter(listener, 24)));
    }

    /** The support-library side of the view. */
    public static l_2 forWebView(WebView webView) {
        synchronized (listeners) {
            l_2 provider = listeners.get(webView);
            if (provider == null) {
                if (!FeatureFlags.webMessageListener.isSupportedByWebView()) {
                    throw new UnsupportedOperationException(UNSUPPORTED);
                }
                provider = new l_2((WebViewProviderBoundaryInterface) ReflectionUtils.castTo(
                        WebViewProviderBoundaryInterface.class, SupportLibWebViewChromiumFactory.INSTANCE.createWebView(webView)));
                listeners.put(webView, provider);
            }
            return provider;
        }
    }
}
