/*
 * Hosts a company-people web page served from app assets inside a locked-down WebView. It opens
 * only for a signed-in session with a company service and a usable backend configuration. At start
 * it records the session JSON, backend URL and key, and isSessionValid compares them on each
 * sensitive step. Page traffic goes through a message listener limited to one origin, and picker
 * results and bridge replies return through postToPage. showFatalMessage is the single teardown
 * path and runs once because of the finished flag. It stops the worker, drops the WebView and
 * leaves a message in its place.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.webview.AssetResponseHandler;
import app.bridge.MultiHandler;
import util.StringFormatter;
import android.util.Pair;
import webkit.FeatureFlags;
import webview.AssetLoader;
import webview.AssetRequestInterceptor;
import webview.WebMessageSupport;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class CompanyPeopleActivity extends BaseActivity {
  /**
   * The host is answered by the asset interceptor because network loads are blocked in
   * setupWebView.
   */
  private static final String URL = "https://company-people.eagle.local/assets/company-people.html";

  /**
   * finished turns true on the first teardown and makes every later one a no-op.
   */
  public final AtomicBoolean finished = new AtomicBoolean(), pageClosing = new AtomicBoolean();
  public LinearLayout rootLayout;
  public WebView webView;
  public CompanyPeopleBridge bridge;
  /**
   * These are snapshots taken in onCreate that isSessionValid compares against current values.
   */
  public BackendClient sessionInfo;
  public String accountId;
  public String userId;
  public String lastSessionJson;
  public SharedPreferences localStorePrefs;
  public SharedPreferences configPrefs;
  public boolean pageLoaded;
  /**
   * Holds the reply target and request id for an open document picker; it is cleared on result and
   * on teardown.
   */
  public TextPayload pendingFilePick;
  /**
   * A single worker thread reads picked documents off the UI thread.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final PrefsChangeListener prefsListener = new PrefsChangeListener(this, 0);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE keeps the screen out of screenshots and recent-apps previews.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    // Resizing lets the WebView shrink when the keyboard opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    rootLayout = new LinearLayout(this);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    rootLayout.setBackgroundColor(UiStyles.surfaceColor);
    LinearLayout header = new LinearLayout(this);
    header.setGravity(Gravity.CENTER_VERTICAL);
    View back = UiStyles.createIconButton(this, R.drawable.ic_dw_back, UiStyles.textColor, "Back", false);
    back.setOnClickListener(new ViewClickDispatcher(this, 2));
    header.addView(back, new LinearLayout.LayoutParams(UiStyles.dp(this, 48), UiStyles.dp(this, 48)));
    TextView title = UiStyles.createLabel(this, "Company people", 18, UiStyles.textColor, 1);
    header.addView(title);
    rootLayout.addView(header);
    setContentView(rootLayout);
    sessionInfo = new BackendClient(this, 6);
    localStorePrefs = getSharedPreferences("dw_local_store", MODE_PRIVATE);
    configPrefs = getSharedPreferences("dw_config", MODE_PRIVATE);
    // The snapshot is taken before the listeners are registered.
    lastSessionJson = localStorePrefs.getString("session_json", "");
    accountId = sessionInfo.resolveSupabaseUrl();
    userId = sessionInfo.getSupabaseAnonKey();
    localStorePrefs.registerOnSharedPreferenceChangeListener(prefsListener);
    configPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
    Session session = new AccountStore(this).loadSession();
    // If any requirement fails, only a message is shown and no WebView is created.
    if (!sessionInfo.isSupabaseEnabled() || session == null || !session.signedIn || !session.hasCompanyService()
        || session.sessionToken == null || session.sessionToken.isEmpty()
        || StreamUtils.originOf(accountId).isEmpty()
        || !StreamUtils.isPublishableOrAnonKey(userId)) {
      showFatalMessage("Sign in to a compatible company service to continue.");
      return;
    }
    // This fails, for example, when no session JSON is stored yet.
    if (!isSessionValid()) {
      showFatalMessage("Your session changed. Reopen Company people.");
      return;
    }
    // An IllegalArgumentException anywhere in this block is shown as the fatal message.
    try {
      bridge = new CompanyPeopleBridge(session.sessionToken);
      // The page is not loaded unless this check for "WEB_MESSAGE_LISTENER" passes.
      if (!com.google.android.gms.internal.mlkit_genai_proofreading.gl.a("WEB_MESSAGE_LISTENER")) {
        showFatalMessage("Update Android System WebView to open Company people securely.");
        return;
      }
      setupWebView();
    } catch (IllegalArgumentException e) {
      showFatalMessage(e.getMessage());
    }
  }

  public void setupWebView() {
    webView = new WebView(this);
    webView.setBackgroundColor(UiStyles.surfaceColor);
    // Full width, with zero height and weight 1, so it fills the space under the header.
    rootLayout.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1));
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    // No storage, file or content access, and no network, popups or cache; page content comes only
    // from interception.
    settings.setDomStorageEnabled(false);
    settings.setAllowFileAccess(false);
    settings.setAllowContentAccess(false);
    settings.setBlockNetworkLoads(true);
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    settings.setJavaScriptCanOpenWindowsAutomatically(false);
    settings.setSupportMultipleWindows(false);
    settings.setGeolocationEnabled(false);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    ArrayList<Pair> mappings = new ArrayList<Pair>();
    AssetLoader loader = new AssetLoader(this);
    mappings.add(new Pair("/assets/", loader));
    ArrayList handlers = new ArrayList();
    // Each path prefix maps to a loader for the fixed host; only "/assets/" is mapped.
    for (Pair mapping : mappings) {
      handlers.add(new AssetRequestInterceptor("company-people.eagle.local", (String) mapping.first, (AssetLoader) mapping.second));
    }
    AssetResponseHandler handler = new AssetResponseHandler(handlers, 5);
    // The page talks to the app only through this named listener, and only from the listed origin.
    WebMessageSupport.addListener(webView, "EagleCompanyPeople",
        Collections.singleton("https://company-people.eagle.local"),
        new MultiHandler(this, 4));
    webView.setWebViewClient(new EagleWebViewClient(this, handler, 0));
    webView.setWebChromeClient(new SilentWebChromeClient(0));
    webView.loadUrl(URL);
  }

  /**
   * While the page is still live, its open dialog is asked to cancel. The script returns true if a
   * dialog existed and false otherwise, and the result goes to the callback. In any other case the
   * activity finishes directly.
   */
  public void requestClose() {
    if (isSessionValid() && webView != null && URL.equals(webView.getUrl())) {
      webView.evaluateJavascript("(() => { const dialog = document.querySelector('.company-people-dialog'); if (!dialog) return false; dialog.dispatchEvent(new Event('cancel', {cancelable:true})); return true; })()", new ActivityFinishCallback(this));
    } else {
      finish();
    }
  }

  @Override
  public void onBackPressed() { requestClose(); }

  public void onBackClick(View view) { requestClose(); }

  @Override
  public void onResume() {
    super.onResume();
    // Catches a session or configuration change made while the screen was paused.
    if (!finished.get() && !isSessionValid()) showFatalMessage("Your session changed. Reopen Company people.");
  }

  /**
   * Adds the request id to the payload and posts it to the page. It drops the message when the
   * WebView is gone or has left the page URL. Any failure tears the screen down.
   */
  public void postToPage(String id, x0.f_2 target, JSONObject payload) {
    if (!isSessionValid()) { showFatalMessage("Your session changed. Reopen Company people."); return; }
    if (webView == null || !URL.equals(webView.getUrl())) return;
    try {
      String message = payload.put("id", id).toString();
      if (!FeatureFlags.webMessageListener.isSupportedByWebView()) {
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
      }
      target.a.postMessage(message);
    }
    catch (Exception e) { showFatalMessage("Reopen Company people to continue."); }
    // A 401 status still ends the screen after the reply has been posted.
    if (payload.optInt("status") == 401) showFatalMessage("Sign in again to continue.");
  }

  /**
   * Only the first call does anything; a later call, such as the one from onDestroy, keeps the
   * first message.
   */
  public void showFatalMessage(String message) {
    if (!finished.compareAndSet(false, true)) return;
    pendingFilePick = null;
    if (bridge != null) bridge.close();
    // shutdownNow interrupts any document read still running.
    executor.shutdownNow();
    if (webView != null) {
      WeakHashMap listeners = WebMessageSupport.listeners;
      if (!FeatureFlags.webMessageListener.isSupportedByWebView()) throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
      // The listener is removed before the WebView is destroyed.
      WebMessageSupport.forWebView(webView).a.removeWebMessageListener("EagleCompanyPeople");
      webView.stopLoading();
      rootLayout.removeView(webView);
      webView.destroy();
      webView = null;
    }
    TextView label = UiStyles.createLabel(this, message, 15, UiStyles.textColor, 0);
    label.setPadding(UiStyles.dp(this, 16), UiStyles.dp(this, 20), UiStyles.dp(this, 16), 0);
    // -1 and -2 give full width and content height.
    StringFormatter.addViewWithSize(-1, -2, rootLayout, label);
  }

  /**
   * True only if the screen is not finished or being destroyed, the session JSON is non-empty and
   * unchanged, and the backend switch, URL and key all still match the snapshot.
   */
  public boolean isSessionValid() {
    return !finished.get() && !isFinishing() && !isDestroyed() && localStorePrefs != null
        && lastSessionJson != null && !lastSessionJson.isEmpty()
        && lastSessionJson.equals(localStorePrefs.getString("session_json", ""))
        && sessionInfo.isSupabaseEnabled()
        && accountId.equals(sessionInfo.resolveSupabaseUrl())
        && userId.equals(sessionInfo.getSupabaseAnonKey());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results of the document pickers started for the page are handled here
    if (requestCode != 7101 && requestCode != 7102) return;
    TextPayload pending = pendingFilePick;
    pendingFilePick = null;
    // A result that arrives with no pending pick, or after a session change, ends the screen.
    if (pending == null || !isSessionValid()) { showFatalMessage("Your session changed. Reopen Company people."); return; }
    x0.f_2 port = pending.target;
    String id = pending.text;
    // A cancelled or empty pick still answers the page with ok and a null value.
    if (resultCode != RESULT_OK || data == null || data.getData() == null) {
      runOnUiThread(new TaskRunnable2(this, id, port, okJson(JSONObject.NULL), 0));
      return;
    }
    Uri source = data.getData();
    // Only content URIs are accepted; anything else gets a 400 failure.
    if (!"content".equals(source.getScheme())) {
      runOnUiThread(new TaskRunnable2(this, id, port, CompanyPeopleBridge.failureJson(400, "Choose a document from the system file picker."), 0));
      return;
    }
    // Reading happens on the worker; the shutdown in teardown interrupts it.
    executor.execute(new DispatchTask(this, requestCode, source, pending, 0));
  }

  /**
   * Drops the alpha byte, so 0xFF336699 becomes "#336699".
   */
  public static String toHexColor(int color) {
    return String.format(Locale.ROOT, "#%06x", color & 0xffffff);
  }

  /**
   * Builds {"ok":true,"value":...}; a JSON error is rethrown unchecked.
   */
  public static JSONObject okJson(Object value) {
    try { return new JSONObject().put("ok", true).put("value", value); }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  /**
   * An empty 403 response for requests that are refused.
   */
  public static WebResourceResponse blockedResponse() {
    return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
  }

  @Override
  public void onDestroy() {
    // The listeners are unregistered first so preference changes stop reaching a closing screen.
    if (localStorePrefs != null) localStorePrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    if (configPrefs != null) configPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    showFatalMessage("Company people closed.");
    super.onDestroy();
  }

}
