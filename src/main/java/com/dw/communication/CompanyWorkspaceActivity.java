/*
 * Hosts a locally served company web page in a locked-down WebView and passes messages between the
 * page and native code. onCreate builds the header and checks WebView support and the stored
 * session. Only after those checks does it create the CompanyWorkspaceClient and the WebView,
 * route /assets/ requests on the local host to bundled assets, and accept messages from
 * LOCAL_ORIGIN alone. Replies go back through postResult, which re-checks the session every time.
 * File-picker results arrive in onActivityResult and are processed on the single-thread executor.
 * showFallback tears the WebView down and shows a message, and the closed flag limits that to one
 * time.
 */
package com.dw.communication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

import app.remote.BackendClient;
import app.webview.AssetResponseHandler;
import com.google.android.gms.internal.mlkit_genai_proofreading.gl;

public final class CompanyWorkspaceActivity extends BaseActivity {
  /**
   * The host in this origin must stay equal to the host literal passed to the asset interceptor in
   * onCreate, or the page's asset requests would not be matched.
   */
  private static final String LOCAL_ORIGIN =
      "https://company-workspace.eagle.local";

  /**
   * goBack and postResult compare the WebView's current URL with this exact string, so any
   * navigation away from it, even an added query or fragment, disables both.
   */
  private static final String ENTRY_URL =
      LOCAL_ORIGIN + "/assets/company-workspace.html";

  /**
   * Picked-file tasks run one at a time off the main thread, and onDestroy shuts this executor
   * down.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * onActivityResult clears this on every path that does not hand the result to a PickedFileTask.
   */
  public final AtomicBoolean resultPending = new AtomicBoolean();
  public LinearLayout rootLayout;
  public WebView webView;
  public CompanyWorkspaceClient bridge;
  public BackendClient sessionStore;
  public SharedPreferences localStore;
  public SharedPreferences configStore;
  /**
   * Holds the page request waiting for a picker result, and onActivityResult takes and clears it
   * before doing anything else.
   */
  public TextPayload pendingRequest;
  /**
   * The first showFallback sets this, and isSessionValid then stays false for the rest of the
   * activity.
   */
  public final AtomicBoolean closed = new AtomicBoolean();
  /**
   * Snapshot of the stored session taken at launch; isSessionValid rejects an empty snapshot and
   * any later change to the stored value.
   */
  public String sessionJson = "";
  /**
   * Backend URL captured at launch; if resolveSupabaseUrl later returns a different value, the
   * session counts as invalid.
   */
  public String accountKey = "";
  /** Set when the entry document starts loading; a second start ends the screen. */
  public boolean pageStarted;

  /**
   * Registered on both preference stores only after every launch check has passed, and
   * unregistered in onDestroy.
   */
  public final PreferenceChangeListener preferenceListener = new PreferenceChangeListener(this, 0);

  /**
   * The mask drops the alpha byte, and the result is padded to six digits: 0xFF1A2B3C gives
   * "#1a2b3c" and 0x0000000A gives "#00000a".
   */
  public static String toHexColor(final int color) {
    return String.format(Locale.ROOT, "#%06x", color & 0xffffff);
  }

  /**
   * Produces {"ok":true,"value":...} and rethrows the checked JSON failure as an unchecked
   * exception, so callers need no try block.
   */
  public static JSONObject wrapOk(final JSONObject value) {
    try {
      return new JSONObject().put("ok", true).put("value", value);
    } catch (final Exception failure) {
      throw new IllegalStateException(failure);
    }
  }

  /**
   * Returns "" when the cursor is null or empty or the query throws a runtime exception;
   * try-with-resources closes the cursor on every path.
   */
  public final String queryDisplayName(final Uri uri) {
    try (Cursor cursor =
        getContentResolver()
            .query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
      if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
    } catch (final RuntimeException ignored) {
    }
    return "";
  }

