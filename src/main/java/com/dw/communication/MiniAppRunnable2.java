/*
 * Sets up and tears down a mini app's web content for MiniAppActivity. Mode 0 builds the WebView
 * once: it is added hidden at full size, bundled assets are routed through AssetResponseHandler on
 * the appassets.androidplatform.net host, web settings are restricted and a native bridge is
 * exposed. It then either hands loading to the background executor or loads the start URL
 * directly. Mode 1 initialises text-to-speech. Any other mode stops audio playback, cancels the
 * speech timeout, drops pending speech and stops TTS.
 */
package com.dw.communication;

import android.speech.tts.TextToSpeech;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.session.SessionProvider;
import android.util.Pair;
import webview.AssetLoader;
import webview.AssetRequestInterceptor;
import app.webview.AssetResponseHandler;

import java.util.ArrayList;

public final class MiniAppRunnable2 implements Runnable {
    public final int mode;
    public final MiniAppActivity activity;

    public MiniAppRunnable2(MiniAppActivity miniAppActivity, int mode) {
        this.mode = mode;
        this.activity = miniAppActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        MiniAppActivity miniAppActivity = this.activity;
        switch (mode) {
            case 0:
                // Once webView is set, or after the activity is destroyed or finishing, later
                // mode-0 runs do nothing, so the view is never built twice.
                if (!miniAppActivity.destroyed && !miniAppActivity.isFinishing() && miniAppActivity.rootLayout != null && miniAppActivity.webView == null) {
                    miniAppActivity.webView = new WebView(miniAppActivity);
                    miniAppActivity.webView.setBackgroundColor(MiniAppActivity.BACKGROUND_COLOR);
                    // 4 is View.INVISIBLE. The -1 sizes are MATCH_PARENT, and index 0 places the
                    // WebView behind the root layout's other children.
                    miniAppActivity.webView.setVisibility(4);
                    miniAppActivity.rootLayout.addView(miniAppActivity.webView, 0, new FrameLayout.LayoutParams(-1, -1));
                    // Only these two ids get an asset pack loader; every other mini app gets
                    // neither.
                    if ("eagle-prince".equals(miniAppActivity.miniApp.id)) {
                        miniAppActivity.princeArtPack = new PrinceArtPack(miniAppActivity, true);
                        miniAppActivity.princeArtPack.startTopUp();
                    } else if ("jatayu-sky-quest".equals(miniAppActivity.miniApp.id)) {
                        miniAppActivity.skyQuestPack = new AssetPackLoader(miniAppActivity, new ConnectionInfo("jatayu_sky_quest", "jatayu-sky-quest", "https://appassets.androidplatform.net/sky-quest-pack/", "/sky-quest-pack/", "sky-quest-pack", "sky-quest", true, "miniapps/jatayu-sky-quest/game-pack.json", "SkyQuestPack", null), true);
                    }
                    // Bundled assets are served under the virtual asset host.
                    ArrayList pathHandlers = new ArrayList<>();
                    AssetLoader assetLoader = new AssetLoader(miniAppActivity);
                    pathHandlers.add(new Pair("/assets/", assetLoader));
                    ArrayList routes = new ArrayList<>();
                    // Each path becomes an AssetRequestInterceptor on the virtual host. The single
                    // "/assets/" entry yields one route, served by AssetLoader.
                    for (Pair pair : (ArrayList<Pair>) pathHandlers) {
                        String path = (String) pair.first;
                        AssetLoader handler = (AssetLoader) pair.second;
                        routes.add(new AssetRequestInterceptor("appassets.androidplatform.net", path, handler));
                    }
                    AssetResponseHandler assetResponseHandler = new AssetResponseHandler(routes, 5);
                    WebSettings settings = miniAppActivity.webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setDomStorageEnabled(true);
                    // Media waits for a user gesture, and file and content URLs are refused.
                    settings.setMediaPlaybackRequiresUserGesture(true);
                    settings.setAllowFileAccess(false);
                    settings.setAllowContentAccess(false);
                    // 1 is MIXED_CONTENT_NEVER_ALLOW, so HTTP resources are blocked on HTTPS
                    // pages.
                    settings.setMixedContentMode(1);
                    settings.setBuiltInZoomControls(false);
                    settings.setDisplayZoomControls(false);
                    settings.setSupportZoom(false);
                    settings.setSafeBrowsingEnabled(true);
                    // This static setting applies to every WebView in the process, not only this
                    // one.
                    WebView.setWebContentsDebuggingEnabled(false);
                    // Page scripts reach the bridge as the global object EagleMiniAppNative.
                    miniAppActivity.webView.addJavascriptInterface(miniAppActivity.new NativeBridge(), "EagleMiniAppNative");
                    miniAppActivity.webView.setWebChromeClient(new WebChromeClient());
                    miniAppActivity.webView.setWebViewClient(new EagleWebViewClient(miniAppActivity, assetResponseHandler, 2));
                    // For registered apps an offline store is created and loading moves to the
                    // background executor through WebViewRunnable mode 1. Other apps load their
                    // start URL here and resume the view and its timers at once.
                    if (MiniAppRegistry.isKnownApp(miniAppActivity.miniApp.id)) {
                        miniAppActivity.offlineStore = new BackgroundSync(miniAppActivity, new SessionProvider(7), new CallbackDispatcher(miniAppActivity, 10));
                        WebView webView = miniAppActivity.webView;
                        miniAppActivity.backgroundExecutor.execute(new WebViewRunnable(miniAppActivity, webView, 1));
                    } else {
                        miniAppActivity.webView.loadUrl(miniAppActivity.miniApp.startUrl());
                        miniAppActivity.webView.onResume();
                        // resumeTimers is global and resumes JavaScript timers for all WebViews in
                        // the process.
                        miniAppActivity.webView.resumeTimers();
                    }
                }
                return;
            case 1: {
                int backgroundColor = MiniAppActivity.BACKGROUND_COLOR;
                miniAppActivity.initTextToSpeech();
                return;
            }
            default: {
                int backgroundColor = MiniAppActivity.BACKGROUND_COLOR;
                AppStore translationVoiceEngine = miniAppActivity.audioSession;
                // Playback is stopped only when an audio session exists.
                if (translationVoiceEngine != null) {
                    translationVoiceEngine.stopPlayback();
                }
                miniAppActivity.cancelSpeechTimeout();
                miniAppActivity.pendingSpeech = null;
                TextToSpeech textToSpeech = miniAppActivity.tts;
                if (textToSpeech != null) {
                    // Any Throwable from stop is swallowed, so this branch does not throw from the
                    // TTS call.
                    try {
                        textToSpeech.stop();
                    } catch (Throwable ignored) {
                    }
                }
                return;
            }
        }
    }
}
