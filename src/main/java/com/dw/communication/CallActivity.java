/*
 * Runs a call screen: a WebView loads a bundled call page, passes it the connection settings as
 * query parameters, and exposes a JavaScript bridge the page uses for subtitles, recording and
 * closing the call. buildCallIntent chooses a transport and packs the settings into extras.
 * onCreate prepares the window, WebView, asset routing and network callback, then asks for missing
 * permissions before loadCallPage runs. Caption audio from the page is resampled to 16 kHz,
 * buffered in the session's work executor holder, and handed off for decoding in overlapping
 * windows. Results return through sendCaptionEvent, filtered by the generation counter. Recording
 * chunks go to a MediaStore entry or a public file under recordingLock.
 */
package com.dw.communication;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.k2fsa.sherpa.onnx.OfflineRecognizer;

import app.remote.BackendClient;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import app.webview.AssetResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class CallActivity extends Activity {
    public static final int DEFAULT_STATE = 0;
    /**
     * Guards recordingStream, recordingUri and recordingFile. These are touched from bridge
     * threads and from onDestroy, and each of those paths takes this lock first.
     */
    public final Object recordingLock = new Object();
    public FrameLayout rootLayout;
    public WebView webView;
    public BackendClient callStore;
    public ConnectivityManager connectivityManager;
    public NetworkChangeCallback networkCallback;
    public AudioManager audioManager;
    public AudioFocusRequest audioFocusRequest;
    public CallService captionSession;
    public TranslationEngine captionSource;
    /**
     * Lease from SessionPool whose connection feeds the captions. onDestroy and
     * stopCallTranslation close it after the caption session.
     */
    public SessionLease callSession;
    public OutputStream recordingStream;
    public Uri recordingUri;
    public File recordingFile;
    /**
     * Bumped by each translation start, pause, stop and by onDestroy. A script queued by
     * sendCaptionEvent runs only if the generation it captured still matches, so events from an
     * earlier caption session are dropped.
     */
    public int generation;
    /**
     * Makes loadCallPage run once, whether it is reached from onCreate or from the permission
     * result. It also decides whether the back key goes to the page.
     */
    public boolean pageLoaded;
    public boolean captureActive;

    /**
     * Chooses the transport, then copies the store settings into extras. Example: a UUID call id
     * with "supabase" enabled and configured keeps "supabase". A non-UUID id uses the call's own
     * transport if that is configured. Otherwise "supabase" is kept while it is enabled; if it is
     * disabled, a non-blank relay URL gives "relay", and anything else gives the last fallback
     * value.
     */
    public static Intent buildCallIntent(Context context, CallEvent call, String role, Session session, BackendClient store) {
        // With no session the token is empty, and the local name falls back to "DW user" with an
        // empty email.
        String token = session == null ? "" : session.sessionToken;
        String preferredTransport = call.transport;
        String callId = call.objectId;
        String relayUrl = store.getRelayUrl();
        boolean supabaseEnabled = store.isSupabaseEnabled();
        String supabaseUrl = store.getSupabaseUrl();
        String supabaseAnonKey = store.getSupabaseAnonKey();
        String serverUrl = store.getServerUrl();
        String appId = store.getAppId();
        String clientKey = store.getClientKey();
        // Supabase is used for UUID call ids when it is enabled and configured
        String transport = "supabase";
        // The trimmed id must match a version 1 to 5 UUID in any letter case, and "supabase" must
        // pass the provider configuration check with these settings.
        if (!supabaseEnabled || callId == null || !callId.trim().matches(
                "(?i)^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$"
        ) || !AppPrefs.isProviderConfigured(
                "supabase",
                relayUrl,
                supabaseUrl,
                supabaseAnonKey,
                serverUrl,
                appId,
                clientKey,
                token
        )) {
            // The call's preferred transport is normalized before it is checked, so the extra
            // carries the normalized name.
            String normalized = AppPrefs.normalizeBackend(preferredTransport);
            if (AppPrefs.isProviderConfigured(
                    normalized,
                    relayUrl,
                    supabaseUrl,
                    supabaseAnonKey,
                    serverUrl,
                    appId,
                    clientKey,
                    token
            )) {
                transport = normalized;
            } else if (!supabaseEnabled) {
                // Reached only when the preferred transport is not configured and "supabase" is
                // disabled.
                transport = !relayUrl.trim().isEmpty() ? "relay" : "back4app";
            }
        }
        // The store getters are called again here, and the page receives exactly these extras as
        // its query parameters.
        return new Intent(context, CallActivity.class)
                .putExtra("call_id", callId)
                .putExtra("role", role)
                .putExtra("call_type", call.callType)
                .putExtra("conversation_id", call.conversationId)
                .putExtra("local_name", session == null ? "DW user" : session.displayName)
                .putExtra("local_email", session == null ? "" : session.email)
                .putExtra("peer_name", "callee".equals(role) ? call.callerName : call.calleeName)
                .putExtra("relay_url", store.getRelayUrl())
                .putExtra("relay_token", store.getRelayToken())
                .putExtra("transport", transport)
                .putExtra("supabase_url", store.getSupabaseUrl())
                .putExtra("supabase_anon_key", store.getSupabaseAnonKey())
                .putExtra("server_url", store.getServerUrl())
                .putExtra("app_id", store.getAppId())
                .putExtra("client_key", store.getClientKey())
                .putExtra("session_token", token);
    }

    /**
     * Keeps the screen on and shows the call over the lock screen, through the helper on API 27
     * and later or window flags before that, and cancels this call's notification. After the setup
     * below, it collects the missing permissions: microphone always, camera for video calls,
     * storage up to API 28. If none are missing it loads the page; otherwise it requests them with
     * code 7301.
     */
    @Override public final void onCreate(Bundle state) { super.onCreate(state); getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) { CallWindowHelper.showOverLockScreen(this); CallWindowHelper.turnScreenOnForCall(this); } else getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); CallNotifications.cancelNotification(this, getIntent().getStringExtra("call_id")); callStore = new BackendClient(this, 6);
        // The root and the WebView share one dark background, so nothing flashes while the page
        // loads.
        UiStyles.applySystemBarsStyle(this, false); rootLayout = new FrameLayout(this); rootLayout.setBackgroundColor(Color.rgb(16, 35, 45)); webView = new WebView(this); webView.setBackgroundColor(Color.rgb(16, 35, 45)); rootLayout.addView(webView, new FrameLayout.LayoutParams(-1, -1)); setContentView(rootLayout);
        // System bar insets become padding on the root and are consumed here. Posting
        // requestApplyInsets makes the listener run once the view is attached.
        rootLayout.setOnApplyWindowInsetsListener((view, insets) -> { Insets bars = insets.getInsets(WindowInsets.Type.systemBars()); view.setPadding(bars.left, bars.top, bars.right, bars.bottom); return WindowInsets.CONSUMED; }); rootLayout.post(rootLayout::requestApplyInsets);
        // Serve the bundled assets under the app assets domain
        List<Pair> entries = new ArrayList<>(); webview.AssetLoader assetsHandler = new webview.AssetLoader(this); entries.add(new Pair("/assets/", assetsHandler));
        // Each path prefix is served from the appassets.androidplatform.net host, the same host
        // loadCallPage builds its URL on.
        ArrayList<webview.AssetRequestInterceptor> routes = new ArrayList<>(); for (Pair entry : entries) { String path = (String) entry.first; webview.AssetLoader handler = (webview.AssetLoader) entry.second; routes.add(new webview.AssetRequestInterceptor("appassets.androidplatform.net", path, handler)); }
        AssetResponseHandler assetLoader = new AssetResponseHandler(routes, 5);
        // The page needs JavaScript and DOM storage. Turning off the gesture rule lets call audio
        // and video start playing without a tap.
        WebSettings settings = webView.getSettings(); settings.setJavaScriptEnabled(true); settings.setDomStorageEnabled(true); settings.setMediaPlaybackRequiresUserGesture(false);
        // File and content access are off, so the page gets files only through the asset host. The
        // bridge is exposed as DWNative. If registering the network callback throws, the field
        // goes back to null, and onDestroy then skips unregistering it.
        settings.setAllowFileAccess(false); settings.setAllowContentAccess(false); webView.addJavascriptInterface(new NativeBridge(), "DWNative"); webView.setWebViewClient(new CallWebViewClient(assetLoader)); webView.setWebChromeClient(new CallWebChromeClient(this)); if (networkCallback == null) { ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); if (manager != null) { connectivityManager = manager;
        networkCallback = new NetworkChangeCallback(this, 0);
                    try { manager.registerDefaultNetworkCallback(networkCallback); }
        catch (RuntimeException exception) { networkCallback = null; }
        }
        } List<String> missing = new ArrayList<>(); if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) missing.add(Manifest.permission.RECORD_AUDIO); if ("video".equals(getIntent().getStringExtra("call_type")) && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) missing.add(Manifest.permission.CAMERA); if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE); if (missing.isEmpty()) loadCallPage(); else requestPermissions(missing.toArray(new String[0]), 7301); }

    /**
     * Idempotent through pageLoaded. Every extra goes through value(), so a missing extra becomes
     * an empty query parameter rather than "null".
     */
    public final void loadCallPage() {
        if (pageLoaded) return; pageLoaded = true;
        // Audio focus is skipped only when the app is debuggable and the intent asks for
        // ui_preview; every other case requests it.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0 || !getIntent().getBooleanExtra("ui_preview", false)) requestAudioFocus();
        Intent intent = getIntent();
        // The language and subtitle settings are looked up per conversation id. The source
        // language defaults to "Auto", and subtitles become "1" or "0" from a per-conversation
        // preference that defaults to off.
        Uri url = new Uri.Builder().scheme("https").authority("appassets.androidplatform.net").appendPath("assets").appendPath("call.html")
                .appendQueryParameter("relayUrl", value(intent, "relay_url"))
                .appendQueryParameter("relayToken", value(intent, "relay_token"))
                .appendQueryParameter("transport", value(intent, "transport"))
                .appendQueryParameter("supabaseUrl", value(intent, "supabase_url"))
                .appendQueryParameter("supabaseAnonKey", value(intent, "supabase_anon_key"))
                .appendQueryParameter("serverUrl", value(intent, "server_url"))
                .appendQueryParameter("appId", value(intent, "app_id"))
                .appendQueryParameter("clientKey", value(intent, "client_key"))
                .appendQueryParameter("sessionToken", value(intent, "session_token"))
                .appendQueryParameter("callId", value(intent, "call_id"))
                .appendQueryParameter("role", value(intent, "role")).appendQueryParameter("callType", value(intent, "call_type"))
                .appendQueryParameter("conversationId", value(intent, "conversation_id"))
                .appendQueryParameter("localName", value(intent, "local_name"))
                .appendQueryParameter("localEmail", value(intent, "local_email"))
                .appendQueryParameter("peerName", value(intent, "peer_name"))
                .appendQueryParameter("sourceLanguage", callStore.getCallSourceLanguage(value(intent, "conversation_id"), "Auto"))
                .appendQueryParameter("targetLanguage", callStore.getCallTargetLanguage(value(intent, "conversation_id")))
                .appendQueryParameter("subtitles", ((SharedPreferences) callStore.preferences).getBoolean(BackendClient.suffixedKey("call_subtitles_v1_", value(intent, "conversation_id")), false) ? "1" : "0")
                .appendQueryParameter("preview", (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && getIntent().getBooleanExtra("ui_preview", false) ? "1" : "0").build();
        webView.loadUrl(url.toString());
    }

    /**
     * Handles only request 7301. A denied microphone, or a denied camera on a video call, shows a
     * toast and finishes the activity. A denied storage permission still loads the page. An empty
     * result array, as after a cancelled request, skips the loop and loads the page.
     */
    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) { super.onRequestPermissionsResult(requestCode, permissions, results); if (requestCode != 7301) return; for (int i = 0; i < results.length; i++) { String name = i < permissions.length ? permissions[i] : ""; if ((Manifest.permission.RECORD_AUDIO.equals(name) || Manifest.permission.CAMERA.equals(name) && "video".equals(getIntent().getStringExtra("call_type"))) && results[i] != PackageManager.PERMISSION_GRANTED) { Toast.makeText(this, "Microphone permission is required. Video calls also need camera permission.", Toast.LENGTH_LONG).show(); finish(); return; } } loadCallPage(); }

    /**
     * The generation is bumped first so caption scripts already queued are dropped. The caption
     * service closes before its lease. An open recording is discarded rather than published. The
     * bridge is removed before the WebView is destroyed. Audio focus is abandoned and the audio
     * mode reset to normal.
     */
    @Override public final void onDestroy() { generation++; NetworkChangeCallback callback = networkCallback; networkCallback = null; ConnectivityManager manager = connectivityManager; if (manager != null && callback != null) try { manager.unregisterNetworkCallback(callback); } catch (RuntimeException ignored) {} if (captionSession != null) captionSession.close(); captionSession = null; if (callSession != null) callSession.close(); callSession = null; captionSource = null; synchronized (recordingLock) { if (recordingStream != null) stopRecording(false); } if (webView != null) { webView.removeJavascriptInterface("DWNative"); webView.destroy(); webView = null; } rootLayout = null; if (audioManager != null) { if (audioFocusRequest != null) audioManager.abandonAudioFocusRequest(audioFocusRequest); audioManager.setMode(AudioManager.MODE_NORMAL); audioFocusRequest = null; audioManager = null; } super.onDestroy(); }

    public final String getConversationId() { String id = getIntent().getStringExtra("conversation_id"); return id == null ? "" : id; }

    private String value(Intent intent, String key) { String value = intent.getStringExtra(key); return value == null ? "" : value; }

    /**
     * Does nothing while a caption session exists. The lease's connection becomes the caption
     * source. For a missing call_type, String.valueOf gives "null", which counts as audio-only.
     * ensureRecognizer prepares recognition up front.
     */
    public final void startCaptionSession() { if (captionSession != null) return; BackendClient backendClient = new BackendClient(callStore); SessionLease session = SessionPool.obtain(this, callStore, backendClient); callSession = session; captionSource = session.entry.connection; boolean video = "video".equalsIgnoreCase(String.valueOf(getIntent().getStringExtra("call_type"))); captionSession = new CallService(this, captionSource, null, false, video, true); captionSession.ensureRecognizer(); }

    /**
     * If focus was already requested, only the communication mode is restored. Otherwise it builds
     * a voice-communication request whose listener ignores focus changes. If there is no audio
     * service, it returns before changing the mode.
     */
    public final void requestAudioFocus() {
        if (audioManager != null && audioFocusRequest != null) { audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION); return; }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE); if (audioManager == null) return;
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attributes)
                .setOnAudioFocusChangeListener(change -> {}).build();
        audioManager.requestAudioFocus(audioFocusRequest); audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * A method name with any character other than a letter is dropped. Each argument is
     * JSON-quoted, and null becomes an empty string. Example: ("onError", "x") builds
     * window.DWCallCaptions?.onError("x"). The generation check happens when the script is about
     * to run on the UI thread, not when it is queued.
     */
    public final void sendCaptionEvent(int sessionGeneration, String method, String... arguments) { if (webView == null || !method.matches("[A-Za-z]+")) return; StringBuilder script = new StringBuilder("window.DWCallCaptions?."); script.append(method).append('('); for (int index = 0; index < arguments.length; index++) { if (index > 0) script.append(','); script.append(JSONObject.quote(arguments[index] == null ? "" : arguments[index])); } script.append(')'); runOnUiThread(() -> { if (generation == sessionGeneration && webView != null) webView.evaluateJavascript(script.toString(), null); }); }

    /**
     * Every caller shown holds recordingLock. On API 29 and later, finish=true clears IS_PENDING
     * to publish the entry and false deletes it. Before that, only an unfinished file is deleted.
     * In every case the fields are cleared, so the next recording starts fresh.
     */
    public final void stopRecording(boolean finish) {
        try { if (recordingStream != null) recordingStream.close(); }
        catch (Exception ignored) {}
        recordingStream = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && recordingUri != null) { if (finish) { ContentValues values = new ContentValues(); values.put(MediaStore.MediaColumns.IS_PENDING, 0); getContentResolver().update(recordingUri, values, null, null); } else getContentResolver().delete(recordingUri, null, null); }
        else if (!finish && recordingFile != null) //noinspection ResultOfMethodCallIgnored
                recordingFile.delete();
        recordingUri = null; recordingFile = null;
    }

    /**
     * While the page is shown, Back clicks the page's end button, so the page runs its own
     * hang-up. Before that, the default behaviour applies.
     */
    @Override public final void onBackPressed() { if (pageLoaded && webView != null) { webView.evaluateJavascript("document.getElementById('endButton')?.click()", null); return; } super.onBackPressed(); }

    /**
     * Methods called from page JavaScript run off the UI thread. Those that change activity state
     * therefore post their work with runOnUiThread.
     */
    public final class NativeBridge {
        /**
         * Stores the new languages and keeps the conversation's current subtitle flag.
         */
        @JavascriptInterface public void saveCallLanguages(String source, String target) { callStore.saveCallLanguages(getConversationId(), source, target, ((SharedPreferences) callStore.preferences).getBoolean(BackendClient.suffixedKey("call_subtitles_v1_", getConversationId()), false)); }
        @JavascriptInterface public boolean callCaptionAudioSupported() { return true; }

        @JavascriptInterface
        public void startCallTranslation(String source, String target) {
            // The generation is bumped before the session starts, so callbacks from any earlier
            // session stop reaching the page. A failure is reported to the page as onError with
            // the new generation.
            runOnUiThread(() -> {
                int sessionGeneration = ++generation;
                try {
                    startCaptionSession();
                    // Starting translation also saves the languages with subtitles switched on.
                    callStore.saveCallLanguages(getConversationId(), source, target, true);
                    captionSession.startSession(source, target, false, new CallCallbackAdapter(CallActivity.this, sessionGeneration), false);
                } catch (Exception exception) { sendCaptionEvent(sessionGeneration, "onError", "Call subtitles are unavailable on this phone."); }
            });
        }

        @JavascriptInterface
        public void pushCallCaptionAudio(String base64, int sampleRate) {
            CallService service = captionSession;
            if (service == null || !service.ignoreThermal || service.closed || service.listener == null) return;
            WorkExecutorHolder captureController = service.workExecutor;
            if (captureController == null || captureController.released.get() || captureController.callback == null || base64 == null || base64.isEmpty()) return;
            short[] chunk;
            try {
                // A trailing odd byte is dropped. Example: bytes 0x34, 0x12 become sample 0x1234.
                // The high byte keeps its sign, so 0xFF, 0xFF becomes -1.
                byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
                // Little-endian 16-bit PCM
                if (bytes == null || bytes.length < 2) chunk = new short[0];
                else { chunk = new short[bytes.length / 2]; for (int index = 0; index < chunk.length; index++) chunk[index] = (short)((bytes[index * 2] & 0xff) | (bytes[index * 2 + 1] << 8)); }
            } catch (RuntimeException exception) { return; }
            // Checked again after decoding, since the capture may have been released meanwhile.
            if (captureController.released.get() || captureController.callback == null || chunk.length == 0) return;
            short[] samples = resample(chunk, sampleRate);
            short[] completed = null;
            synchronized (captureController.lock) {
                short[] buffer = captureController.buffer;
                int used = captureController.bufferedCount;
                if (samples.length != 0) {
                    // Only as many samples as fit in the free space are copied; the rest are
                    // discarded. Example: a 32000-slot buffer holding 31000 samples takes 1000 of
                    // a 1600-sample chunk.
                    int copy = Math.min(samples.length, buffer.length - used);
                    if (copy > 0) {
                        System.arraycopy(samples, 0, buffer, used, copy);
                        used += copy;
                    }
                }
                captureController.bufferedCount = used;
                // Hand over a 32000-sample window and keep everything after the first 16000 samples
                if (used >= 32000 && !captureController.decoding && captureController.recognizer != null) {
                    completed = Arrays.copyOf(buffer, 32000);
                    int keep = used - 16000;
                    System.arraycopy(buffer, 16000, buffer, 0, keep);
                    Arrays.fill(buffer, keep, used, (short)0);
                    captureController.bufferedCount = keep;
                    captureController.decoding = true;
                }
            }
            if (completed != null) {
                short[] pending = completed;
                // The counter value read now is passed to decodeChunk along with the window.
                int captureState = captureController.counter.get();
                captureController.executor.execute(() -> captureController.decodeChunk(captureState, pending));
            }
        }

        // Converts the samples to 16 kHz: linear interpolation when upsampling, nearest sample when downsampling
        private short[] resample(short[] samples, int rate) {
            // A rate of zero or below, or exactly 16000, returns the input array unchanged.
            if (rate <= 0 || rate == 16000) return samples;
            if (rate < 16000) {
                double ratio = rate / 16000.0;
                // Example at 8000 Hz: the ratio is 0.5, so 100 samples give 200. Output 3 reads
                // position 1.5 and averages samples 1 and 2. Positions at or past the last sample
                // repeat the last sample.
                int count = Math.max(1, (int)Math.round(samples.length / ratio));
                short[] result = new short[count];
                for (int index = 0; index < count; index++) {
                    double source = index * ratio;
                    int left = (int)source;
                    if (left >= samples.length - 1) result[index] = samples[samples.length - 1];
                    else {
                        double fraction = source - left;
                        result[index] = (short)Math.round((1.0 - fraction) * samples[left] + fraction * samples[left + 1]);
                    }
                }
                return result;
            }
            double ratio = rate / 16000.0;
            // Example at 48000 Hz: the ratio is 3, so 300 samples give 100, and output i takes
            // sample 3i. Math.max keeps at least one output, so two samples at 48000 Hz still give
            // one.
            int count = Math.max(1, (int)(samples.length / ratio));
            short[] result = new short[count];
            for (int index = 0; index < count; index++) {
                int source = (int)Math.round(index * ratio);
                result[index] = samples[Math.min(source, samples.length - 1)];
            }
            return result;
        }

        /**
         * Clears the task and returns to MainActivity so the user can log in again, then finishes
         * this screen.
         */
        @JavascriptInterface public void sessionExpired() { runOnUiThread(() -> { Toast.makeText(CallActivity.this, "Session expired. Please login again.", Toast.LENGTH_LONG).show(); startActivity(new Intent(CallActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)); finish(); }); }

        /**
         * Pausing drops pending caption events and cancels work, but keeps the session and its
         * lease for the next start.
         */
        @JavascriptInterface public void pauseCallTranslation() { runOnUiThread(() -> { generation++; if (captionSession != null) captionSession.cancelAll(); }); }

        @JavascriptInterface
        public void stopCallTranslation() {
            // Stopping tears everything down, so the next start obtains a fresh lease and caption
            // session.
            runOnUiThread(() -> { generation++; if (captionSession != null) { captionSession.cancelAll(); captionSession.close(); captionSession = null; } if (callSession != null) { callSession.close(); callSession = null; } captionSource = null; });
        }

        /**
         * Marks capture as active and notifies the network callback.
         */
        @JavascriptInterface public void mediaCaptureReady() { runOnUiThread(() -> { captureActive = true; if (networkCallback != null) networkCallback.considerForCapacity(false); }); }

        /**
         * Any earlier recording is discarded first. On API 29 and later, the entry is pending
         * until finished, and its MIME type is the part before ';'. Example:
         * "audio/webm;codecs=opus" is stored as audio/webm under Music/DW, while other types go
         * under Movies/DW. Older versions write a file in a folder under the public Movies
         * directory. Any failure cleans up and returns false.
         */
        @JavascriptInterface public boolean beginCallRecording(String mimeType) { synchronized (recordingLock) { stopRecording(false); try { String name = "DW-call-" + System.currentTimeMillis() + ".webm"; if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { ContentValues values = new ContentValues(); values.put(MediaStore.MediaColumns.DISPLAY_NAME, name); values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType == null || mimeType.trim().isEmpty() ? "video/webm" : mimeType.split(";")[0]); boolean audio = mimeType != null && mimeType.startsWith("audio/"); values.put(MediaStore.MediaColumns.RELATIVE_PATH, (audio ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_MOVIES) + "/DW"); values.put(MediaStore.MediaColumns.IS_PENDING, 1); recordingUri = getContentResolver().insert(audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values); if (recordingUri == null) return false; recordingStream = getContentResolver().openOutputStream(recordingUri, "w"); } else { File parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Eagle Communicator"); if (!parent.exists() && !parent.mkdirs()) return false; recordingFile = new File(parent, name); recordingStream = new FileOutputStream(recordingFile); } return recordingStream != null; } catch (Exception exception) { stopRecording(false); return false; } } }

        /**
         * Chunks are appended in call order. A decode or write failure discards the whole
         * recording, and later chunks then return false.
         */
        @JavascriptInterface public boolean appendCallRecordingChunk(String base64) { synchronized (recordingLock) { if (recordingStream == null) return false; try { recordingStream.write(Base64.decode(base64, Base64.NO_WRAP)); return true; } catch (Exception exception) { stopRecording(false); return false; } } }

        /**
         * The recording counts as saved only if a stream was open. Publishing it and the toast
         * happen only in that case.
         */
        @JavascriptInterface public boolean finishCallRecording() { synchronized (recordingLock) { boolean saved = recordingStream != null; stopRecording(saved); if (saved) runOnUiThread(() -> Toast.makeText(CallActivity.this, "Recording saved in Movies/DW", Toast.LENGTH_LONG).show()); return saved; } }

        @JavascriptInterface public void closeCall() { runOnUiThread(() -> CallActivity.this.finish()); }

        /**
         * Opens this app's details page in system settings, where the user can grant the
         * permissions that were denied.
         */
        @JavascriptInterface public void openAppSettings() { runOnUiThread(() -> CallActivity.this.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())))); }
    }
}