  /**
   * Sends the theme colours as hex strings with sample set to false, and adds a join object only
   * when the join code from the intent passes its pattern.
   */
  public final JSONObject buildLaunchParams() throws JSONException {
    final JSONObject parameters =
        new JSONObject()
            .put("surface", toHexColor(UiStyles.surfaceColor))
            .put("bg", toHexColor(UiStyles.backgroundColor))
            .put("ink", toHexColor(UiStyles.textColor))
            .put("line", toHexColor(UiStyles.dividerColor))
            .put("accent", toHexColor(UiStyles.accentColor))
            .put("accentSoft", toHexColor(UiStyles.accentLightColor))
            .put("muted", toHexColor(UiStyles.mutedTextColor))
            .put("sample", false);
    final String joinCode = getIntent().getStringExtra("com.dw.communication.COMPANY_JOIN_CODE");
    final String joinToken = getIntent().getStringExtra("com.dw.communication.COMPANY_JOIN_TOKEN");
    // "AB12-CD" passes, while "AB" (too short) and "ab_cd" (underscore) fail. A token that fails
    // its own pattern is simply left out, and the code is still sent. An invalid code leaves both
    // extras on the intent.
    if (joinCode != null && joinCode.matches("[A-Za-z0-9-]{4,24}")) {
      final JSONObject join = new JSONObject().put("code", joinCode);
      if (joinToken != null && joinToken.matches("[A-Za-z0-9_-]{16,128}")) join.put("token", joinToken);
      parameters.put("join", join);
      // The join extras are consumed once so a recreated activity does not reuse them.
      getIntent().removeExtra("com.dw.communication.COMPANY_JOIN_CODE");
      getIntent().removeExtra("com.dw.communication.COMPANY_JOIN_TOKEN");
    }
    return parameters;
  }

