/*
 * Hosts one mini-app page, picked by the "miniAppId" intent extra, full-screen in a WebView and
 * connects it to native services. onCreate builds a splash screen and a hidden back button. The
 * WebView is created only after the window first gains focus and the warm-up callback runs, and
 * the splash fades out when the page finishes loading. Page requests are answered, in order, from
 * installed pack files, the art or asset packs, downloaded media, then the bundled asset handler,
 * and navigation to any other page is blocked. NativeBridge runs network and model work on one
 * background thread and replies through sendToWeb or named page callbacks on the UI thread, each
 * of which checks the destroyed flag that onDestroy sets first.
 */
package com.dw.communication;

import app.session.SessionProvider;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.play.core.assetpacks.AssetPackManager;

import contacts.ContactActionResult;
import app.webview.AssetResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-screen host: nearly all state lives in the public fields below, and the static helpers
 * take the activity as their first argument instead of reading this.
 */
public final class MiniAppActivity extends Activity {
    public static final int BACKGROUND_COLOR = Color.rgb(8, 11, 23);
    public static final int LIGHT_COLOR = Color.rgb(245, 240, 229);

    /**
     * Main-looper handler that carries the six-second speech watchdogs, so cancelSpeechTimeout has
     * to remove them from this same handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so bridge requests run one at a time in the order the page sent them.
     * onDestroy calls shutdownNow on it, and work still queued at that point is dropped.
     */
    public final ExecutorService backgroundExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(7));

    /**
     * Catalog entry for the hosted mini-app. If the id is unknown it stays null and onCreate
     * finishes at once, before any view or service exists.
     */
    public MiniAppInfo miniApp;
    public WebView webView;
    public FrameLayout rootLayout;
    public FrameLayout splashLayout;
    /**
     * Set once the WebView creation has been queued, so further focus changes do not queue it
     * again.
     */
    public boolean loadStarted;
    /**
     * Set first thing in onDestroy. Posted UI work, speech engine callbacks and reply delivery
     * check it before touching the WebView or the engine.
     */
    public boolean destroyed;

    /**
     * These three request services are created in onCreate only when the catalog flags or the app
     * id call for them. While one is null, the matching bridge calls return without any reply.
     */
    public MiniAppRequests trailService;
    public MiniAppRequests gameService;
    public MiniAppRequests academyService;
    public LanguageManager languageService;
    public MiniAppRepository princeService;
    /**
     * Stopped before new speech, in stopSpeech, onPause and onDestroy, and closed in onDestroy.
     */
    public AppStore audioSession;
    public String uiLanguage;
    /**
     * Store of downloaded media versions, read by interceptRequest so that a downloaded file wins
     * over the bundled copy.
     */
    public ContentPackManager mediaCache;
    public PrinceArtPack princeArtPack;
    /**
     * While set, it serves "/sky-quest-pack/" URLs and answers fetchPack and packStatus for its
     * pack name. onDestroy detaches its state listener.
     */
    public AssetPackLoader skyQuestPack;
    /**
     * Created in createWebView just before the first load. Its storage holds the installed packs
     * that interceptRequest checks before any other source.
     */
    public BackgroundSync offlineStore;
    public TextToSpeech tts;
    /**
     * The single utterance in flight. Engine callbacks act only when their utterance id equals
     * this spec's key, so setting it to null silences any late events.
     */
    public ScriptureSpec pendingSpeech;
    /**
     * The watchdog runnable that is posted at the moment, held so that it can be removed once the
     * engine reports a start, an end or a failure.
     */
    public Runnable speechTimeout;
    /**
     * Stays true once the engine constructor has thrown. After that, later requests fail straight
     * away without building another engine.
     */
    public boolean hindiVoiceInitFailed;
    /**
     * True when the last engine init reported SUCCESS. Both the Hindi attempt and the English
     * fallback need it.
     */
    public boolean offlineHindiReady;
    /**
     * Set true by stopSpeech and reset to false when startSpeech begins a new request.
     */
    public boolean speechStopped;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole screen depends on this lookup, and a missing or unknown id ends the activity
        // with nothing shown.
        miniApp = MiniAppCatalog2.findById(getIntent().getStringExtra("miniAppId"));
        if (miniApp == null) { finish(); return; }
        // The same warm-up runs again in onWindowFocusChanged, this time with the callback that
        // creates the WebView.
        WebViewWarmup.warmUp(this, null);
        Context context = getApplicationContext();
        SharedPreferences configuration = context.getSharedPreferences("dw_config", MODE_PRIVATE);
        context.getApplicationContext().getSharedPreferences("dw_config", MODE_PRIVATE);
        /* Migrates the older translation engine settings to the current key. */
        if (!configuration.contains("translation_engine_mode_v2")) {
            // The key is worked out only while "translation_engine_mode_v2" is absent, so once it
            // is written it is never derived again. Examples: a v1 value is normalized. If there
            // is no v1 value but "premium_translation_experimental_v1" is stored as false, the
            // mode is "best". Otherwise it is "automatic". A result of "premium" is stored as
            // "automatic".
            String mode;
            if (configuration.contains("translation_engine_mode_v1")) {
                mode = CommunicatorUtils.normalizeTranslationMode(configuration.getString("translation_engine_mode_v1", ""));
            } else if (configuration.contains("premium_translation_experimental_v1")
                    && !configuration.getBoolean("premium_translation_experimental_v1", false)) {
                mode = "best";
            } else {
                mode = "automatic";
            }
            String storedMode = !"premium".equals(mode) ? mode : "automatic";
            configuration.edit().putString("translation_engine_mode_v2", storedMode).apply();
        }
        // Defaults to "en". It localizes the back button label and the notice shown when
        // navigation is blocked.
        uiLanguage = LanguageUtils.normalizeLanguageCode(configuration.getString("interface_language", "en"));
        mediaCache = new ContentPackManager(this);
        Window window = getWindow();
        UiStyles.applySystemBarsStyle(this, true);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = window.getAttributes();
            androidx.emoji2.text.b_2.u(params);
            window.setAttributes(params);
        }
        // The full-screen immersive flags are set again in onWindowFocusChanged each time focus
        // comes back, so the bars hide again after the user reveals them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(BACKGROUND_COLOR);
        FrameLayout splash = new FrameLayout(this);
        splash.setBackgroundColor(BACKGROUND_COLOR);
        ImageView splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getIdentifier returns 0 when the named drawable does not exist. The splash then shows
        // the fallback eagle drawable.
        int iconResource = getResources().getIdentifier(
                miniApp.iconResourceName, "drawable", getPackageName());
        splashImage.setImageResource(iconResource == 0
                ? R.drawable.miniapp_eagle_trail_eagle : iconResource);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(dp(112), dp(112));
        imageParams.gravity = Gravity.CENTER;
        splash.addView(splashImage, imageParams);
        ProgressBar spinner = new ProgressBar(this);
        spinner.setIndeterminateTintList(
                ColorStateList.valueOf(Color.rgb(101, 181, 255)));
        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(dp(28), dp(28));
        spinnerParams.gravity = Gravity.CENTER;
        // Centered gravity plus a top margin moves the spinner down from the center. The image
        // reaches 56 dp below the center, so the spinner's top edge at 148 − 14 = 134 dp sits
        // clearly under it. At density 2, 148 dp is 296 px.
        spinnerParams.topMargin = dp(148);
        splash.addView(spinner, spinnerParams);
        splashLayout = splash;
        // -1 means MATCH_PARENT in both directions. The splash is added first, and the WebView is
        // later inserted at index 0 so that the splash and the back button stay on top of it.
        rootLayout.addView(splash, new FrameLayout.LayoutParams(-1, -1));
        // The back button can always be clicked but is invisible (alpha 0). It shows only while it
        // has focus or is being pressed.
        ImageButton back = new ImageButton(this);
        back.setImageResource(R.drawable.ic_dw_back);
        back.setColorFilter(LIGHT_COLOR);
        back.setBackgroundColor(Color.TRANSPARENT);
        back.setAlpha(0f);
        back.setPadding(dp(12), dp(12), dp(12), dp(12));
        back.setContentDescription(Localizer.translate("Back", uiLanguage));
        back.setOnClickListener(view -> onBackPressed());
        back.setOnFocusChangeListener((view, focused) -> view.setAlpha(focused ? 1f : 0f));
        // Returning false leaves the touch event unconsumed, so the click listener still fires
        // after the alpha changes.
        back.setOnTouchListener((view, event) -> {
            view.setAlpha(event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL ? 0f : 1f);
            return false;
        });
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(dp(48), dp(48));
        backParams.gravity = Gravity.TOP | Gravity.START;
        rootLayout.addView(back, backParams);
        setContentView(rootLayout);
        // The integers passed to MiniAppRequests pick its mode as given. Services that are not
        // created leave their bridge calls without effect.
        if (miniApp.trailEnabled) trailService = new MiniAppRequests(this, 1);
        if (miniApp.gameEnabled) gameService = new MiniAppRequests(this, 2);
        if ("eagle-academy".equals(miniApp.id))
            academyService = new MiniAppRequests(this, 0);
        if ("eagle-languages".equals(miniApp.id))
            languageService = new LanguageManager(this);
        if ("eagle-prince".equals(miniApp.id))
            princeService = new MiniAppRepository(this);
    }

    @Override public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        /* The WebView is created once, after the window first gains focus. */
        if (!loadStarted && webView == null && rootLayout != null) {
            // Set before the warm-up starts, so a second focus gain cannot queue a second
            // creation. The callback checks destroyed and webView again because it may run after
            // the activity has gone.
            loadStarted = true;
            WebViewWarmup.warmUp(this, () -> { if (!destroyed && webView == null) createWebView(); });
        }
    }

    /**
     * Returns at once if the activity is destroyed, already has a WebView or has no root layout.
     * JavaScript and DOM storage are switched on for the page, while file and content URL access
     * stay off, so assets arrive only through the intercepted requests below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        if (destroyed || webView != null || rootLayout == null) return;
        WebView createdWebView = new WebView(this);
        webView = createdWebView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setSafeBrowsingEnabled(true);
        // Pages reach NativeBridge under this global name. onDestroy removes the same name before
        // destroying the view.
        webView.addJavascriptInterface(new NativeBridge(), "EagleMiniAppNative");
        AssetResponseHandler assetHandler = new AssetResponseHandler(this);
        // Each client callback hands off to a static helper on this class with the activity, which
        // keeps the rules in one place for navigation, resource serving and revealing the page.
        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrlLoading(MiniAppActivity.this, request == null ? null : request.getUrl());
            }
            @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return interceptRequest(MiniAppActivity.this, assetHandler,
                        request == null ? null : request.getUrl());
            }
            @Override public void onPageFinished(WebView view, String url) {
                revealWebView(MiniAppActivity.this, view, miniApp.id);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Index 0 places the WebView under the splash and the back button, which are already in
        // the layout.
        rootLayout.addView(webView, 0, new FrameLayout.LayoutParams(-1, -1));
        if ("eagle-prince".equals(miniApp.id)) {
            princeArtPack = new PrinceArtPack(this, true);
        }
        // The installed-pack store and the art pack are created before loadUrl, so the very first
        // page requests can already be served from them.
        offlineStore = new BackgroundSync(this, new SessionProvider(7), new CallbackDispatcher(this, 10));
        webView.loadUrl(miniApp.startUrl());
    }

    /* Keeps navigation on the mini-app's own start pages; anything else is
       blocked with a short notice. */
    public static boolean overrideUrlLoading(MiniAppActivity activity, Uri uri) {
        // String.valueOf turns a null Uri into "null", which then goes through the same asset
        // check as any URL. A URI that cannot be parsed, or a blank one, leaves parsed null and
        // the navigation is blocked.
        String url = String.valueOf(uri);
        MiniAppInfo miniApp = activity.miniApp;
        if (AssetUrlRules.isAllowedAssetUrl(url, miniApp)) {
            URI parsed;
            if (!url.trim().isEmpty()) {
                try {
                    parsed = URI.create(url.trim());
                } catch (IllegalArgumentException error) {
                    parsed = null;
                }
            } else {
                parsed = null;
            }
            if (parsed != null) {
                String path = parsed.getPath();
                String prefix = "/assets/" + miniApp.packUrl;
                // Only three paths may load. Example: packUrl "trail/" allows "/assets/trail/" and
                // "/assets/trail/index.html". For "eagle-prince" it also allows
                // "/assets/trail/rama-run.html". Any other page, such as
                // "/assets/trail/about.html", falls through to the notice. Returning false lets
                // the WebView load the URL, and true cancels it.
                if (path.equals(prefix) || path.equals(prefix + "index.html")
                        || "eagle-prince".equals(miniApp.id) && path.equals(prefix + "rama-run.html")) {
                    return false;
                }
            }
        }
        // The "antaryatra" app shows a localized privacy notice. Every other app shows its own
        // title with a fixed English sentence.
        Toast.makeText(activity, "antaryatra".equals(activity.miniApp.id)
                ? Localizer.translate("Private reflection. Progress stays on this phone.", activity.uiLanguage)
                : activity.miniApp.title + " stays inside Eagle Communicator.", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Tries each source in turn and moves on when one yields nothing: the installed pack from
     * offlineStore, the "/prince-pack/" art pack, the "/sky-quest-pack/" loader, then the URL
     * allow-list, downloaded media and finally the bundled asset handler. Returning null lets the
     * WebView fetch the URL itself.
     */
    public static WebResourceResponse interceptRequest(MiniAppActivity activity,
                                                       AssetResponseHandler assetHandler, Uri uri) {
        if (uri != null && activity.offlineStore != null) {
            WebResourceResponse installedResponse = null;
            // The full URL is tried first and the bare path second. Element 0 of the result is the
            // pack name and element 1 is the path inside the pack.
            String[] parsed = MiniAppRegistry.parseMiniAppPath(uri.toString());
            if (parsed == null) parsed = MiniAppRegistry.parseMiniAppPath(uri.getPath());
            if (parsed != null) {
                VoiceProfileStore store = activity.offlineStore.storage;
                String packName = parsed[0];
                String relative = parsed[1];
                File file = null;
                // A file is served only if its relative path passes isSafeRelativePath, the
                // resolved file passes FileVerifier.isInside against the pack root, and it is a
                // regular file. Otherwise the request moves on to the later sources.
                if (FileVerifier.isSafeRelativePath(relative)) {
                    AppManifest installed = store.getCurrentPack(packName);
                    if (installed != null && installed.file instanceof File) {
                        File packRoot = (File) installed.file;
                        File candidate = new File(packRoot, relative);
                        if (FileVerifier.isInside(packRoot, candidate) && candidate.isFile()) {
                            file = candidate;
                            // The first file served from a pack also writes a ".opened" marker in
                            // the pack root. A failed write is ignored, and the file is served all
                            // the same.
                            File openedMarker = new File(packRoot, ".opened");
                            if (!openedMarker.exists()) {
                                try { VoiceProfileStore.writePackFile(openedMarker, "ok"); }
                                catch (Exception ignored) { }
                            }
                        }
                    }
                }
                if (file != null) {
                    // If opening or wrapping the file throws, the response stays null and the
                    // request moves on to the later sources.
                    try { installedResponse = AssetPackLoader.createResponse(new FileInputStream(file), parsed[1]); }
                    catch (Exception ignored) { installedResponse = null; }
                }
            }
            if (installedResponse != null) return installedResponse;
        }
        if (uri != null && activity.princeArtPack != null
                && AssetUrlChecker.isAssetUrl(uri.getScheme(), uri.getHost(), uri.getPath(), "/prince-pack/"))
            return activity.princeArtPack.serve(uri.getPath());
        // Sky-quest paths are cut at the prefix held in config.displayName. An unsafe relative
        // path, a missing file or an I/O error gets the loader's not-found response. A path
        // outside the prefix returns null, so later sources are never tried for it.
        if (uri != null && activity.skyQuestPack != null
                && AssetUrlChecker.isAssetUrl(uri.getScheme(), uri.getHost(), uri.getPath(), "/sky-quest-pack/")) {
            AssetPackLoader loader = activity.skyQuestPack;
            String path = uri.getPath();
            String prefix = (String) loader.config.displayName;
            if (path != null && path.startsWith(prefix)) {
                String relative = path.substring(prefix.length());
                if (!FileVerifier.isSafeRelativePath(relative)) return AssetPackLoader.notFoundResponse();
                try {
                    InputStream stream = loader.openFile(relative);
                    return stream == null ? AssetPackLoader.notFoundResponse()
                            : AssetPackLoader.createResponse(stream, relative);
                } catch (IOException error) {
                    return AssetPackLoader.notFoundResponse();
                }
            }
            return null;
        }
        // A disallowed URL gets an empty text/plain body, so the resource loads as nothing.
        if (!AssetUrlRules.isAllowedAssetUrl(String.valueOf(uri), activity.miniApp)) return new WebResourceResponse(
                "text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        /* Media downloaded for the installed version replaces the bundled copy. */
        WebResourceResponse response = null;
        if (activity.mediaCache != null && uri != null && activity.miniApp != null) {
            String path = uri.getPath();
            String prefix = "/assets/" + activity.miniApp.packUrl;
            if (path != null && path.startsWith(prefix)) {
                String relative = path.substring(prefix.length());
                while (relative.startsWith("/")) relative = relative.substring(1);
                if (!relative.isEmpty()) {
                    String mediaPath = "media/".concat(relative);
                    if (FileSafetyUtils.isSafeRelativePath(mediaPath)) {
                        ContentPackManager cache = activity.mediaCache;
                        String id = activity.miniApp.id;
                        // With packUrl "x/" and installed version 3, "/assets/x/img/a.webp"
                        // becomes relative "img/a.webp". It is then looked up as
                        // rootDir/<id>/v3/media/img/a.webp.
                        int version = cache.getActiveVersion(id);
                        File versionDir = new File(new File((File) cache.root, id), "v" + version);
                        // A version of 0 or less, or a version directory that is missing, means no
                        // download is active, and the bundled asset is used.
                        if (version <= 0 || !versionDir.isDirectory()) versionDir = null;
                        if (versionDir != null) {
                            File mediaDir = new File(versionDir, "media");
                            File cached = new File(versionDir, mediaPath);
                            // The cached file must be a regular file and pass FileVerifier.isInside
                            // against the version's media directory.
                            if (cached.isFile() && FileVerifier.isInside(mediaDir, cached)) {
                                try {
                                    // A null charset leaves the encoding to the WebView. The file
                                    // name alone sets the MIME type.
                                    response = new WebResourceResponse(guessMimeType(cached.getName()), null,
                                            new FileInputStream(cached));
                                } catch (Exception error) {
                                    Log.w("EagleMiniSpeech", "Downloaded mini-app asset is unavailable", error);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when nothing was downloaded or opening the file failed. The bundled asset
        // handler gets the final word.
        if (response == null) return assetHandler.shouldInterceptRequest(uri);
        return response;
    }

    /* Fades the loaded page in and the splash out once the page has finished. */
    public static void revealWebView(MiniAppActivity activity, WebView view, String id) {
        // Ignores a missing view and calls for another app id. The view starts transparent and is
        // faded in over 180 ms.
        if (view == null || !activity.miniApp.id.equals(id)) return;
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // onResume, focus and the invalidations make the freshly loaded view active, let it take
        // key input and draw on the next frame.
        view.onResume();
        view.requestFocus();
        view.postInvalidateOnAnimation();
        if (activity.rootLayout != null) activity.rootLayout.postInvalidateOnAnimation();
        view.animate().alpha(1f).setDuration(180).start();
        FrameLayout currentSplash = activity.splashLayout;
        // splashLayout is cleared before the fade starts, so a second onPageFinished only fades
        // the WebView and does not animate or remove the splash again. The splash is removed from
        // the root when its fade ends.
        if (currentSplash == null) return;
        activity.splashLayout = null;
        currentSplash.animate().alpha(0f).setDuration(180)
                .withEndAction(() -> activity.rootLayout.removeView(currentSplash)).start();
    }

    public static String guessMimeType(String name) {
        // The platform's own table is consulted first. The suffix list covers types it may not
        // know. Example: "Map.WEBP" is lower-cased and gives "image/webp". An unlisted suffix
        // gives "application/octet-stream".
        String guessed = URLConnection.guessContentTypeFromName(name);
        if (guessed != null && !guessed.trim().isEmpty()) return guessed;
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".glb")) return "model/gltf-binary";
        if (lower.endsWith(".gltf")) return "model/gltf+json";
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".ogg")) return "audio/ogg";
        if (lower.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    /**
     * Sends {type, requestId, ok, data, error} to the page. A null data value removes the "data"
     * key in org.json, so failed replies have no data field. Any exception, including a failed
     * cast, means no reply is sent.
     */
    public static void postResult(MiniAppActivity activity, String requestId, String type,
                                  ContactActionResult result) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", type);
            message.put("requestId", requestId);
            message.put("ok", result.success);
            message.put("data", (JSONObject) result.value);
            message.put("error", (String) result.message);
            activity.sendToWeb(message);
        } catch (Exception ignored) { }
    }

    public final class NativeBridge {
        /**
         * Leaderboard reads need the trail feature, its service and a valid request id. Without
         * them the call returns and the page gets no reply.
         */
        @JavascriptInterface
        public void loadLeaderboard(String requestId, String puzzleId) {
            // requestId must pass ScoreFormatter.isUsername, because it is echoed back in the
            // reply.
            if (!miniApp.trailEnabled || trailService == null
                    || !ScoreFormatter.isUsername(requestId)) return;
            // Runs on the worker thread and reads trailService at run time. Every branch sets
            // result, so each accepted request gets exactly one "leaderboard" reply.
            backgroundExecutor.execute(() -> {
                MiniAppRequests service = trailService;
                ContactActionResult result;
                if (puzzleId == null || !ScoreFormatter.TRAIL_ID_PATTERN.matcher(puzzleId.trim()).matches()) {
                    result = new ContactActionResult("This daily puzzle is not recognized.", null, false);
                } else {
                    Session session = service.api.loadSession();
                    if (session == null || !session.signedIn || session.sessionToken.trim().isEmpty()) {
                        result = new ContactActionResult("Sign in to see the online leaderboard.", null, false);
                    } else {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("p_puzzle_id", puzzleId.trim());
                            // The puzzle id is trimmed before the RPC, and at most 50 rows are
                            // asked for.
                            params.put("p_row_limit", 50);
                            JsonPayload response = service.client.callRpc(
                                    "dw_eagle_trail_leaderboard", session.sessionToken, params);
                            if (response.ok) {
                                JSONObject data = response.asObject();
                                if (data == null) {
                                    JSONArray rows = response.asArray();
                                    // An object reply is used as it is. For an array reply the
                                    // first row is used, or an empty object when there are no
                                    // rows. If the first row is not an object, data is null and
                                    // the reply has no data field.
                                    data = rows != null && rows.length() != 0 ? rows.optJSONObject(0) : new JSONObject();
                                }
                                result = new ContactActionResult("", data, true);
                            } else {
                                result = new ContactActionResult(response.message, null, false);
                            }
                        } catch (Exception error) {
                            result = new ContactActionResult("Online ranking is temporarily unavailable.", null, false);
                        }
                    }
                }
                postResult(MiniAppActivity.this, requestId, "leaderboard", result);
            });
        }

        /**
         * The same gate as loadLeaderboard. Rejected calls get no reply, while calls that pass the
         * gate always get a "submit" reply, even when the payload turns out to be invalid.
         */
        @JavascriptInterface
        public void submitTrailResult(String requestId, String payloadJson) {
            if (!miniApp.trailEnabled || trailService == null
                    || !ScoreFormatter.isUsername(requestId)) return;
            backgroundExecutor.execute(() -> {
                MiniAppRequests service = trailService;
                ContactActionResult result;
                // A null, blank or longer than 12,000 character payload is refused before any
                // session lookup. Malformed JSON later reaches the catch and is reported as
                // ranking being unavailable.
                if (payloadJson == null || payloadJson.trim().isEmpty() || payloadJson.length() > 12_000) {
                    result = new ContactActionResult("This score could not be verified.", null, false);
                } else {
                    Session session = service.api.loadSession();
                    if (session == null || !session.signedIn || session.sessionToken.trim().isEmpty()) {
                        result = new ContactActionResult("Sign in to join the online leaderboard.", null, false);
                    } else {
                        try {
                            JSONObject payload = new JSONObject(payloadJson);
                            String puzzleId = payload.optString("puzzleId", "").trim();
                            JSONArray route = payload.optJSONArray("route");
                            if (!ScoreFormatter.TRAIL_ID_PATTERN.matcher(puzzleId.trim()).matches()) {
                                result = new ContactActionResult("This daily puzzle is not recognized.", null, false);
                            } else if (route == null || route.length() < 9 || route.length() > 81) {
                                result = new ContactActionResult("The completed trail is invalid.", null, false);
                            } else {
                                JSONObject params = new JSONObject();
                                params.put("p_puzzle_id", puzzleId);
                                // The elapsed time is clamped to between 1 s and 1 hour. Examples:
                                // 500 gives 1000, a missing value gives 0 and then 1000, and
                                // 7,200,000 gives 3,600,000. Hints are clamped to 0–99 and
                                // mistakes to 0–999.
                                params.put("p_elapsed_ms",
                                        Math.max(1000L, Math.min(3600000L, payload.optLong("elapsedMs", 0L))));
                                params.put("p_hints", Math.max(0, Math.min(99, payload.optInt("hints", 0))));
                                params.put("p_mistakes", Math.max(0, Math.min(999, payload.optInt("mistakes", 0))));
                                params.put("p_route", route);
                                params.put("p_fingerprint", payload.optString("fingerprint", "").trim());
                                JsonPayload response = service.client.callRpc(
                                        "dw_eagle_trail_submit", session.sessionToken, params);
                                if (response.ok) {
                                    JSONObject data = response.asObject();
                                    if (data == null) {
                                        JSONArray rows = response.asArray();
                                        data = rows != null && rows.length() != 0 ? rows.optJSONObject(0) : new JSONObject();
                                    }
                                    result = new ContactActionResult("", data, true);
                                } else {
                                    result = new ContactActionResult(response.message, null, false);
                                }
                            }
                        } catch (Exception error) {
                            result = new ContactActionResult("Online ranking is temporarily unavailable.", null, false);
                        }
                    }
                }
                postResult(MiniAppActivity.this, requestId, "submit", result);
            });
        }

        /**
         * True only when onCreate made the academy service, that is for the "eagle-academy" app.
         */
        @JavascriptInterface
        public boolean hasAcademyAccess() {
            return academyService != null;
        }

        /**
         * Checks the request id, the five actions (after trimming, ignoring case) and a payload of
         * at most 12,000 characters before queuing. A failed check returns with no reply.
         */
        @JavascriptInterface
        public void academyRequest(String requestId, String action, String payloadJson) {
            if (academyService == null || !ScoreFormatter.isUsername(requestId) || action == null) return;
            switch (action.trim().toLowerCase(Locale.ROOT)) {
                case "catalog": case "accesspanel": case "searchusers":
                case "assignuser": case "allocategroup": break;
                default: return;
            }
            if (payloadJson != null && payloadJson.length() <= 12_000) {
                backgroundExecutor.execute(() -> dispatchAcademyRequest(requestId, action, payloadJson));
            }
        }

        /**
         * Checks the action and payload again on the worker thread, then maps each action to its
         * RPC and parameters. The caller's raw action is trimmed and lower-cased, and that form is
         * echoed back in the reply.
         */
        private void dispatchAcademyRequest(String requestId, String rawAction, String payloadJson) {
            MiniAppRequests service = academyService;
            String action = rawAction == null ? "" : rawAction.trim().toLowerCase(Locale.ROOT);
            boolean knownAction;
            switch (action) {
                case "allocategroup": case "accesspanel": case "searchusers":
                case "catalog": case "assignuser": knownAction = true; break;
                default: knownAction = false;
            }
            BridgeResult result;
            if (!knownAction || payloadJson == null || payloadJson.length() > 12_000) {
                result = new BridgeResult(false, action, null, "This Academy request is invalid.", 0);
            } else {
                Session session = service.api.loadSession();
                String token = session == null ? null : session.sessionToken;
                if (session == null || !session.signedIn || token == null || token.trim().isEmpty()) {
                    result = new BridgeResult(false, action, null, "Sign in to load your Academy courses.", 0);
                } else {
                    try {
                        JSONObject payload = new JSONObject(payloadJson == null ? "{}" : payloadJson);
                        JSONObject params = new JSONObject();
                        String rpc;
                        switch (action) {
                            case "allocategroup":
                                // readValidId may throw IllegalArgumentException. Its message
                                // reaches the page through the first catch below, not the generic
                                // unavailable text.
                                params.put("p_course_id", MiniAppRequests.readValidId("courseId", payload));
                                params.put("p_company_group_id", MiniAppRequests.readValidId("groupId", payload));
                                params.put("p_allocated", payload.optBoolean("allocated", true));
                                rpc = "ea_allocate_course_to_group";
                                break;
                            case "accesspanel":
                                rpc = "ea_course_access_panel";
                                break;
                            case "searchusers":
                                rpc = "ea_search_assignable_users";
                                params.put("p_course_id", MiniAppRequests.readValidId("courseId", payload));
                                params.put("p_search_query", payload.optString("query", "").trim());
                                MiniAppRequests.putCompanyGroupId(params, payload);
                                params.put("p_row_limit", 30);
                                break;
                            case "catalog":
                                rpc = "ea_course_catalog";
                                break;
                            case "assignuser":
                                rpc = "ea_assign_course_to_user";
                                params.put("p_course_id", MiniAppRequests.readValidId("courseId", payload));
                                params.put("p_user_id", MiniAppRequests.readValidId("userId", payload));
                                MiniAppRequests.putCompanyGroupId(params, payload);
                                params.put("p_assigned", payload.optBoolean("assigned", true));
                                break;
                            default:
                                rpc = null;
                        }
                        if (rpc == null) {
                            result = new BridgeResult(false, action, null, "This Academy action is unavailable.", 0);
                        } else {
                            JsonPayload response = service.client.callRpc(rpc, token, params);
                            if (!response.ok) {
                                String error;
                                // 401 and 403 are reported as an expired sign-in. Other failures
                                // pass on the server message, or a fixed text when the message is
                                // blank.
                                if (response.code != 401 && response.code != 403) {
                                    String message = response.message.trim();
                                    error = message.isEmpty() ? "Academy access is unavailable." : message;
                                } else {
                                    error = "Your sign-in expired. Open Me and sign in again.";
                                }
                                result = new BridgeResult(false, action, null, error, 0);
                            } else {
                                result = new BridgeResult(true, action,
                                        MiniAppRequests.parseResponse(response, action), "", 0);
                            }
                        }
                    } catch (IllegalArgumentException error) {
                        result = new BridgeResult(false, action, null, error.getMessage(), 0);
                    } catch (Exception error) {
                        result = new BridgeResult(false, action, null, "Academy access is temporarily unavailable.", 0);
                    }
                }
            }
            // The reply is sent as type "academy". A failure to build the JSON means no reply at
            // all.
            try {
                JSONObject message = new JSONObject();
                message.put("type", "academy");
                message.put("requestId", requestId);
                message.put("action", result.action);
                message.put("ok", result.ok);
                message.put("data", result.data);
                message.put("error", result.error);
                sendToWeb(message);
            } catch (Exception ignored) { }
        }

        /**
         * Only the "current" action, a valid request id and a payload of at most 1,000 characters
         * are queued. Anything else is dropped without a reply.
         */
        @JavascriptInterface
        public void eaglePrinceWorldRequest(String requestId, String action, String payloadJson) {
            if (princeService != null && ScoreFormatter.isUsername(requestId) && action != null
                    && "current".equals(action.trim().toLowerCase(Locale.ROOT))
                    && payloadJson != null && payloadJson.length() <= 1000) {
                backgroundExecutor.execute(() -> dispatchPrinceWorldRequest(requestId, action, payloadJson));
            }
        }

        private void dispatchPrinceWorldRequest(String requestId, String rawAction, String payloadJson) {
            MiniAppRepository service = princeService;
            String action = rawAction == null ? "" : rawAction.trim().toLowerCase(Locale.ROOT);
            BridgeResult result;
            if (!"current".equals(action.trim().toLowerCase(Locale.ROOT))
                    || payloadJson == null || payloadJson.length() > 1000) {
                result = new BridgeResult(false, action, null, "This world request is invalid.", 2);
            } else {
                Session session = service.session.loadSession();
                String token = session == null ? null : session.sessionToken;
                if (session == null || !session.signedIn || token == null || token.trim().isEmpty()) {
                    result = new BridgeResult(false, action, null, "Sign in to synchronize the Eagle Prince world.", 2);
                } else {
                    try {
                        JSONObject payload = new JSONObject(payloadJson == null ? "{}" : payloadJson);
                        // The channel defaults to "production" and, after trimming and
                        // lower-casing, must be "production" or "staging". "Staging" passes, while
                        // "test" is refused before any RPC.
                        String channel = payload.optString("channel", "production").trim().toLowerCase(Locale.ROOT);
                        if (!"production".equals(channel) && !"staging".equals(channel)) {
                            result = new BridgeResult(false, action, null, "Choose production or staging.", 2);
                        } else {
                            JSONObject params = new JSONObject();
                            params.put("p_channel", channel);
                            // A negative known version becomes 0. The known hash is lower-cased
                            // and sent only if it is exactly 64 hex digits, so a 64-digit
                            // upper-case hash is kept and a 63-digit one is sent as "".
                            int knownVersion = Math.max(0, payload.optInt("knownVersion", 0));
                            String knownSha = payload.optString("knownSha256", "").trim().toLowerCase(Locale.ROOT);
                            String safeSha = !knownSha.matches("[0-9a-f]{64}") ? "" : knownSha;
                            params.put("p_known_version", knownVersion);
                            params.put("p_known_sha256", safeSha);
                            JsonPayload response = service.packClient.callRpc("dw_eagle_prince_world", token, params);
                            String message = response.message;
                            if (!response.ok) {
                                String error = message.trim().isEmpty()
                                        ? "World sync is temporarily unavailable." : message.trim();
                                result = new BridgeResult(false, action, null, error, 2);
                            } else {
                                JSONObject data = response.asObject();
                                if (data != null) {
                                    // An object reply is used directly. Otherwise the first array
                                    // row, or null, goes through resolveAssetUrls.
                                    result = new BridgeResult(true, action, service.resolveAssetUrls(data), "", 2);
                                } else {
                                    JSONArray rows = response.asArray();
                                    result = new BridgeResult(true, action,
                                            service.resolveAssetUrls(rows == null ? null : rows.optJSONObject(0)), "", 2);
                                }
                            }
                        }
                    } catch (Exception error) {
                        result = new BridgeResult(false, action, null, "World sync is temporarily unavailable.", 2);
                    }
                }
            }
            // Replies go out as type "eaglePrinceWorld". The action echoed back is the trimmed,
            // lower-cased one.
            try {
                JSONObject message = new JSONObject();
                message.put("type", "eaglePrinceWorld");
                message.put("requestId", requestId);
                message.put("action", result.action);
                message.put("ok", result.ok);
                message.put("data", result.data);
                message.put("error", result.error);
                sendToWeb(message);
            } catch (Exception ignored) { }
        }

        @JavascriptInterface
        public boolean hasNativeSpeech() {
            // Comes only from the catalog flag. The speech calls check the same flag again.
            return miniApp.nativeSpeechEnabled;
        }

        @JavascriptInterface
        public boolean hasGameSessions() {
            return miniApp.gameEnabled && gameService != null;
        }

        /**
         * The action is not checked here. Unknown actions are queued and answered with a rejection
         * by dispatchGameSession. A blank payload, or one longer than 20,000 characters, is
         * dropped without a reply.
         */
        @JavascriptInterface
        public void gameSession(String requestId, String action, String payloadJson) {
            if (!miniApp.gameEnabled || gameService == null
                    || !ScoreFormatter.isUsername(requestId)) return;
            if (payloadJson == null || payloadJson.trim().isEmpty()
                    || payloadJson.length() > 20_000) return;
            backgroundExecutor.execute(() -> dispatchGameSession(requestId, action, payloadJson));
        }

        /**
         * Answers each queued game request with exactly one "gameSession" reply. A payload that
         * cannot be parsed falls through to the catch and its generic room message.
         */
        private void dispatchGameSession(String requestId, String rawAction, String payloadJson) {
            MiniAppRequests service = gameService;
            String action = rawAction == null ? "" : rawAction.trim().toLowerCase(Locale.ROOT);
            BridgeResult result;
            if (payloadJson == null || payloadJson.trim().isEmpty() || payloadJson.length() > 20_000) {
                result = new BridgeResult(false, action, null, "The game request is invalid.", 3);
            } else {
                Session session = service.api.loadSession();
                String token = session == null ? null : session.sessionToken;
                if (session == null || !session.signedIn || token == null || token.trim().isEmpty()) {
                    result = new BridgeResult(false, action, null, "Sign in to play with a friend online.", 3);
                } else {
                    try {
                        JSONObject payload = new JSONObject(payloadJson);
                        String gameId = payload.optString("gameId", "").trim();
                        // The gameId in the payload, not the hosting app, chooses the game. It
                        // must be a catalog entry with games enabled, so the page can address any
                        // such game.
                        MiniAppInfo game = MiniAppCatalog2.findById(gameId);
                        if (game == null || !game.gameEnabled) {
                            result = new BridgeResult(false, action, null, "This game is not recognized.", 3);
                        } else {
                            JSONObject params = new JSONObject();
                            params.put("p_game_id", gameId);
                            String rpc = null;
                            String rejection = null;
                            switch (action) {
                                // The RPC depends on the game: "eagle-hangman" and
                                // "eagle-grand-prix" have their own create calls, and every other
                                // game uses the shared session call. A missing or non-object
                                // "options" is sent as {}.
                                case "create": {
                                    rpc = "eagle-hangman".equals(gameId) ? "dw_hangman_session_create"
                                            : "eagle-grand-prix".equals(gameId) ? "dw_race_room_create"
                                            : "dw_mini_game_session_create";
                                    params.put("p_options", payload.optJSONObject("options") == null
                                            ? new JSONObject() : payload.optJSONObject("options"));
                                    break;
                                }
                                case "join": {
                                    rpc = "eagle-grand-prix".equals(gameId) ? "dw_race_room_join"
                                            : "dw_mini_game_session_join";
                                    // The invite code is trimmed and upper-cased before the
                                    // pattern check, so "ab12cd" is tested and sent as "AB12CD". A
                                    // grand-prix join also needs a UUID peerId.
                                    String inviteCode = payload.optString("inviteCode", "").trim()
                                            .toUpperCase(Locale.ROOT);
                                    if (ScoreFormatter.INVITE_CODE_PATTERN.matcher(
                                            inviteCode.trim().toUpperCase(Locale.ROOT)).matches()) {
                                        params.put("p_invite_code", inviteCode);
                                        if ("eagle-grand-prix".equals(gameId)) {
                                            String peerId = payload.optString("peerId", "").trim();
                                            if (!ScoreFormatter.isUuid(peerId)) {
                                                rejection = "This race connection is invalid.";
                                            } else {
                                                params.put("p_peer_id", peerId);
                                            }
                                        }
                                    } else {
                                        rejection = "Enter the 6 to 8 character invite code.";
                                    }
                                    break;
                                }
                                case "move": {
                                    rpc = "eagle-hangman".equals(gameId) ? "dw_hangman_session_move"
                                            : "eagle-grand-prix".equals(gameId) ? "dw_race_room_event"
                                            : "dw_mini_game_session_move";
                                    // A move needs a room id that passes isUuidAlt and a non-empty
                                    // move object. The expected version is clamped to at least 0,
                                    // so -5 is sent as 0.
                                    String roomId = payload.optString("roomId", "").trim();
                                    if (!ScoreFormatter.isUuidAlt(roomId)) {
                                        rejection = "This game room is invalid.";
                                        break;
                                    }
                                    JSONObject move = payload.optJSONObject("move");
                                    if (move != null && move.length() != 0) {
                                        params.put("p_room_id", roomId);
                                        params.put("p_expected_version",
                                                Math.max(0L, payload.optLong("version", 0L)));
                                        params.put("p_move", move);
                                    } else {
                                        rejection = "Choose a game move.";
                                    }
                                    break;
                                }
                                case "leave": {
                                    rpc = "eagle-grand-prix".equals(gameId) ? "dw_race_room_leave"
                                            : "dw_mini_game_session_leave";
                                    String roomId = payload.optString("roomId", "").trim();
                                    if (!ScoreFormatter.isUuidAlt(roomId)) {
                                        rejection = "This game room is invalid.";
                                        break;
                                    }
                                    params.put("p_room_id", roomId);
                                    break;
                                }
                                // Snapshots send the page's version as "p_after_version", clamped
                                // to at least 0 in the same way, with the same room id check as
                                // move and leave.
                                case "snapshot": {
                                    rpc = "eagle-grand-prix".equals(gameId) ? "dw_race_room_snapshot"
                                            : "dw_mini_game_session_snapshot";
                                    String roomId = payload.optString("roomId", "").trim();
                                    if (!ScoreFormatter.isUuidAlt(roomId)) {
                                        rejection = "This game room is invalid.";
                                        break;
                                    }
                                    params.put("p_room_id", roomId);
                                    params.put("p_after_version",
                                            Math.max(0L, payload.optLong("version", 0L)));
                                    break;
                                }
                                default:
                                    rejection = "This game action is unavailable.";
                            }
                            // A rejection skips the RPC. rpc is non-null on every path that
                            // reaches callRpc, because each case that sets no rejection also sets
                            // rpc.
                            if (rejection != null) {
                                result = new BridgeResult(false, action, null, rejection, 3);
                            } else {
                                JsonPayload response = service.client.callRpc(rpc, token, params);
                                if (!response.ok) {
                                    result = new BridgeResult(false, action, null,
                                            MiniAppRequests.errorMessage(response), 3);
                                } else {
                                    JSONObject data = response.asObject();
                                    // On success, data is always an object: the reply object, the
                                    // first array row, or an empty object when there is no row or
                                    // the first row is not an object.
                                    if (data == null) {
                                        JSONArray rows = response.asArray();
                                        if (rows != null && rows.length() != 0) {
                                            data = rows.optJSONObject(0);
                                            if (data == null) data = new JSONObject();
                                        } else {
                                            data = new JSONObject();
                                        }
                                    }
                                    result = new BridgeResult(true, action, data, "", 3);
                                }
                            }
                        }
                    } catch (Exception error) {
                        result = new BridgeResult(false, action, null,
                                "The online game room is temporarily unavailable.", 3);
                    }
                }
            }
            try {
                JSONObject message = new JSONObject();
                message.put("type", "gameSession");
                message.put("requestId", requestId);
                message.put("action", result.action);
                message.put("ok", result.ok);
                message.put("data", result.data);
                message.put("error", result.error);
                sendToWeb(message);
            } catch (Exception ignored) { }
        }

        @JavascriptInterface
        public boolean hasLanguageCourses() {
            return languageService != null;
        }

        /**
         * Accepts four actions and payloads of up to 80,000 characters. Longer payloads or other
         * actions are dropped here with no reply.
         */
        @JavascriptInterface
        public void languageCourseRequest(String requestId, String action, String payloadJson) {
            if (languageService == null || !ScoreFormatter.isUsername(requestId) || action == null) return;
            switch (action.trim().toLowerCase(Locale.ROOT)) {
                case "catalog": case "course": case "loadprogress": case "saveprogress": break;
                default: return;
            }
            if (payloadJson == null || payloadJson.length() > 80_000) return;
            backgroundExecutor.execute(() -> dispatchLanguageCourseRequest(requestId, action, payloadJson));
        }

        private void dispatchLanguageCourseRequest(String requestId, String rawAction, String payloadJson) {
            LanguageManager service = languageService;
            String action = rawAction == null ? "" : rawAction.trim().toLowerCase(Locale.ROOT);
            boolean knownAction;
            switch (action) {
                case "course": case "saveprogress": case "loadprogress": case "catalog": knownAction = true; break;
                default: knownAction = false;
            }
            BridgeResult result;
            if (!knownAction || payloadJson == null || payloadJson.length() > 80_000) {
                result = new BridgeResult(false, action, null, "This language request is invalid.", 1);
            } else {
                Session session = service.settings.loadSession();
                String token = session == null ? null : session.sessionToken;
                if (session == null || !session.signedIn || token == null || token.trim().isEmpty()) {
                    result = new BridgeResult(false, action, null, "Sign in to sync language lessons and progress.", 1);
                } else {
                    try {
                        JSONObject payload = new JSONObject(payloadJson == null ? "{}" : payloadJson);
                        JSONObject params = new JSONObject();
                        String rpc = null;
                        String rejection = null;
                        switch (action) {
                            case "course":
                                rpc = "el_language_course";
                                // parseLanguage may throw IllegalArgumentException. Its message is
                                // returned to the page by the first catch.
                                params.put("p_language_code", LanguageManager.parseLanguage(payload));
                                params.put("p_known_version",
                                        Math.max(0, Math.min(100000, payload.optInt("knownVersion", 0))));
                                break;
                            case "saveprogress": {
                                rpc = "el_save_language_progress";
                                params.put("p_language_code", LanguageManager.parseLanguage(payload));
                                JSONObject progress = payload.optJSONObject("progress");
                                // The progress object is re-serialized, and its text must be at
                                // most 70,000 characters. A missing object or a larger one is
                                // rejected without an RPC.
                                if (progress != null && progress.toString().length() <= 70000) {
                                    params.put("p_progress", progress);
                                } else {
                                    rejection = "The language progress record is invalid.";
                                }
                                break;
                            }
                            case "loadprogress":
                                rpc = "el_language_progress";
                                params.put("p_language_code", LanguageManager.parseLanguage(payload));
                                break;
                            case "catalog":
                                rpc = "el_language_catalog";
                                break;
                            default:
                                rejection = "This language action is unavailable.";
                        }
                        if (rejection != null) {
                            result = new BridgeResult(false, action, null, rejection, 1);
                        } else {
                            JsonPayload response = service.translator.callRpc(rpc, token, params);
                            if (!response.ok) {
                                String error;
                                // 401 and 403 mean an expired sign-in. Other failures pass on the
                                // trimmed server message, or a note that offline lessons still
                                // work when it is blank.
                                if (response.code != 401 && response.code != 403) {
                                    error = response.message.trim();
                                    if (error.isEmpty()) {
                                        error = "Language sync is unavailable. Offline lessons still work.";
                                    }
                                } else {
                                    error = "Your sign-in expired. Open Me and sign in again.";
                                }
                                result = new BridgeResult(false, action, null, error, 1);
                            } else {
                                JSONObject data = response.asObject();
                                if (data == null) {
                                    JSONArray rows = response.asArray();
                                    if (rows != null && rows.length() > 0) data = rows.optJSONObject(0);
                                    if (data == null) data = new JSONObject();
                                }
                                result = new BridgeResult(true, action, data, "", 1);
                            }
                        }
                    } catch (IllegalArgumentException error) {
                        result = new BridgeResult(false, action, null, error.getMessage(), 1);
                    } catch (Exception error) {
                        result = new BridgeResult(false, action, null,
                                "Language sync is temporarily unavailable. Offline lessons still work.", 1);
                    }
                }
            }
            try {
                JSONObject message = new JSONObject();
                message.put("type", "languageCourse");
                message.put("requestId", requestId);
                message.put("action", result.action);
                message.put("ok", result.ok);
                message.put("data", result.data);
                message.put("error", result.error);
                sendToWeb(message);
            } catch (Exception ignored) { }
        }

        /**
         * The title is cut to 80 characters with line breaks turned into spaces, and the text is
         * cut to 1,200 characters. An empty text shares nothing, and an empty title falls back to
         * the app title.
         */
        @JavascriptInterface
        public void shareGame(String rawTitle, String rawText) {
            String title = ScoreFormatter.truncateText(80, rawTitle).replace('\n', ' ');
            String text = ScoreFormatter.truncateText(1_200, rawText);
            if (text.isEmpty()) return;
            String subject = title.isEmpty() ? miniApp.title : title;
            // Offers Eagle chats and groups or other apps (MiniAppRunnable 1, DialogClickHandler4 17).
            runOnUiThread(new MiniAppRunnable(MiniAppActivity.this, subject, text, 1));
        }

        /**
         * Only the "eagle-academy" app can print. The print job is built from the WebView's own
         * print adapter on the UI thread, and is skipped if the view is already gone.
         */
        @JavascriptInterface
        public void printPage(String rawTitle) {
            if (!"eagle-academy".equals(miniApp.id)) return;
            String title = ScoreFormatter.truncateText(80, rawTitle).replace('\n', ' ');
            String printedTitle = title.isEmpty() ? "Eagle Academy Certificate" : title;
            runOnUiThread(() -> {
                if (webView == null) return;
                ((PrintManager) getSystemService(Context.PRINT_SERVICE))
                        .print(printedTitle, webView.createPrintDocumentAdapter(printedTitle), null);
            });
        }

        /** Reports whether the on-device model can rephrase narration right now. */
        @JavascriptInterface
        public boolean jatayuNarratorReady() {
            // The generating flag is read under engineLock, so the answer matches the engine's
            // state when it was read. It can change right after.
            boolean loaded = AppPrefs.isModelLoaded();
            boolean generating;
            synchronized (AppPrefs.engineLock) {
                generating = AppPrefs.generating;
            }
            return loaded && !generating;
        }

        /**
         * Every accepted call gets one dwJatayuComplete reply, which is empty when the model is
         * not loaded, is busy, gets an empty prompt, fails or throws. An invalid request id gets
         * no reply at all.
         */
        @JavascriptInterface
        public void jatayuComplete(String requestId, String prompt, int maxTokens) {
            if (!ScoreFormatter.isUsername(requestId)) return;
            String safeId = requestId.trim();
            boolean loaded = AppPrefs.isModelLoaded();
            boolean generating;
            synchronized (AppPrefs.engineLock) {
                generating = AppPrefs.generating;
            }
            if (!loaded || generating) {
                runOnUiThread(() -> postJatayuResult(safeId, ""));
                return;
            }
            String trimmedPrompt = prompt == null ? "" : prompt.trim();
            // The prompt is trimmed and cut to 400 characters. Tokens default to 60 when the value
            // is 0 or less and are capped at 80. Examples: 200 gives 80, 30 stays 30, -1 gives 60.
            String safePrompt = trimmedPrompt.length() > 400 ? trimmedPrompt.substring(0, 400) : trimmedPrompt;
            int allowedTokens = maxTokens <= 0 ? 60 : Math.min(maxTokens, 80);
            if (safePrompt.isEmpty()) {
                runOnUiThread(() -> postJatayuResult(safeId, ""));
                return;
            }
            backgroundExecutor.execute(() -> {
                String result = "";
                try {
                    ChatEntry2 response = AppPrefs.generate(
                            "Rephrase one sentence for a gentle children's sky game. " +
                                    "Keep the same meaning. Do not add facts, names, or questions. " +
                                    "Reply with the sentence only.",
                            safePrompt, allowedTokens);
                    // A missing, flagged or detail-bearing response is marked failed before
                    // cleaning. The cleaned text is used only if it is usable and at most 280
                    // characters, otherwise the reply is empty.
                    boolean failed = response == null || response.flagged || !response.detail.isEmpty();
                    GenerationResult cleaned = ThinkTagStripper.prepareDraft(
                            response == null ? "" : response.text, "reply", failed);
                    if (cleaned.usable && cleaned.text.length() <= 280) result = cleaned.text;
                } catch (Exception ignored) { }
                String finalResult = result;
                runOnUiThread(() -> postJatayuResult(safeId, finalResult));
            });
        }

        /**
         * Calls window.dwJatayuComplete only if the page defines it. The id and text are
         * JSON-quoted, so they arrive as script strings.
         */
        private void postJatayuResult(String requestId, String text) {
            if (destroyed || webView == null) return;
            webView.evaluateJavascript(
                    "window.dwJatayuComplete&&window.dwJatayuComplete("
                            + JSONObject.quote(requestId) + "," + JSONObject.quote(text) + ");",
                    null);
        }

        /**
         * While the art pack exists, only "eagle_prince_art" goes to it. Any other id falls
         * through to the sky-quest loader, whose pack name comes from config.accountId. A request
         * matching neither gets no callback.
         */
        @JavascriptInterface
        public void fetchPack(String packId, String callbackName) {
            if (princeArtPack != null) {
                // callbackName is concatenated into script, so it must match IdentifierCheck.IDENTIFIER.
                // The result is quoted.
                if (packId != null && "eagle_prince_art".equals(packId) && callbackName != null
                        && IdentifierCheck.IDENTIFIER.matcher(callbackName).matches()) {
                    princeArtPack.fetch(result -> runOnUiThread(() -> {
                        WebView view = webView;
                        if (view != null && !destroyed) {
                            view.evaluateJavascript("window." + callbackName + "&&window." + callbackName
                                    + "(" + JSONObject.quote(result) + ");", null);
                        }
                    }));
                    return;
                }
            }
            AssetPackLoader loader = skyQuestPack;
            if (loader != null) {
                String packName = (String) loader.config.accountId;
                if (packId != null && packName.equals(packId) && callbackName != null
                        && IdentifierCheck.IDENTIFIER.matcher(callbackName).matches()) {
                    loader.fetchState(result -> runOnUiThread(() -> {
                        WebView view = webView;
                        if (view != null && !destroyed) {
                            view.evaluateJavascript("window." + callbackName + "&&window." + callbackName
                                    + "(" + JSONObject.quote(result) + ");", null);
                        }
                    }));
                }
            }
        }

        /**
         * When the art pack exists, the sky-quest loader is never consulted, and any other id gets
         * UNAVAILABLE. A null status from either pack also gives UNAVAILABLE.
         */
        @JavascriptInterface
        public String packStatus(String packId) {
            PrinceArtPack pack = princeArtPack;
            if (pack != null) {
                String status = pack.statusJson();
                if (packId != null && "eagle_prince_art".equals(packId) && status != null) return status;
                return "{\"status\":\"UNAVAILABLE\"}";
            }
            AssetPackLoader loader = skyQuestPack;
            if (loader != null) {
                String packName = (String) loader.config.accountId;
                String status = loader.getStateJson();
                if (packId != null && packName.equals(packId) && status != null) return status;
            }
            return "{\"status\":\"UNAVAILABLE\"}";
        }

        @JavascriptInterface
        public void speak(String requestId, String text, String language,
                          float rate, float pitch) {
            // Plain speak uses no fallback text and the "English" profile.
            speakText(requestId, text, "", language, "English", rate, pitch);
        }

        @JavascriptInterface
        public void speakWithFallback(String requestId, String text, String fallbackText,
                                      String language, String profile, float rate, float pitch) {
            speakText(requestId, text, fallbackText, language, profile, rate, pitch);
        }

        /**
         * Runs on the UI thread. Clearing pendingSpeech makes any later engine events for the
         * stopped utterance miss the key check. The page gets no "end" event for it.
         */
        @JavascriptInterface
        public void stopSpeech() {
            if (!miniApp.nativeSpeechEnabled) return;
            runOnUiThread(() -> {
                speechStopped = true;
                cancelSpeechTimeout();
                pendingSpeech = null;
                if (tts != null) {
                    try { tts.stop(); }
                    catch (RuntimeException|Error ignored) { }
                }
                if (audioSession != null) audioSession.stopPlayback();
            });
        }

        // Entry points for NativeBridgeTask, NativeBridgeTask2 and ResponseConsumer: each hands its
        // arguments, in order, to the bridge call of the same name.
        public static void dispatchLeaderboard(NativeBridge bridge, String requestId, String puzzleId) {
            bridge.loadLeaderboard(requestId, puzzleId);
        }

        public static void dispatchSubmitTrailResult(NativeBridge bridge, String requestId, String payloadJson) {
            bridge.submitTrailResult(requestId, payloadJson);
        }

        public static void dispatchLanguageCourseRequest(NativeBridge bridge, String requestId, String action, String payloadJson) {
            bridge.languageCourseRequest(requestId, action, payloadJson);
        }

        public static void dispatchGameSession(NativeBridge bridge, String requestId, String action, String payloadJson) {
            bridge.gameSession(requestId, action, payloadJson);
        }

        public static void dispatchAcademyRequest(NativeBridge bridge, String requestId, String action, String payloadJson) {
            bridge.academyRequest(requestId, action, payloadJson);
        }

        public static void dispatchEaglePrinceWorldRequest(NativeBridge bridge, String requestId, String action, String payloadJson) {
            bridge.eaglePrinceWorldRequest(requestId, action, payloadJson);
        }

        // The four pack callbacks all hand a pack result to the page's named callback.
        public static void dispatchPackCallbackZero(NativeBridge bridge, String callbackName, String result) {
            bridge.deliverPackResult(callbackName, result);
        }

        public static void dispatchPackCallbackOne(NativeBridge bridge, String callbackName, String result) {
            bridge.deliverPackResult(callbackName, result);
        }

        public static void dispatchPackCallbackTwo(NativeBridge bridge, String callbackName, String result) {
            bridge.deliverPackResult(callbackName, result);
        }

        public static void dispatchPackCallbackThree(NativeBridge bridge, String callbackName, String result) {
            bridge.deliverPackResult(callbackName, result);
        }

        // Same delivery as fetchPack: on the UI thread, and only while the page is alive.
        public final void deliverPackResult(String callbackName, String result) {
            runOnUiThread(() -> {
                WebView view = webView;
                if (view != null && !destroyed) {
                    view.evaluateJavascript("window." + callbackName + "&&window." + callbackName
                            + "(" + JSONObject.quote(result) + ");", null);
                }
            });
        }
    }

    public final void speakText(
            String requestId, String rawText, String fallbackText, String languageName, String profile, float rate, float pitch
    ) {
        // Calls without native speech, or with an invalid request id, are dropped silently. Text
        // is cut to 2,200 characters, and an empty result gets an "error" speech event.
        if (!miniApp.nativeSpeechEnabled || !ScoreFormatter.isUsername(requestId)) return;
        String spokenText = ScoreFormatter.truncateText(2_200, rawText);
        if (spokenText.isEmpty()) {
            sendSpeechEvent(requestId, "error", "There is no text to read.");
            return;
        }
        String normalizedLanguage = ScoreFormatter.toLanguageName(languageName);
        // Sanskrit uses the caller's fallback text, or the main text again when the fallback is
        // empty, and the caller's rate and pitch after clamping; SanskritSpeakRunnable picks the voice.
        if ("Sanskrit".equalsIgnoreCase(normalizedLanguage)) {
            String truncatedFallback = ScoreFormatter.truncateText(2_200, fallbackText);
            String safeFallback = truncatedFallback.isEmpty() ? spokenText : truncatedFallback;
            String spokenProfile = ScoreFormatter.toLanguageName(profile);
            // Non-finite values fall back to 0.90 for rate and 1.0 for pitch. Otherwise rate is
            // clamped to 0.55–1.35 and pitch to 0.75–1.25. Examples: rate 2.0 gives 1.35 and pitch
            // 0.5 gives 0.75.
            float safeRate = Float.isNaN(rate) || Float.isInfinite(rate)
                    ? 0.90f : Math.max(0.55f, Math.min(1.35f, rate));
            float safePitch = Float.isNaN(pitch) || Float.isInfinite(pitch)
                    ? 1.0f : Math.max(0.75f, Math.min(1.25f, pitch));
            runOnUiThread(new SanskritSpeakRunnable(this, requestId, spokenText, safeFallback,
                    spokenProfile, safeRate, safePitch));
            return;
        }
        // Other languages ignore the caller's rate and pitch and use fixed values of 0.82 and
        // 1.08.
        runOnUiThread(() -> startSpeech(requestId, null, spokenText, normalizedLanguage, 0.82f, 1.08f));
    }

    /**
     * Only one utterance runs at a time. Audio playback and any old watchdog are stopped, and the
     * new spec replaces the pending one, so callbacks still arriving for the old one no longer
     * match the key.
     */
    private void startSpeech(String requestId, String resourceKey, String text,
                             String language, float rate, float pitch) {
        if (destroyed || webView == null) return;
        if (audioSession != null) audioSession.stopPlayback();
        cancelSpeechTimeout();
        speechStopped = false;
        pendingSpeech = new ScriptureSpec(
                requestId, resourceKey, null, text, language, null, rate, pitch);
        initTextToSpeech();
    }

    public final void initTextToSpeech() {
        // Only the first call for a request does anything, so the init callback and a repeated
        // call cannot both speak it. Once engine construction has thrown, later requests skip
        // construction and report the missing voice to the page.
        ScriptureSpec pending = pendingSpeech;
        // started is set before any work, so re-entry for the same spec returns at once.
        if (pending == null || pending.started) return;
        pending.started = true;
        if (hindiVoiceInitFailed) { failSpeech("No offline Hindi voice is installed."); return; }
        // A new engine is built for every request, and the previous one is shut down first.
        if (tts != null) { try { tts.shutdown(); } catch (Throwable ignored) { } tts = null; }
        try {
            // The init listener records whether init succeeded, installs the progress listener and
            // then calls speakHindi. Engine callbacks arrive off the UI thread and are posted back
            // before they touch speech state.
            tts = new TextToSpeech(this, status -> {
                if (destroyed) return;
                offlineHindiReady = status == TextToSpeech.SUCCESS;
                TextToSpeech engine = tts;
                if (engine != null) {
                    engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override public void onStart(String utteranceId) {
                            runOnUiThread(() -> {
                                ScriptureSpec current = pendingSpeech;
                                // A start cancels the watchdog, because the engine did begin. Only
                                // the current spec's key counts.
                                if (destroyed || current == null || !current.key.equals(utteranceId)) return;
                                cancelSpeechTimeout();
                                sendSpeechEvent(current.requestId, "start", "");
                            });
                        }
                        @Override public void onDone(String utteranceId) {
                            runOnUiThread(() -> {
                                ScriptureSpec current = pendingSpeech;
                                // Done clears the pending spec before sending "end", so the
                                // watchdog or a later error for it does nothing.
                                if (destroyed || current == null || !current.key.equals(utteranceId)) return;
                                pendingSpeech = null;
                                cancelSpeechTimeout();
                                sendSpeechEvent(current.requestId, "end", "");
                            });
                        }
                        @Override @SuppressWarnings("deprecation")
                        public void onError(String utteranceId) {
                            runOnUiThread(() -> onUtteranceFailed(MiniAppActivity.this, utteranceId));
                        }
                    });
                }
                speakHindi();
            });
        } catch (Throwable error) {
            Log.w("EagleMiniSpeech", "Offline Hindi voice initialization failed", error);
            hindiVoiceInitFailed = true; offlineHindiReady = false;
            failSpeech("No offline Hindi voice is installed.");
        }
    }

    /**
     * Needs a pending spec and an engine, and the activity must not be destroyed. If init failed,
     * failSpeech finds offlineHindiReady false, skips the fallback and reports the error.
     */
    public final void speakHindi() {
        ScriptureSpec pending = pendingSpeech;
        TextToSpeech engine = tts;
        if (pending == null || engine == null || destroyed) return;
        if (!offlineHindiReady) {
            failSpeech("No offline Hindi voice is installed.");
            return;
        }
        try {
            // Only an offline, installed Hindi voice is accepted. When none exists the request
            // goes to failSpeech.
            Voice voice = pickBestVoice(engine, Locale.forLanguageTag("hi-IN"));
            if (voice == null) {
                /* Network-backed Hindi voices are not used. */
                failSpeech("Only an online Hindi voice is available.");
                return;
            }
            engine.setVoice(voice);
            engine.setSpeechRate(pending.minScale);
            engine.setPitch(pending.maxScale);
            // If the engine has not reported a start within six seconds and the same spec is still
            // pending, the request goes to the English fallback.
            Runnable timeout = () -> {
                if (pendingSpeech == pending) failSpeech("The offline Hindi voice could not start.");
            };
            speechTimeout = timeout;
            mainHandler.postDelayed(timeout, 6_000L);
            // QUEUE_FLUSH drops anything queued on the engine. The spec's key is the utterance id,
            // which the listener compares with the pending key.
            if (engine.speak(pending.label, TextToSpeech.QUEUE_FLUSH, null, pending.key) == TextToSpeech.ERROR) {
                failSpeech("The offline Hindi voice could not start.");
            }
        } catch (Throwable error) {
            Log.w("EagleMiniSpeech", "Offline Hindi voice playback failed", error);
            failSpeech("The offline Hindi voice could not play this shloka.");
        }
    }

    /** Handles an utterance error reported by the speech engine. */
    public static void onUtteranceFailed(MiniAppActivity activity, String key) {
        // Errors for an utterance that is no longer pending are ignored. A second error, once the
        // fallback has already been tried, ends the request with an error event.
        ScriptureSpec pending = activity.pendingSpeech;
        if (pending == null || !pending.key.equals(key)) return;
        if (pending.failed) {
            activity.pendingSpeech = null;
            activity.cancelSpeechTimeout();
            activity.sendSpeechEvent(pending.requestId, "error",
                    "Install an offline English or Hindi voice in Android settings.");
            return;
        }
        activity.failSpeech("The offline Hindi voice could not play this shloka.");
    }

    /* Falls back once to an offline English voice reading the phonetic text;
       if that is not possible the page receives an error. */
    public final void failSpeech(String message) {
        // The failed flag makes the fallback run at most once per request. A later engine error is
        // then handled by onUtteranceFailed's failed branch.
        ScriptureSpec pending = pendingSpeech;
        if (pending == null || pending.failed) return;
        pending.failed = true; cancelSpeechTimeout();
        TextToSpeech engine = tts;
        if (engine != null) engine.stop();
        Log.i("EagleMiniSpeech", message);
        TextToSpeech fallbackEngine = tts;
        // The fallback needs a successfully initialized engine and a live activity. It speaks the
        // spec's fileName text with an offline US English voice.
        if (fallbackEngine != null && offlineHindiReady && !destroyed) {
            try {
                Voice voice = pickBestVoice(fallbackEngine, Locale.US);
                if (voice != null) {
                    fallbackEngine.setVoice(voice);
                    // The rate is capped at 0.72, so a spec rate of 0.82 plays at 0.72 and 0.60
                    // stays 0.60. Pitch is kept.
                    fallbackEngine.setSpeechRate(Math.min(pending.minScale, 0.72f));
                    fallbackEngine.setPitch(pending.maxScale);
                    pending.enabled = false;
                    // The fallback watchdog reports the error directly, because calling failSpeech
                    // would return at once now that failed is set.
                    Runnable timeout = () -> {
                        if (pendingSpeech != pending) return;
                        pendingSpeech = null;
                        speechTimeout = null;
                        sendSpeechEvent(pending.requestId, "error",
                                "Install an offline English or Hindi voice in Android settings.");
                    };
                    speechTimeout = timeout;
                    mainHandler.postDelayed(timeout, 6_000L);
                    // When the fallback starts, the method returns and the progress listener
                    // finishes the request. An ERROR result cancels the watchdog and goes on to
                    // the final error.
                    if (fallbackEngine.speak(pending.fileName, TextToSpeech.QUEUE_FLUSH,
                            null, pending.key) != TextToSpeech.ERROR) return;
                    cancelSpeechTimeout();
                }
            } catch (Throwable error) {
                Log.w("EagleMiniSpeech", "Offline phonetic voice playback failed", error);
                cancelSpeechTimeout();
            }
        }
        pendingSpeech = null;
        sendSpeechEvent(pending.requestId, "error",
                "Install an offline English or Hindi voice in Android settings.");
    }

    /* Picks the best installed offline voice for the locale's language,
       preferring the same country. */
    public static Voice pickBestVoice(TextToSpeech engine, Locale locale) {
        // Skips voices in another language, voices that need the network, and voices flagged
        // "notInstalled". Score is quality×10 − latency, plus 10,000 when the country matches.
        // Example with platform constants: a hi-IN voice with quality 300 and latency 300 scores
        // 12,700, beating a country-less hi voice with quality 500 and latency 100 at 4,900. Ties
        // keep the earlier voice.
        Set<Voice> voices = engine.getVoices();
        if (voices == null || voices.isEmpty()) return null;
        Voice best = null;
        int bestScore = Integer.MIN_VALUE;
        for (Voice voice : voices) {
            Locale voiceLocale = voice.getLocale();
            if (voiceLocale == null || !locale.getLanguage().equals(voiceLocale.getLanguage())
                    || voice.isNetworkConnectionRequired()
                    || voice.getFeatures() != null && voice.getFeatures().contains("notInstalled"))
                continue;
            int score = voice.getQuality() * 10 - voice.getLatency();
            if (locale.getCountry().equals(voiceLocale.getCountry())) score += 10_000;
            if (score > bestScore) { best = voice; bestScore = score; }
        }
        return best;
    }

    /**
     * Safe to call when nothing is posted. Clearing the field stops a later call from removing a
     * runnable that has already been replaced.
     */
    public final void cancelSpeechTimeout() {
        if (speechTimeout == null) return;
        mainHandler.removeCallbacks(speechTimeout);
        speechTimeout = null;
    }

    /**
     * Sends a "speech" event whose ok is false only for the "error" state. Null ids and messages
     * go out as empty strings.
     */
    public final void sendSpeechEvent(String requestId, String type, String message) {
        try {
            JSONObject event = new JSONObject();
            event.put("type", "speech");
            event.put("requestId", requestId == null ? "" : requestId);
            event.put("state", type);
            event.put("ok", !"error".equals(type));
            event.put("error", message == null ? "" : message);
            sendToWeb(event);
        } catch (Exception ignored) { }
    }

    /** Delivers a JSON message to the page on the UI thread. */
    public final void sendToWeb(JSONObject payload) {
        // Can be called from any thread, since the call is posted. The payload is serialized and
        // JSON-quoted, so the page receives one string argument to parse. After destroy, or before
        // the WebView exists, the message is dropped.
        runOnUiThread(() -> {
            if (!destroyed && webView != null) webView.evaluateJavascript(
                    "window.dwNativeResponse&&"
                            + "window.dwNativeResponse(" + JSONObject.quote(payload.toString()) + ");",
                    null);
        });
    }

    public final int dp(int value) {
        // Rounds density-scaled pixels. Example: dp(48) at density 2.625 gives 126.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override public final void onBackPressed() {
        // Steps back through the WebView's history first and closes the screen only when there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack()) webView.goBack();
        else finish();
    }

    /**
     * Fires a "pagehide" event on the page before pausing the WebView. It also stops audio and
     * speech and drops the pending utterance, so the page gets no end or error event for it.
     */
    @Override public final void onPause() {
        if (webView != null) {
            webView.evaluateJavascript("window.dispatchEvent(new Event('pagehide'));", null);
            webView.onPause();
        }
        if (audioSession != null) audioSession.stopPlayback();
        cancelSpeechTimeout();
        pendingSpeech = null;
        if (tts != null) {
            try { tts.stop(); }
            catch (Throwable ignored) { }
        }
        super.onPause();
    }

    @Override public final void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override public final void onDestroy() {
        // destroyed is set before anything else, so posted UI work and engine callbacks already
        // queued see it and skip the WebView. The engine is stopped before it is shut down.
        destroyed = true;
        if (audioSession != null) audioSession.stopPlayback();
        cancelSpeechTimeout(); pendingSpeech = null;
        if (tts != null) { try { tts.stop(); } catch (Throwable ignored) { } }
        if (audioSession != null) { audioSession.close(); audioSession = null; }
        if (tts != null) { tts.shutdown(); tts = null; }
        if (mediaCache != null) { mediaCache.close(); mediaCache = null; }
        if (princeArtPack != null) { princeArtPack.close(); princeArtPack = null; }
        AssetPackLoader loader = skyQuestPack;
        // The sky-quest loader is marked closed and its state listener detached from the asset
        // pack manager, so it stops reporting to this activity.
        if (loader != null) {
            loader.closed = true;
            AssetPackManager manager = loader.packManager;
            if (manager != null && loader.stateListener != null) {
                manager.b(loader.stateListener);
            }
            loader.stateListener = null;
            skyQuestPack = null;
        }
        if (offlineStore != null) { offlineStore.cancelled = true; offlineStore = null; }
        // shutdownNow drops queued bridge work. A task already running still builds a reply, but
        // sendToWeb discards it once destroyed is set.
        backgroundExecutor.shutdownNow();
        // The bridge name is removed and the page blanked before the clients are cleared and the
        // view destroyed, so the page cannot call native code during teardown.
        if (webView != null) {
            webView.removeJavascriptInterface("EagleMiniAppNative");
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
