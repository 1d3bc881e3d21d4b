// Stand-in for the installed WebView's support-library glue (org.chromium.support_lib_glue; the
// WebView APK is not to be had here): it offers the web message listener and document-start
// scripts as a current WebView does, and gives each WebView a provider that keeps the page's
// listeners. Robolectric's WebView runs no script, so a run posts as the page would with
// postFromPage and reads what the app posted back in replies.
package org.chromium.support_lib_glue;

import android.net.Uri;
import android.webkit.WebView;

import boundary.InvocationHandlerAdapter;
import boundary.ReflectionUtils;

import java.lang.reflect.InvocationHandler;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class SupportLibWebViewChromiumFactory implements WebViewProviderFactoryBoundaryInterface {

    public static final SupportLibWebViewChromiumFactory INSTANCE = new SupportLibWebViewChromiumFactory();

    private final Map<WebView, Provider> providers = new WeakHashMap<>();

    @Override
    public String[] getSupportedFeatures() {
        return new String[] {"WEB_MESSAGE_LISTENER", "DOCUMENT_START_SCRIPT"};
    }

    @Override
    public synchronized InvocationHandler createWebView(WebView webView) {
        return new InvocationHandlerAdapter(providers.computeIfAbsent(webView, view -> new Provider()));
    }

    @Override
    public InvocationHandler getStatics() {
        return null;
    }

    @Override
    public void startUpWebView(InvocationHandler config, InvocationHandler callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startUpWebView(InvocationHandler config, InvocationHandler onSuccess, InvocationHandler onFailure) {
        throw new UnsupportedOperationException();
    }

    /** Posts data to the view's JavaScript object name as the main frame of a page from origin would. */
    public static void postFromPage(WebView view, String name, String origin, String data) {
        Provider provider;
        synchronized (INSTANCE) {
            provider = INSTANCE.providers.get(view);
        }
        InvocationHandler listener = provider == null ? null : provider.listeners.get(name);
        if (listener == null || !Arrays.asList(provider.origins.get(name)).contains(origin)) return;
        ((WebMessageListenerBoundaryInterface) ReflectionUtils.castTo(WebMessageListenerBoundaryInterface.class, listener))
                .onPostMessage(view, new InvocationHandlerAdapter(new Message(data)), Uri.parse(origin), true,
                        new InvocationHandlerAdapter(provider.replyProxy));
    }

    /** The messages the app posted back to the view's page. */
    public static List<String> replies(WebView view) {
        synchronized (INSTANCE) {
            return INSTANCE.providers.get(view).replyProxy.replies;
        }
    }

    /** One WebView's side: its page's message listeners by name, with their allowed origins, and its start scripts. */
    public static final class Provider implements WebViewProviderBoundaryInterface {
        final Map<String, InvocationHandler> listeners = new HashMap<>();
        final Map<String, String[]> origins = new HashMap<>();
        public final List<String> scripts = new CopyOnWriteArrayList<>();
        final ReplyProxy replyProxy = new ReplyProxy();

        public void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener) {
            listeners.put(jsObjectName, listener);
            origins.put(jsObjectName, allowedOriginRules);
        }

        @Override
        public void removeWebMessageListener(String jsObjectName) {
            listeners.remove(jsObjectName);
            origins.remove(jsObjectName);
        }

        @Override
        public InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOrigins) {
            scripts.add(script);
            return new InvocationHandlerAdapter(new Object());
        }
    }

    /** A string message from the page. */
    public static final class Message {
        private final String data;

        Message(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }

        public InvocationHandler[] getPorts() {
            return new InvocationHandler[0];
        }

        public InvocationHandler getMessagePayload() {
            return null;
        }
    }

    /** The page's side of the replies. */
    public static final class ReplyProxy {
        final List<String> replies = new CopyOnWriteArrayList<>();
        private Object peer;

        public synchronized Object getOrCreatePeer(Callable<Object> creator) throws Exception {
            if (peer == null) peer = creator.call();
            return peer;
        }

        public void postMessage(String message) {
            replies.add(message);
        }
    }
}