  @Override
  public final void onCreate(final Bundle savedState) {
    super.onCreate(savedState);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    rootLayout = new LinearLayout(this);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    rootLayout.setBackgroundColor(UiStyles.surfaceColor);
    final LinearLayout header = new LinearLayout(this);
    header.setGravity(Gravity.CENTER_VERTICAL);
    final View back =
        UiStyles.createIconButton(
            this, R.drawable.ic_dw_back, UiStyles.textColor, "Back", false);
    back.setOnClickListener(view -> goBack());
    header.addView(back, new LinearLayout.LayoutParams(UiStyles.dp(this, 48), UiStyles.dp(this, 48)));
    header.addView(
        UiStyles.createLabel(
            this, "Company", 18, UiStyles.textColor, Typeface.BOLD));
    rootLayout.addView(header);
    rootLayout.setOnApplyWindowInsetsListener(new InsetsPaddingListener4());
    setContentView(rootLayout);
    // FLAG_SECURE keeps the screen out of screenshots and non-secure displays for the whole
    // session.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    sessionStore = new BackendClient(this, 6);
    localStore = getSharedPreferences("dw_local_store", MODE_PRIVATE);
    configStore = getSharedPreferences("dw_config", MODE_PRIVATE);
    // When this check on WEB_MESSAGE_LISTENER fails, no WebView or bridge is created and only the
    // fallback text appears under the header.
    if (!gl.a("WEB_MESSAGE_LISTENER")) {
      showFallback("Update Android System WebView to open Company securely.");
      return;
    }
    sessionJson = localStore.getString("session_json", "");
    accountKey = sessionStore.resolveSupabaseUrl();
    final Session session = new AccountStore(this).loadSession();
    // All six conditions must hold: a Supabase backend, a stored session, a company account, a
    // signed-in state, a non-empty token and a known server.
    if (!sessionStore.isSupabase()
        || session == null
        || !session.companyAccount
        || !session.signedIn
        || session.sessionToken == null
        || session.sessionToken.isEmpty()
        || !CommunicatorUtils.isKnownServer(accountKey)) {
      showFallback("Sign in to a supported company account to continue.");
      return;
    }
    try {
      // A session token unfit for the header shows the exception's own message as the fallback text.
      bridge = new CompanyWorkspaceClient(session.sessionToken);
    } catch (final IllegalArgumentException invalidUrl) {
      showFallback(invalidUrl.getMessage());
      return;
    }
    // These listeners are registered only after every early return, so the fallback paths register
    // nothing.
    localStore.registerOnSharedPreferenceChangeListener(preferenceListener);
    configStore.registerOnSharedPreferenceChangeListener(preferenceListener);
    webView = new WebView(this);
    webView.setBackgroundColor(UiStyles.surfaceColor);
    rootLayout.addView(
        webView,
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    final WebSettings settings = webView.getSettings();
    // The page gets script but no DOM storage, no file or content URIs, no network fetches, no
    // popups, no geolocation and no cache.
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(false);
    settings.setAllowFileAccess(false);
    settings.setAllowContentAccess(false);
    settings.setBlockNetworkLoads(true);
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW == 1 ? 1 : WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    settings.setJavaScriptCanOpenWindowsAutomatically(false);
    settings.setSupportMultipleWindows(false);
    settings.setGeolocationEnabled(false);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    WebView.setWebContentsDebuggingEnabled(false);
    // Page assets are served from the app bundle under the local origin.
    final ArrayList<android.util.Pair> handlers = new ArrayList<>();
    final webview.AssetLoader assetLoader = new webview.AssetLoader(this);
    handlers.add(new android.util.Pair("/assets/", assetLoader));
    final ArrayList<webview.AssetRequestInterceptor> matchers = new ArrayList<>();
    // Each (path, loader) pair becomes an interceptor bound to the local host; the list holds one
    // pair, for /assets/.
    for (final android.util.Pair entry : handlers) {
      final String path = (String) entry.first;
      final webview.AssetLoader handler = (webview.AssetLoader) entry.second;
      matchers.add(new webview.AssetRequestInterceptor("company-workspace.eagle.local", path, handler));
    }
    final AssetResponseHandler assetHandler = new AssetResponseHandler(matchers, 5);
    // The page reaches native code through this listener, which accepts messages only from
    // LOCAL_ORIGIN and passes them to a CallbackDispatcher bound to this activity.
    webview.WebMessageSupport.addListener(
        webView,
        "EagleCompanyWorkspace",
        Collections.singleton(LOCAL_ORIGIN),
        new CallbackDispatcher(this, 1));
    webView.setWebViewClient(new EagleWebViewClient(this, assetHandler, 1));
    webView.setWebChromeClient(new SilentWebChromeClient(1));
    // The appearance is read once, so a later style change is not reflected in the injected
    // script.
    final String appearanceModeAtLaunch = AppPrefs.loadStyle(this);
    // The script runs at document start on the local origin, so the theme attribute is set before
    // page scripts run; only "dark" yields dark, and any other style yields "light".
    if (gl.a("DOCUMENT_START_SCRIPT")) {
      final String themeScript =
          "document.documentElement.dataset.eagleTheme='"
              + ("dark".equals(appearanceModeAtLaunch) ? "dark" : "light")
              + "';";
      final Set<String> origins = Collections.singleton(LOCAL_ORIGIN);
      if (!webkit.FeatureFlags.DOCUMENT_START_SCRIPT.isSupportedByWebView()) {
        throw new UnsupportedOperationException(
            "This method is not supported by the current version of the framework and the current WebView APK");
      }
      final x0.l_2 provider = webview.WebMessageSupport.forWebView(webView);
      final String[] allowedOrigins = origins.toArray(new String[0]);
      gb.b_2.b(
          ScriptHandlerBoundaryInterface.class,
          provider.a.addDocumentStartJavaScript(themeScript, allowedOrigins));
    }
    if ("dark".equals(appearanceModeAtLaunch))
      webView.setBackgroundColor(0xff151b21);
    // The load comes last so the listener, the asset handler and the start script are all in place
    // before the first document loads.
    webView.loadUrl(ENTRY_URL);
  }

  @Override
  public final void onBackPressed() {
    goBack();
  }

  /**
   * The page's back handler is asked only on the entry URL with a valid session.
   * evaluateJavascript returns JSON text, so only boolean true arrives as "true" and keeps the
   * screen open. false, a missing handler, or a string "true" (which arrives quoted) all finish
   * the activity.
   */
  public final void goBack() {
    if (isSessionValid()
        && webView != null
        && ENTRY_URL.equals(webView.getUrl())) {
      webView.evaluateJavascript(
          "window.eagleCompanyWorkspaceBack ? window.eagleCompanyWorkspaceBack() : false",
          value -> {
            if (!"true".equals(value)) finish();
          });
    } else {
      finish();
    }
  }

  /**
   * An invalid session replaces the page with the fallback, while a page that has left ENTRY_URL
   * just loses the reply. The page receives {"id":requestId,"result":result}.
   */
  public final void postResult(
      String requestId, x0.f_2 frame, JSONObject result) {
    if (!isSessionValid()) {
      showFallback("Your session changed. Reopen Company.");
      return;
    }
    if (webView == null || !ENTRY_URL.equals(webView.getUrl())) return;
    try {
      final String message =
          new JSONObject().put("id", requestId).put("result", result).toString();
      if (!webkit.FeatureFlags.webMessageListener.isSupportedByWebView()) {
        throw new UnsupportedOperationException(
            "This method is not supported by the current version of the framework and the current WebView APK");
      }
      frame.a.postMessage(message);
    } catch (final Exception encodingFailure) {
      // Results that cannot be delivered are dropped.
    }
  }

  /**
   * The compareAndSet lets only the first call act, so the first message stays on screen and later
   * ones are ignored. With webView still null from an early onCreate exit, only the label is
   * added.
   */
  public final void showFallback(final String message) {
    if (!closed.compareAndSet(false, true)) return;
    if (bridge != null) bridge.close();
    if (webView != null) {
      rootLayout.removeView(webView);
      webView.destroy();
      webView = null;
    }
    final TextView fallback =
        UiStyles.createLabel(
            this, message, 15, UiStyles.mutedTextColor, Typeface.NORMAL);
    final int padding = UiStyles.dp(this, 20);
    fallback.setPadding(padding, padding, padding, padding);
    rootLayout.addView(fallback);
  }

  /**
   * Reads the store on every call, so signing out or switching accounts elsewhere changes the
   * stored JSON and invalidates this screen at once.
   */
  public final boolean isSessionValid() {
    return !closed.get()
        && !isFinishing()
        && !isDestroyed()
        && !sessionJson.isEmpty()
        && sessionJson.equals(localStore.getString("session_json", ""))
        && sessionStore.isSupabase()
        && accountKey.equals(sessionStore.resolveSupabaseUrl());
  }

  /**
   * Only request codes 7201 and 7202 are handled. Clearing pendingRequest first means each picker
   * result answers one request at most. A cancel or missing URI sends error 499 "cancelled" to the
   * page.
   */
  @Override
  public final void onActivityResult(
      final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode != 7201 && requestCode != 7202) return;
    final TextPayload request = pendingRequest;
    pendingRequest = null;
    if (request == null) {
      resultPending.set(false);
      return;
    }
    if (!isSessionValid()) {
      resultPending.set(false);
      showFallback("Your session changed. Reopen Company.");
      return;
    }
    if (resultCode != RESULT_OK
        || data == null
        || data.getData() == null) {
      resultPending.set(false);
      postResult(
          request.text,
          request.target,
          CompanyWorkspaceClient.errorResponse(499, "cancelled"));
      return;
    }
    final Uri uri = data.getData();
    executor.execute(new PickedFileTask(this, requestCode, uri, request, 1));
  }

  /**
   * Listeners are removed and the bridge closed first, then shutdownNow interrupts any running
   * file task, and the WebView is destroyed before super.onDestroy.
   */
  @Override
  public final void onDestroy() {
    if (localStore != null)
      localStore.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    if (configStore != null)
      configStore.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    if (bridge != null) bridge.close();
    executor.shutdownNow();
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }
}
