package app.remote;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;

import com.dw.communication.AccountStore;
import com.dw.communication.ApprovalRecord;
import com.dw.communication.CallEvent;
import com.dw.communication.ChatEntry;
import com.dw.communication.LaunchRequest;
import com.dw.communication.RouteEntry;
import com.dw.communication.BackendApi;
import com.dw.communication.ChatMessage;
import com.dw.communication.Contact;
import com.dw.communication.ContactInvite;
import com.dw.communication.ContactRequest;
import com.dw.communication.InboxResult;
import com.dw.communication.LabeledValue;
import com.dw.communication.ListResult;
import com.dw.communication.RequestParams;
import com.dw.communication.NameRecord;
import com.dw.communication.Conversation2;
import com.dw.communication.DialogPresenter;
import com.dw.communication.RemoteCallback;
import com.dw.communication.JsonCallback2;
import com.dw.communication.CommunicatorUtils;
import com.dw.communication.JsonPayload;
import com.dw.communication.MainActivity;
import com.dw.communication.ResultListener;
import com.dw.communication.SecureStore;
import com.dw.communication.Session;
import com.dw.communication.SummaryLookupRunner;
import com.dw.communication.TaskHelper;
import com.dw.communication.ChatAssistTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import androidx.fragment.app.a_2;

import app.async.CallTask;

import contacts.ContactActionResult;

import util.StringFormatter;

/**
 * One instance plays one role, chosen by the constructor:
 * <ul>
 * <li>kind 6: the backend and translation settings ("dw_config" preferences, secret values in a
 * SecureStore);</li>
 * <li>kind 5: the translation usage log, kept while diagnostics are on (secondary);</li>
 * <li>kind 1: the backend client over a settings instance (context) and its BackendApi
 * (secondary);</li>
 * <li>kind 2: the pending app update download ("dw_updates" preferences in secondary);</li>
 * <li>kind 3: styled attributes (context, TypedArray in secondary);</li>
 * <li>kind 4: the document store of one account (account id, folder, application context);</li>
 * <li>kinds 13, 14, 18 and 21: callbacks (see their constructor);</li>
 * <li>any other kind: three values held together (context, secondary, tertiary).</li>
 * </ul>
 * Each method casts the fields to the types its role needs, so calling a method meant for another
 * role throws ClassCastException.
 */
public final class BackendClient implements ResultListener, JsonCallback2, RemoteCallback {

    /** Keeps at most this many usage log entries. */
    private static final int LOG_LIMIT = 200;

    public final int kind;
    public final Object context;
    public final Object secondary;
    public final Object tertiary;
    public final Object preferences;
    public final Object secureStore;

    /** Kind 6 settings, kind 5 usage log. */
    public BackendClient(Context context, int kind) {
        this.kind = kind;
        Context appContext = context.getApplicationContext();
        this.context = appContext;
        this.tertiary = null;
        if (kind == 6) {
            this.secondary = null;
            this.preferences = appContext.getSharedPreferences("dw_config", Context.MODE_PRIVATE);
            this.secureStore = new SecureStore(appContext, "dw_config_secure", "dw_config_secure_v1");
        } else {
            // The log and its "enabled" switch (translation diagnostics).
            this.secondary = appContext.getSharedPreferences("dw_usage_log", Context.MODE_PRIVATE);
            this.preferences = null;
            this.secureStore = null;
        }
    }

    /** The backend client over its settings. */
    public BackendClient(BackendClient settings) {
        this.kind = 1;
        this.context = settings;
        this.secondary = new BackendApi(settings);
        this.tertiary = null;
        this.preferences = settings.preferences;
        this.secureStore = settings.secureStore;
    }

    /** The pending app update download of this activity. */
    public BackendClient(Activity activity) {
        this.kind = 2;
        this.context = activity;
        this.secondary = activity.getSharedPreferences("dw_updates", Context.MODE_PRIVATE);
        this.tertiary = null;
        this.preferences = this.secondary;
        this.secureStore = null;
    }

    /**
     * The document store of one account (kind 4): context the account id, secondary its folder,
     * tertiary the application context.
     */
    public BackendClient(Context context, String accountId) {
        this.kind = 4;
        Context appContext = context.getApplicationContext();
        this.context = accountId;
        this.secondary = new File(new File(appContext.getFilesDir(), "dw_documents"), accountId);
        this.tertiary = appContext;
        this.preferences = null;
        this.secureStore = null;
    }

    private BackendClient(Context context, TypedArray typedArray) {
        this.kind = 3;
        this.context = context;
        this.secondary = typedArray;
        this.tertiary = null;
        this.preferences = null;
        this.secureStore = null;
    }

    /**
     * Callbacks. 13: a Jatayu draft being translated (host SummaryLookupRunner, callback TaskHelper,
     * untranslated draft). 14: a spoken translation notice (MainActivity, TextView, ChatMessage).
     * 18: the translation voice sample (MainActivity, Button, language). 21: an audit action or
     * approval of the work dialog (DialogPresenter, item, item kind).
     */
    public BackendClient(int kind, Object context, Object secondary, Object tertiary, boolean unused) {
        this.kind = kind;
        this.context = context;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.preferences = null;
        this.secureStore = null;
    }

    /** Three values held together under the given kind, e.g. 8 a trust level, 12 model sessions. */
    public BackendClient(Object context, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.context = context;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.preferences = null;
        this.secureStore = null;
    }

    /** Three values held together, e.g. a nearby friend's name, identity key and encryption key. */
    public BackendClient(Object context, Object secondary, Object tertiary) {
        this(context, secondary, tertiary, 0);
    }

    // Callbacks.

    @Override
    public void onResult(String message, boolean consumed) {
        MainActivity activity = (MainActivity) context;
        if (kind == 14) {
            // The notice was spoken; the message goes back to its draft state.
            activity.resetMessageDraft((android.widget.TextView) secondary, (ChatMessage) tertiary);
        }
        if (!consumed && message != null && !message.trim().isEmpty()) {
            StringFormatter.showToast(activity, message, activity, 1);
        }
    }

    @Override
    public void onCancel() {
        if (kind == 14) {
            ((MainActivity) context).resetMessageDraft((android.widget.TextView) secondary, (ChatMessage) tertiary);
        }
    }

    /** Kind 21: the loaded form of the work item: an audit action opens its form's audit actions, an approval goes to the presenter's response consumer. */
    @Override
    public void onResult(JSONObject json) {
        DialogPresenter work = (DialogPresenter) context;
        JSONObject form = json.optJSONObject("form");
        if ("audit_action".equals(tertiary) && form != null) {
            work.activity.showAuditActions(form, new chat.ChatKey(work.activity, form.optString("formId"), (java.util.function.BooleanSupplier) work.sessionConsumer.argument, false));
        } else {
            work.sessionConsumer.accept(json);
        }
    }

    /** Kind 13: the translated draft goes to the callback on the main thread. */
    @Override
    public void onEvent(String text, String language, String note) {
        SummaryLookupRunner host = (SummaryLookupRunner) context;
        TaskHelper callback = (TaskHelper) secondary;
        host.activity.runOnUiThread(() -> callback.onEvent(text, language, note));
    }

    /** Kind 13: without a translation the untranslated draft is delivered. */
    @Override
    public void onMessage(String message) {
        SummaryLookupRunner host = (SummaryLookupRunner) context;
        host.activity.runOnUiThread(new ChatAssistTask(host, (String) tertiary, (TaskHelper) secondary, 1));
    }

    /** Work host (tertiary the activity): opens the picker of the given kind of work. */
    public void notifyUser(String kind) {
        MainActivity.openWorkPicker((MainActivity) tertiary, kind);
    }

    // Settings (kind 6); a backend client (kind 1) answers from its settings.

    private BackendClient settings() {
        return kind == 1 ? (BackendClient) context : this;
    }

    private SharedPreferences prefs() {
        return (SharedPreferences) settings().preferences;
    }

    private String pref(String key) {
        String value = prefs().getString(key, "");
        return value == null ? "" : value.trim();
    }

    public String getBackendProvider() {
        return normalizeProvider(pref("backend_provider"));
    }

    public boolean isSupabase() {
        return "supabase".equals(getBackendProvider());
    }

    public boolean usesRpc() {
        return isSupabase();
    }

    public boolean usesDirectCalls() {
        return isSupabase();
    }

    public boolean isSupabaseEnabled() {
        return isSupabase() && !resolveSupabaseUrl().isEmpty() && !getSupabaseAnonKey().isEmpty();
    }

    public String resolveSupabaseUrl() {
        return normalizeUrl(pref("supabase_url"));
    }

    public String getSupabaseUrl() {
        return resolveSupabaseUrl();
    }

    public String getSupabaseAnonKey() {
        return pref("supabase_anon_key");
    }

    public String getServerUrl() {
        return normalizeUrl(pref("server_url"));
    }

    public String serverUrl() {
        return getServerUrl();
    }

    public String getBaseUrl() {
        return getServerUrl();
    }

    public String baseUrl() {
        return getServerUrl();
    }

    public String functionsBaseUrl() {
        return getServerUrl();
    }

    public String getEndpoint() {
        return getServerUrl();
    }

    public String getApplicationId() {
        return pref("application_id");
    }

    public String getAppId() {
        return getApplicationId();
    }

    public String getClientKey() {
        return pref("client_key");
    }

    public String getRelayUrl() {
        return normalizeUrl(pref("relay_url"));
    }

    public String relayBaseUrl() {
        return getRelayUrl();
    }

    public String getRelayToken() {
        return pref("relay_token");
    }

    public boolean hasRelayUrl() {
        return !getRelayUrl().isEmpty();
    }

    public boolean isLegacyBackendConfigured() {
        return !getServerUrl().isEmpty() && !getApplicationId().isEmpty();
    }

    public boolean isBackendConfigured() {
        return isSupabase() ? isSupabaseEnabled() : isLegacyBackendConfigured();
    }

    public boolean isEnabled() {
        return isBackendConfigured();
    }

    public boolean isRemoteEnabled() {
        return isBackendConfigured();
    }

    public boolean isRemoteMode() {
        return isBackendConfigured();
    }

    public boolean isConnected() {
        return isBackendConfigured();
    }

    public boolean isOnline() {
        return isBackendConfigured();
    }

    /** Whether the Supabase route of this client can be used. */
    public boolean resetSession() {
        return isSupabase() && isConfigured();
    }

    /** Whether the legacy route can be used. */
    public boolean isReady() {
        return !isSupabase() && isLegacyBackendConfigured();
    }

    public boolean isLivePushEnabled() {
        return hasRelayUrl() && !getRelayToken().isEmpty();
    }

    public boolean isBackgroundAlertsEnabled() {
        return prefs().getBoolean("background_alerts", true);
    }

    public String encryptionKey() {
        return ((SecureStore) settings().secureStore).getSecurePreference("message_encryption_key", "");
    }

    public boolean isEncryptionEnabled() {
        return !encryptionKey().isEmpty();
    }

    public String getTranslationLanguage() {
        String language = pref("translation_language");
        return language.isEmpty() ? "English" : language;
    }

    /** The translation language kept for one conversation, else the general one. */
    public String getTranslationLanguage(String conversationId) {
        String language = pref(suffixedKey("translation_language_", conversationId));
        return language.isEmpty() ? getTranslationLanguage() : language;
    }

    public String getInterfaceLanguage() {
        String language = pref("interface_language");
        return language.isEmpty() ? "English" : language;
    }

    public String currentLanguage() {
        return getInterfaceLanguage();
    }

    public String getLanguage() {
        return getInterfaceLanguage();
    }

    public boolean isTranslationOverMobileData() {
        return prefs().getBoolean("translation_mobile_data", false);
    }

    public boolean isOnDeviceTranslationEnabled() {
        return prefs().getBoolean("on_device_translation", true);
    }

    public boolean isMlKitFallbackEnabled() {
        return prefs().getBoolean("ml_kit_translation_fallback", true);
    }

    public String getTranslationEngineMode() {
        String mode = pref("translation_engine_mode_v2");
        return mode.isEmpty() ? "automatic" : mode;
    }

    public void setTranslationEngineMode(String mode) {
        prefs().edit().putString("translation_engine_mode_v2", mode == null ? "automatic" : mode.trim()).apply();
    }

    public String getCallSourceLanguage(String conversationId, String fallback) {
        String language = pref(suffixedKey("call_source_v1_", conversationId));
        return language.isEmpty() ? fallback : language;
    }

    public String getCallTargetLanguage(String conversationId) {
        String language = pref(suffixedKey("call_target_v1_", conversationId));
        return language.isEmpty() ? getTranslationLanguage() : language;
    }

    public String getCaptionLanguage(String conversationId, String fallback) {
        String language = pref(suffixedKey("call_caption_v1_", conversationId));
        return language.isEmpty() ? getCallSourceLanguage(conversationId, fallback) : language;
    }

    public void saveCallLanguages(String conversationId, String source, String target, boolean subtitles) {
        prefs().edit()
                .putString(suffixedKey("call_source_v1_", conversationId), source == null ? "" : source.trim())
                .putString(suffixedKey("call_target_v1_", conversationId), target == null ? "" : target.trim())
                .putBoolean(suffixedKey("call_subtitles_v1_", conversationId), subtitles)
                .apply();
    }

    public void setTranslationLanguage(String language) {
        prefs().edit().putString("translation_language", language == null ? "" : language.trim()).apply();
    }

    public void setTranslationMobileData(boolean allowed) {
        prefs().edit().putBoolean("translation_mobile_data", allowed).apply();
    }

    public void setBackgroundAlerts(boolean enabled) {
        prefs().edit().putBoolean("background_alerts", enabled).apply();
    }

    public void setReliableAlerts(boolean enabled) {
        prefs().edit().putBoolean("reliable_alerts", enabled).apply();
    }

    public void setOverlayEnabled(boolean enabled) {
        prefs().edit().putBoolean("escalation_overlay", enabled).apply();
    }

    public void setInlineTranslation(boolean enabled) {
        prefs().edit().putBoolean("inline_translation", enabled).apply();
    }

    public void setNotificationPromptShown(boolean shown) {
        prefs().edit().putBoolean("notification_prompt_shown", shown).apply();
    }

    public boolean isSpokenTranslation() {
        return prefs().getBoolean("spoken_translation", false);
    }

    public String getThemeName() {
        return com.dw.communication.ThemePalette2.findTheme(prefs().getString("communicator_theme_v1", "eagle-paper")).id;
    }

    /** The translator screen's language pair. */
    public void saveTranslatorLanguages(String source, String target) {
        prefs().edit()
                .putString("translator_source_v1", source == null ? "" : source.trim())
                .putString("translator_target_v1", target == null ? "" : target.trim())
                .apply();
    }

    /** One conversation's peer language, translation language and whether it translates. */
    public void saveChatTranslation(String conversationId, String peerLanguage, String translationLanguage, boolean enabled) {
        prefs().edit()
                .putString(suffixedKey("peer_language_", conversationId), peerLanguage == null ? "" : peerLanguage.trim())
                .putString(suffixedKey("translation_language_", conversationId), translationLanguage == null ? "" : translationLanguage.trim())
                .putBoolean(suffixedKey("chat_translation_", conversationId), enabled)
                .apply();
    }

    public void saveCaptionSettings(String conversationId, String captionLanguage, String targetLanguage, boolean subtitles) {
        prefs().edit()
                .putString(suffixedKey("call_caption_v1_", conversationId), captionLanguage == null ? "" : captionLanguage.trim())
                .putString(suffixedKey("call_target_v1_", conversationId), targetLanguage == null ? "" : targetLanguage.trim())
                .putBoolean(suffixedKey("call_subtitles_v1_", conversationId), subtitles)
                .apply();
    }

    // The backend client (kind 1).

    public boolean isConfigured() {
        return ((BackendApi) secondary).isConfigured();
    }

    public boolean isAvailable() {
        return isConfigured();
    }

    private static String token(Session session) {
        return session == null || session.sessionToken == null ? "" : session.sessionToken.trim();
    }

    /**
     * Calls a dw_* RPC. The answer is an envelope: {"result": body} on success, else {"error":
     * message, "code": status}.
     */
    public JSONObject callRpc(Session session, String function, JSONObject params) {
        JSONObject envelope = new JSONObject();
        try {
            try {
                JsonPayload response = ((BackendApi) secondary).callRpc(function, token(session), params);
                if (response.ok) {
                    envelope.put("result", response.body == null ? JSONObject.NULL : response.body);
                } else {
                    envelope.put("error", response.message);
                    envelope.put("code", response.code);
                }
            } catch (IOException | JSONException | RuntimeException e) {
                envelope.put("error", errorMessage(e));
            }
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        return envelope;
    }

    /** Calls a function of the legacy backend by name, or the RPC of that name on Supabase. */
    public JSONObject invokeCloudFunction(Session session, String function, JSONObject params) {
        if (settings().isSupabase()) {
            return callRpc(session, function, params);
        }
        return request("POST", settings().functionsBaseUrl() + "/functions/" + function, token(session), params);
    }

    public JSONObject callDirect(Session session, String function, JSONObject params) {
        return callRpc(session, function, params);
    }

    /**
     * Sends a JSON request to the legacy backend and gives its answer; a failure gives {"error":
     * message}.
     */
    public JSONObject request(String method, String url, String token, JSONObject body) {
        return requestJson(method, url, token, body);
    }

    public JSONObject requestJson(String method, String url, String token, JSONObject body) {
        BackendClient settings = settings();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(12000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("X-Parse-Application-Id", settings.getApplicationId());
                connection.setRequestProperty("X-Parse-Client-Key", settings.getClientKey());
                if (token != null && !token.trim().isEmpty()) {
                    connection.setRequestProperty("X-Parse-Session-Token", token.trim());
                }
                if (settings.hasRelayUrl() && url.startsWith(settings.getRelayUrl()) && !settings.getRelayToken().isEmpty()) {
                    connection.setRequestProperty("X-DW-Relay-Token", settings.getRelayToken());
                }
                if (body != null) {
                    byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
                StringBuilder text = new StringBuilder();
                if (in != null) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            text.append(line);
                        }
                    }
                }
                JSONObject answer = text.toString().trim().isEmpty() ? new JSONObject() : new JSONObject(text.toString());
                if ((code < 200 || code >= 300) && !answer.has("error")) {
                    answer.put("error", "HTTP " + code);
                }
                return answer;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            JSONObject answer = new JSONObject();
            try {
                answer.put("error", errorMessage(e));
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
            return answer;
        }
    }

    /**
     * Calls the backend: the dw_* RPC on Supabase, else the legacy function of the given name. The
     * answer is an envelope with "result" or "error".
     */
    private JSONObject callBackend(Session session, String rpc, String function, JSONObject params) {
        BackendClient settings = settings();
        if (settings.isSupabase()) {
            return callRpc(session, rpc, params);
        }
        return request("POST", settings.functionsBaseUrl() + "/functions/" + function, token(session), params);
    }

    /** A service call's outcome: ok with the result, else the error or the given failure text. */
    private static a_2 outcome(JSONObject envelope, String failure) {
        if (envelope.has("result") && !envelope.has("error")) {
            return new a_2(true, envelope.opt("result"), null, 200, 3);
        }
        return new a_2(false, null, envelope.optString("error", failure), envelope.optInt("code"), 3);
    }

    /** A service call's outcome as a task: owner the answer, payload its rows (the answer itself when it is a list). */
    private static CallTask task(JSONObject envelope, String failure) {
        Object result = envelope.opt("result");
        if (!(result instanceof JSONObject) && !(result instanceof JSONArray)) {
            return new CallTask(false, null, null, envelope.optString("error", failure), 3);
        }
        return new CallTask(true, result, rows(result), null, 3);
    }

    private static JSONObject params(Object... pairs) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                params.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        return params;
    }

    /** Calls the named dw_* RPC; failure is the text used when the answer carries none. */
    public CallTask assignOwner(Session session, String rpc, String failure, JSONObject params) {
        return task(callRpc(session, rpc, params), failure);
    }

    public CallTask callFunction(Session session, String rpc, String failure, JSONObject params) {
        return task(callRpc(session, rpc, params), failure);
    }

    /** Calls the legacy function; asRpc sends it to the RPC of the same name instead. */
    public CallTask callFunction(Session session, String function, JSONObject params, boolean asRpc) {
        return callFormAction(session, function, params, asRpc);
    }

    /** Team form actions go to dw_team_forms with the action and its parameters. */
    public CallTask callFormAction(Session session, String action, JSONObject params) {
        return task(callRpc(session, "dw_team_forms", params("action_value", action, "payload", params)),
                "The form could not be updated.");
    }

    public CallTask sendActionRequest(Session session, String action, JSONObject params) {
        return task(callRpc(session, "dw_action_requests", params("action_value", action, "payload", params)),
                "Action requests could not be loaded.");
    }

    public a_2 postCallSignal(Session session, String callId, String signal, JSONObject payload) {
        return outcome(callBackend(session, "dw_post_call_signal",
                "postDWCallSignal", params("call_id", callId, "signal", signal, "payload", payload)),
                "The call signal could not be sent.");
    }

    /** Sends the call signal through the relay. */
    public a_2 postRelayCallSignal(Session session, String callId, String signal, JSONObject payload) {
        BackendClient settings = settings();
        if (!settings.hasRelayUrl()) {
            return new a_2(false, null, "Missing DW relay URL.", 0, 3);
        }
        return outcome(request("POST", settings.getRelayUrl() + "/calls/" + urlEncode(callId) + "/signals",
                token(session), params("signal", signal, "payload", payload)),
                "The call signal could not be sent.");
    }

    public a_2 sendSignal(Session session, String callId, String signal, JSONObject payload) {
        return postCallSignal(session, callId, signal, payload);
    }

    public a_2 sendRelaySignal(Session session, String callId, String signal, JSONObject payload) {
        return postRelayCallSignal(session, callId, signal, payload);
    }

    /** Ends the call for everyone in it. */
    public a_2 endCall(Session session, String callId) {
        return outcome(callBackend(session, "dw_end_call", "endDWCall", params("call_id", callId)),
                "The call could not be ended.");
    }

    public a_2 endRelayCall(Session session, String callId) {
        BackendClient settings = settings();
        if (!settings.hasRelayUrl()) {
            return new a_2(false, null, "Missing DW relay URL.", 0, 3);
        }
        return outcome(request("POST", settings.getRelayUrl() + "/calls/" + urlEncode(callId) + "/end",
                token(session), new JSONObject()), "The call could not be ended.");
    }

    /** Declines an incoming call. */
    public a_2 declineCall(Session session, String callId) {
        return outcome(callBackend(session, "dw_decline_call", "declineDWCall", params("call_id", callId)),
                "The call could not be declined.");
    }

    public a_2 declineCall2(Session session, String callId) {
        BackendClient settings = settings();
        if (!settings.hasRelayUrl()) {
            return new a_2(false, null, "Missing DW relay URL.", 0, 3);
        }
        return outcome(request("POST", settings.getRelayUrl() + "/calls/" + urlEncode(callId) + "/decline",
                token(session), new JSONObject()), "The call could not be declined.");
    }

    public a_2 fetchFormAnswers(Session session) {
        return outcome(callBackend(session, "dw_form_answers", "listDWFormAnswers", new JSONObject()),
                "Form answers could not be loaded.");
    }

    public a_2 setConversationAvatar(String conversationId, String fileName, String mimeType, Session session) {
        return outcome(callBackend(session, "dw_set_conversation_avatar", "setDWConversationAvatar",
                params("conversation_id", conversationId, "file_name", fileName, "mime_type", mimeType)),
                "The group photo could not be updated. Try again.");
    }

    public a_2 updateConversationAvatar(String conversationId, String avatarUrl, String fileName, Session session) {
        return outcome(callBackend(session, "dw_set_conversation_avatar", "setDWConversationAvatar",
                params("conversation_id", conversationId, "avatar_url", avatarUrl, "file_name", fileName)),
                "The group photo could not be updated. Try again.");
    }

    private static JSONArray rows(Object result) {
        if (result instanceof JSONArray) {
            return (JSONArray) result;
        }
        if (result instanceof JSONObject) {
            JSONObject object = (JSONObject) result;
            JSONArray rows = object.optJSONArray("items");
            if (rows == null) rows = object.optJSONArray("results");
            if (rows == null) rows = object.optJSONArray("rows");
            return rows == null ? new JSONArray() : rows;
        }
        return new JSONArray();
    }

    /** The rows of a list answer as contact entries. */
    private static ListResult contacts(JSONObject envelope, String failure) {
        if (envelope.has("error") || !envelope.has("result")) {
            return new ListResult(false, new ArrayList(), envelope.optString("error", failure));
        }
        ArrayList items = new ArrayList();
        JSONArray rows = rows(envelope.opt("result"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                items.add(parseUser(row));
            }
        }
        return new ListResult(true, items, null);
    }

    public ListResult listContacts(Session session) {
        return contacts(callBackend(session, "dw_contacts", "listDWContacts", new JSONObject()),
                "Contacts could not be loaded.");
    }

    public ListResult loadPendingContactRequests(Session session) {
        return contacts(callBackend(session, "dw_contact_requests", "listDWContactRequests", new JSONObject()),
                "Contact requests could not be loaded.");
    }

    /** The accounts whose email or phone matches one of the given phone contacts. */
    public ListResult matchContacts(ArrayList phoneContacts, Session session) {
        JSONArray keys = new JSONArray();
        for (Object contact : phoneContacts) {
            String key = AccountStore.normalizeKey(String.valueOf(contact));
            if (!key.isEmpty() && !containsValue(key, keys)) {
                keys.put(key);
            }
        }
        return people(callBackend(session, "dw_match_contacts", "matchDWContacts", params("keys", keys)),
                "Phone contacts could not be matched.");
    }

    /** People whose name, nickname or email matches the query. */
    public ListResult searchUsers(Session session, String query) {
        return people(callBackend(session, "dw_people_search", "searchDWUsers", params("query", query)), "People search failed.");
    }

    /** The people rows of an answer, as contact requests whose peer is the e-mail (a tap opens the direct chat with it). */
    private static ListResult people(JSONObject envelope, String failure) {
        if (envelope.has("error") || !envelope.has("result")) {
            return new ListResult(false, new ArrayList(), envelope.optString("error", failure));
        }
        ArrayList items = new ArrayList();
        JSONArray rows = rows(envelope.opt("result"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) continue;
            ContactRequest person = new ContactRequest(
                    row.optString("request_id", row.optString("requestId")),
                    row.optString("email"),
                    row.optString("display_name", row.optString("displayName")),
                    row.optString("avatar_url", row.optString("avatarUrl")),
                    row.optString("public_key", row.optString("publicKey")),
                    row.optString("note"), row.optString("label"),
                    row.optString("created_at", row.optString("createdAt")),
                    row.optString("nickname"), row.optBoolean("verified"), row.optBoolean("blocked"));
            person.email = row.optString("email");
            person.status = row.optString("status");
            person.direction = row.optString("direction");
            items.add(person);
        }
        return new ListResult(true, items, null);
    }

    /**
     * Saves a new nickname on the signed-in account's profile. The backend refuses one that another
     * account holds; the other values name who asks and from which device.
     */
    public a_2 submitRequest(String userId, String email, String currentNickname, String displayName,
            String deviceId, String nickname, Session session) {
        try {
            JsonPayload response = ((BackendApi) secondary).request("PUT", "/auth/v1/user", token(session),
                    params("data", params("nickname", CommunicatorUtils.normalizeHandle(nickname))), false);
            return response.ok ? new a_2(true, nickname, null, response.code, 3)
                    : new a_2(false, null, response.message, response.code, 3);
        } catch (IOException | JSONException e) {
            return new a_2(false, null, errorMessage(e), 0, 3);
        }
    }

    /**
     * Sets the signed-in account's profile photo to an uploaded file's URL; the other values name
     * the server, the member and the company the account uses.
     */
    public a_2 updateAvatar(String host, String authToken, String avatarUrl, String fileName,
            String memberId, String organizationId, Session session) {
        try {
            JsonPayload response = ((BackendApi) secondary).request("PUT", "/auth/v1/user", token(session),
                    params("data", params("avatar_url", avatarUrl)), false);
            return response.ok ? new a_2(true, avatarUrl, null, response.code, 3)
                    : new a_2(false, null, response.message, response.code, 3);
        } catch (IOException | JSONException e) {
            return new a_2(false, null, errorMessage(e), 0, 3);
        }
    }

    public a_2 requestPasswordReset(String email) {
        BackendClient settings = settings();
        String normalized = BackendApi.normalizeEmail(email);
        if (normalized.isEmpty() || !normalized.contains("@")) {
            return new a_2(false, null, "Enter a valid email address.", 0, 3);
        }
        if (!isBackendConfigured()) {
            return new a_2(false, null, "DW server configuration is missing. Contact the administrator.", 0, 3);
        }
        if (settings.isSupabase()) {
            try {
                JsonPayload response = ((BackendApi) secondary).request("POST",
                        BackendApi.withRedirect("/auth/v1/recover"), "", params("email", BackendApi.normalizeEmail(email)), false);
                return response.ok ? new a_2(true, "Reset email sent.", null, response.code, 3)
                        : new a_2(false, null, response.message, response.code, 3);
            } catch (IOException | JSONException e) {
                return new a_2(false, null, errorMessage(e), 0, 3);
            }
        }
        return outcome(request("POST", settings.getServerUrl() + "/requestPasswordReset", "", params("email", email)),
                "The reset email could not be sent.");
    }

    /** Ignores or blocks a contact: the RPC on Supabase, else the legacy function; status is the new state. */
    public a_2 performContactAction(String contactId, Session session, String rpc, String function, String status) {
        return outcome(callBackend(session, rpc, function, params("contact_id", contactId, "status", status)),
                "The contact could not be updated.");
    }

    public a_2 sendBroadcast(JSONObject payload, Session session) {
        return outcome(callBackend(session, "dw_send_broadcast", "sendDWBroadcast", payload),
                "The announcement could not be published.");
    }

    /** The calls of the signed-in account, as call events. */
    public a_2 loadCallsWithFallback(Session session) {
        a_2 loaded = outcome(callBackend(session, "dw_calls", "listDWCalls", new JSONObject()),
                "Calls could not be loaded.");
        if (!loaded.c) {
            return loaded;
        }
        ArrayList<CallEvent> calls = new ArrayList<>();
        int missed = 0;
        JSONArray rows = rows(loaded.d);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                calls.add(new CallEvent(row, getBackendProvider()));
                if (row.optBoolean("missed") && !row.optBoolean("seen")) missed++;
            }
        }
        // The count is of the missed calls not yet seen.
        return new a_2(true, calls, null, missed, 3);
    }

    public a_2 updateProfile(String firstName, String lastName, String userId, String email, String headline,
            String location, String website, boolean visible, boolean notify, Session session) {
        return outcome(callBackend(session, "dw_professional_profile", "saveDWProfessionalProfile",
                params("first_name", firstName, "last_name", lastName, "user_id", userId, "email", email,
                        "headline", headline, "location", location, "website", website,
                        "visible", visible, "notify", notify)),
                "The profile could not be saved.");
    }

    public ContactActionResult refreshSession(Session session) {
        if (session == null || session.refreshToken == null || session.refreshToken.trim().isEmpty()) {
            return new ContactActionResult("Please sign in again.", null, false, 3);
        }
        try {
            JsonPayload response = ((BackendApi) secondary).request("POST", "/auth/v1/token?grant_type=refresh_token", "",
                    params("refresh_token", session.refreshToken.trim()), false);
            if (!response.ok) {
                return new ContactActionResult(response.message, null, false, 3);
            }
            JSONObject body = response.asObject();
            JSONObject user = body == null ? null : body.optJSONObject("user");
            Session refreshed = new Session(session.email, session.displayName, session.admin,
                    user == null ? session.objectId : user.optString("id", session.objectId),
                    body == null ? session.sessionToken : body.optString("access_token", session.sessionToken),
                    session.remote, session.phone, session.avatarUrl, session.avatarFileName, session.avatarLocalPath,
                    session.language, session.backendProvider,
                    body == null ? session.refreshToken : body.optString("refresh_token", session.refreshToken),
                    session.nickname, session.region, session.area, session.discoverable, session.contactMatchable);
            JSONObject app = user == null ? null : user.optJSONObject("app_metadata");
            refreshed.organizationId = app == null ? session.organizationId : app.optString("organization_id");
            return new ContactActionResult("Signed in.", refreshed, true, 3);
        } catch (IOException | JSONException e) {
            return new ContactActionResult(errorMessage(e), null, false, 3);
        }
    }

    /**
     * The signed-in session for the auth answer (access and refresh token, and the user under
     * "user"); without auth the tokens are read from the answer too. Null when it names no user.
     */
    public Session buildSession(JSONObject auth, String email, String displayName, String language, JSONObject user) {
        JSONObject answer = user == null ? new JSONObject() : user;
        JSONObject tokens = auth == null ? answer : auth;
        String token = tokens.optString("access_token");
        String refresh = tokens.optString("refresh_token");
        JSONObject profile = answer.optJSONObject("user") == null ? answer : answer.optJSONObject("user");
        if (profile.optString("id").isEmpty()) {
            return null;
        }
        JSONObject data = profile.optJSONObject("user_metadata");
        if (data == null) data = profile;
        JSONObject app = profile.optJSONObject("app_metadata");
        // The account's own e-mail wins over the typed text, which may be an @nickname.
        email = profile.optString("email").isEmpty() ? email : profile.optString("email");
        Session session = new Session(email,
                displayName == null || displayName.trim().isEmpty() ? data.optString("display_name", email) : displayName,
                profile.optBoolean("admin") || (app != null && app.optString("role").matches("admin|super_admin")), profile.optString("id"), token,
                data.optString("phone"), data.optString("avatar_url"), "", "",
                language == null ? "English" : language, getBackendProvider(), refresh, data.optString("nickname"));
        session.organizationId = app == null ? "" : app.optString("organization_id");
        return session;
    }

    public CallTask fetchReminders(Session session, String action, JSONObject params) {
        return task(callRpc(session, "dw_contact_invite_reminders", params("action_value", action, "payload", params)),
                "Reminders could not be loaded.");
    }

    public CallTask getForm(Session session, String formId) {
        return task(callBackend(session, "dw_get_form", "getDWForm", params("form_id", formId)),
                "The form could not be loaded.");
    }

    /**
     * A legacy form function: on Supabase the team form action of that name. asRpc calls the RPC of
     * that name instead; the language pack list is dw_language_packs.
     */
    public CallTask callFormAction(Session session, String action, JSONObject params, boolean asRpc) {
        if (asRpc) {
            return task(callRpc(session, "listEagleLanguagePacks".equals(action) ? "dw_language_packs" : action, params),
                    "The request could not be completed.");
        }
        if (settings().isSupabase()) {
            return callFormAction(session, action, params);
        }
        return task(request("POST", settings().functionsBaseUrl() + "/functions/" + action, token(session), params),
                "The form could not be updated.");
    }

    /** Publishes a form into the conversation. */
    public CallTask createForm(Conversation2 conversation, JSONObject form, Session session) {
        JSONObject payload = params("conversation_id", conversation == null ? null : conversation.id, "form", form);
        return settings().isSupabase() ? callFormAction(session, "create", payload)
                : task(request("POST", settings().functionsBaseUrl() + "/functions/createDWForm", token(session), payload),
                        "The form could not be published.");
    }

    public CallTask submitTeamForm(Session session, String action, JSONObject params) {
        return callFormAction(session, action, params);
    }

    public CallTask loadReusableForms(Session session, String statement) {
        return task(callBackend(session, "dw_reusable_forms", "listDWReusableForms", params("query", statement)),
                "Saved forms could not be loaded.");
    }

    public CallTask reviewJoinRequest(NameRecord request, boolean approve, Session session) {
        return task(callRpc(session, "dw_review_join_request",
                params("request_id", request.title, "approve", approve)),
                "The join request could not be reviewed.");
    }

    /**
     * Parses the answer of a company group call: owner the group as a record, payload its chat when
     * the caller is a member; failure is the text when the answer carries none.
     */
    public CallTask parseCompanyGroup(Session session, String failure, JSONObject envelope) {
        JSONObject company = envelope.optJSONObject("result");
        if (company == null) {
            return new CallTask(false, null, null, envelope.optString("error", failure), 3);
        }
        String chatId = company.optString("conversationId");
        return new CallTask(true, parseCompany(company), chatId.isEmpty() ? null
                : new Conversation2(chatId, company.optString("name"), company.optString("handle"), "Company", 0, false), null, 3);
    }

    /** The important messages since the cursor; unchanged when the revision is the cursor. */
    public InboxResult syncInbox(Session session, String cursor) {
        JSONObject envelope = callRpc(session, "dw_important_messages", params("cursor", cursor == null ? "" : cursor));
        JSONObject result = envelope.optJSONObject("result");
        if (result == null) {
            return new InboxResult(false, envelope.optString("error", "The inbox could not be synced."), cursor, false, false,
                    new ArrayList(), new ArrayList());
        }
        ArrayList items = new ArrayList();
        ArrayList entries = new ArrayList();
        JSONArray rows = rows(result);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) continue;
            ChatEntry chat = new ChatEntry(row.optString("title"), row.optString("conversationId"), row.optString("type"));
            chat.conversationId = row.optString("conversationId");
            chat.language = row.optString("language");
            chat.contactName = row.optString("contactName");
            chat.displayName = row.optString("displayName");
            chat.groupName = row.optString("groupName");
            chat.groupImage = row.optString("groupImage");
            chat.peerImage = row.optString("peerImage");
            chat.unreadCount = row.optInt("unreadCount");
            JSONObject last = row.optJSONObject("lastMessage");
            chat.lastMessage = last == null ? null : parseMessage(last, session, 0);
            chat.lastActivityAt = (last == null ? row : last).optString("created_at");
            chat.canRename = row.optBoolean("can_rename");
            chat.canLeave = row.optBoolean("can_leave");
            chat.canManageMembers = row.optBoolean("can_manage_members");
            chat.canManageAdmins = row.optBoolean("can_manage_admins");
            JSONArray members = row.optJSONArray("members");
            for (int m = 0; members != null && m < members.length(); m++) {
                chat.members.add(members.optString(m));
            }
            items.add(chat);
            // The route alerts are raised from (MessagePollingService.syncMessages): the chat, its count of others'
            // messages unread when the last one is another's (none for one's own), and its last message.
            entries.add(new RouteEntry(chat.conversationId, chat.displayName, "", new ArrayList(), "", "", "", "", "", "",
                    chat.lastMessage == null || chat.lastMessage.mine ? 0 : chat.unreadCount, "", chat.lastMessage));
        }
        String revision = result.optString("revision", cursor == null ? "" : cursor);
        // ChatListAdapter 23 merges a result that is not "available" into the chat list (BackgroundTaskRunner 21) and
        // only moves the cursor for one that is: available holds when nothing moved since the cursor.
        return new InboxResult(true, null, revision, revision.equals(cursor), revision.equals(cursor), entries, items);
    }

    /** A message row of the backend as a chat message; index is the row's position. */
    public ChatMessage parseMessage(JSONObject row, Session session, int index) {
        String sender = row.optString("sender_email", row.optString("senderEmail", row.optString("sender")));
        String self = session == null || session.email == null ? "" : session.email;
        ChatMessage message = new ChatMessage(
                row.optString("id", row.optString("objectId")),
                sender,
                row.optString("body", row.optString("text")),
                row.optString("source_lang", row.optString("sourceLang")),
                row.optString("target_lang", row.optString("targetLang")),
                row.optString("translation"),
                row.optString("created_at", row.optString("createdAt")),
                !self.isEmpty() && self.equalsIgnoreCase(sender),
                row.optBoolean("read"),
                row.optString("media_type", row.optString("mediaType")),
                row.optString("media_url", row.optString("mediaUrl")),
                row.optString("delivery_state", "sent"));
        // The sync's merge ranks a copy by its status (CommunicatorUtils.messageStatusCode): a read receipt must outrank "sent".
        message.status = message.deliveryState;
        message.remoteId = message.id;
        message.clientMessageId = row.optString("client_message_id", row.optString("clientMessageId"));
        message.senderEmail = sender;
        message.senderNickname = row.optString("sender_nickname", row.optString("senderNickname"));
        // A message sent with no file name (a voice note) carries null here, not the text "null".
        message.fileName = row.isNull("file_name") && row.isNull("fileName") ? "" : row.optString("file_name", row.optString("fileName"));
        message.fileSize = row.optLong("file_size", row.optLong("fileSize"));
        message.edited = row.optBoolean("edited");
        message.deleted = row.optBoolean("deleted");
        message.important = row.optBoolean("important");
        message.starred = row.optBoolean("starred");
        message.serverTime = message.time;
        // The receipts, as the local store keeps them (AccountStore reads deliveredAt, readAt, readByCount).
        message.deliveredAt = row.optString("delivered_at", row.optString("deliveredAt"));
        message.readAt = row.optString("read_at", row.optString("readAt"));
        message.readByCount = row.optInt("read_by_count", row.optInt("readByCount"));
        message.viewOnce = row.optBoolean("view_once", row.optBoolean("viewOnce"));
        // The text's spans: the chat shows them (attachments) and the catch-up finds mentions in them (entities).
        String spans = row.optString("formatting");
        message.attachments = message.entities = spans.startsWith("[") ? spans : "[]";
        // My reaction: where the row reads it (DispatchRunnable 23 sets summary when I react) and where the local store keeps it;
        // the others' reactions besides mine, each once, and how many reacted. The row's reactions tell the sync's merge of a change.
        JSONObject reactions = row.optJSONObject("reactions");
        if (reactions != null && !self.isEmpty()) {
            message.summary = message.myReaction = reactions.optString(self.toLowerCase(Locale.ROOT), "");
            message.reaction = "";
            for (java.util.Iterator<String> who = reactions.keys(); who.hasNext(); ) {
                String other = reactions.optString(who.next());
                if (!other.equals(message.myReaction) && !message.reaction.contains(other)) message.reaction = MainActivity.joinNonBlank(" ", message.reaction, other);
            }
            message.reactionCount = reactions.length();
            message.reactions = reactions.length() == 0 ? "" : reactions.toString();
        }
        // A message that replies to none carries null here, not the text "null".
        message.replyToText = row.isNull("reply_to_text") && row.isNull("replyToText") ? "" : row.optString("reply_to_text", row.optString("replyToText"));
        return message;
    }

    public ChatMessage parseMessage2(JSONObject row, Session session, int index) {
        return parseMessage(row, session, index);
    }

    public ChatMessage parseRelayMessage(JSONObject row, Session session, int index) {
        return parseMessage(row, session, index);
    }

    /** The messages of a conversation from the legacy backend. */
    public RequestParams fetchMessages(Session session, String conversationId) {
        JSONObject envelope = request("POST", settings().functionsBaseUrl() + "/functions/listDWMessages",
                token(session), params("conversationId", conversationId));
        return messages(envelope, session, "Messages could not be loaded.");
    }

    /** The messages after the cursor, for servers without the delta RPC. */
    public RequestParams syncMessagesFallback(Session session, String conversationId, String cursor) {
        return messages(callRpc(session, "dw_messages", params("conversation_id", conversationId, "after", cursor)),
                session, "Messages could not be loaded.");
    }

    private RequestParams messages(JSONObject envelope, Session session, String failure) {
        if (envelope.has("error") || !envelope.has("result")) {
            return new RequestParams(false, new ArrayList(), envelope.optString("error", failure));
        }
        ArrayList list = new ArrayList();
        JSONArray rows = rows(envelope.opt("result"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                list.add(parseMessage(row, session, i));
            }
        }
        return new RequestParams(true, list, null);
    }

    /**
     * The changed messages of a delta sync; deleted ids are collected in removed. merge keeps the
     * answer's flag of whether the rows merge into or replace the local messages.
     */
    public RequestParams parseMessageDeltas(JSONArray rows, Session session, String cursor, boolean merge, ArrayList<String> removed) {
        ArrayList list = new ArrayList();
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) continue;
                if (row.optBoolean("deleted") && removed != null) {
                    removed.add(row.optString("id"));
                }
                list.add(parseMessage(row, session, i));
            }
        }
        return new RequestParams(true, list, null, false, cursor, merge, removed == null ? new ArrayList() : removed);
    }

    /** Copies the server's state of a sent message onto the local one. */
    public void applyMessageUpdate(ChatMessage update, ChatMessage message) {
        message.remoteId = update.id;
        message.deliveryState = update.deliveryState;
        message.edited = update.edited;
        message.deleted = update.deleted;
        if (update.body != null && !update.body.isEmpty()) {
            message.body = update.body;
        }
        if (update.translation != null && !update.translation.isEmpty()) {
            message.translation = update.translation;
        }
        // The reactions as the server keeps them, mine among them, so the local store keeps mine.
        message.myReaction = update.myReaction;
        message.reaction = update.reaction;
        message.reactionCount = update.reactionCount;
        message.reactions = update.reactions;
    }

    /** Copies a group's details from the server onto the conversation. */
    public void applyChatDetails(Conversation2 conversation, JSONObject group, Session session) {
        conversation.title = group.optString("title", conversation.title);
        conversation.avatarUrl = group.optString("avatar_url", group.optString("avatarUrl", conversation.avatarUrl));
        conversation.viewerRole = group.optString("viewer_role", group.optString("viewerRole", conversation.viewerRole));
        conversation.canInvite = group.optBoolean("can_invite", conversation.canInvite);
        conversation.canManageMembers = group.optBoolean("can_manage_members", conversation.canManageMembers);
        conversation.canManageAdmins = group.optBoolean("can_manage_admins", conversation.canManageAdmins);
        conversation.canRename = group.optBoolean("can_rename", conversation.canRename);
        conversation.canLeave = group.optBoolean("can_leave", conversation.canLeave);
        // Its admins, whom a member's actions offer to take the admin rights from.
        JSONArray admins = group.optJSONArray("admins");
        if (admins != null) {
            conversation.admins.clear();
            for (int i = 0; i < admins.length(); i++) conversation.admins.add(AccountStore.normalizeKey(admins.optString(i)));
        }
    }

    public a_2 sendMessage(Conversation2 conversation, ChatMessage message, Session session) {
        // A view-once upload (AttachmentUploadTask 4 locks it) goes as a view-once message.
        if (message.locked) return sendViewOnce(conversation, message, session);
        return outcome(callBackend(session, "dw_save_message", "sendDWMessage", params(
                "conversation_id", conversation.id, "client_message_id", message.clientMessageId == null ? message.id : message.clientMessageId,
                "body", message.body, "source_lang", message.sourceLang, "target_lang", message.targetLang,
                "translation", message.translation, "media_type", message.mediaType, "media_url", message.mediaUrl,
                "file_name", message.fileName, "reply_to_text", message.replyToText, "formatting", formattingJson(message.attachments))),
                "Message could not be sent.");
    }

    /** A view-once text or upload; the server's row names it (ActivityTask 18 counts it sent by its remoteId). */
    public a_2 sendViewOnce(Conversation2 conversation, ChatMessage message, Session session) {
        a_2 sent = outcome(callBackend(session, "dw_send_view_once", "sendDWViewOnceMessage", params(
                "conversation_id", conversation.id, "message_id", message.id, "media_url", message.mediaUrl,
                "media_type", message.mediaType, "file_name", message.fileName, "body", message.body, "formatting", message.attachments)),
                "The view-once message could not be sent.");
        if (sent.c && sent.d instanceof JSONObject) message.remoteId = ((JSONObject) sent.d).optString("id", message.remoteId);
        return sent;
    }

    /**
     * Sends a text into a conversation as the signed-in account; the other values name the server,
     * the sender and the key the app uses.
     */
    public a_2 sendWithSession(String baseUrl, String userId, String displayName, String conversationId,
            String body, String apiKey, Session session) {
        return outcome(callBackend(session, "dw_save_message", "sendDWMessage",
                params("conversation_id", conversationId, "body", body)), "Message could not be sent.");
    }

    /** Whether calls can go through the given provider for this session. */
    public boolean canUseProvider(Session session, String provider) {
        BackendClient settings = settings();
        switch (provider == null ? "" : provider) {
            case "supabase":
                return settings.isSupabase() && isConfigured() && session != null && session.signedIn;
            case "relay":
                return settings.hasRelayUrl();
            default:
                return settings.isLegacyBackendConfigured();
        }
    }

    public a_2 startCall(String provider, String recipient, String formId, ArrayList options, String fileName, String callType, Session session) {
        JSONArray invited = new JSONArray();
        if (options != null) {
            for (Object option : options) {
                invited.put(String.valueOf(option));
            }
        }
        a_2 started = outcome(callBackend(session, "dw_start_call", "startDWCall", params("provider", provider, "recipient", recipient,
                "form_id", formId, "options", invited, "file_name", fileName, "call_type", callType)),
                "The call could not be started.");
        // The caller reads the room from the answer's text.
        return started.c ? new a_2(true, String.valueOf(started.d), null, started.b, 3) : started;
    }

    /** Finds groups and people by an invitation query. */
    public CallTask discover(String query, JSONObject form) {
        Session session = new AccountStore((Context) settings().context).loadSession();
        return task(callRpc(session, "dw_discovery", params("query", query, "form", form)),
                "This server returned unavailable discovery data.");
    }

    /** Online translation through the backend. */
    public a_2 translateText(String text, String from, String to, String context, Object options, long timeoutMs) {
        return outcome(callRpc(null, "dw_translate", params("text", text, "source", from, "target", to,
                "context", context, "timeout_ms", timeoutMs)), "Online translation is unavailable.");
    }

    public ListResult listBroadcasts(Session session) {
        JSONObject envelope = callBackend(session, "dw_broadcasts", "listDWBroadcasts", new JSONObject());
        if (envelope.has("error") || !envelope.has("result")) {
            return new ListResult(false, new ArrayList(), envelope.optString("error", "Notices could not be loaded."));
        }
        ArrayList items = new ArrayList();
        JSONArray rows = rows(envelope.opt("result"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                items.add(parseBroadcast(row));
            }
        }
        return new ListResult(true, items, null);
    }

    /**
     * An announcement row as a notice; its text is the announcement id, which its state is kept under. Its button
     * is named after the action the publisher sends (actionKind), as the announcement composer names it.
     */
    public static LaunchRequest parseBroadcast(JSONObject row) {
        String[] kinds = {"academy", "miniapps", "private_chat", "settings", "url"};
        String[] labels = {"Academy", "Mini-apps", "Private chat", "Settings", "Website"};
        int action = java.util.Arrays.asList(kinds).indexOf(row.optString("actionKind"));
        return new LaunchRequest(row.optString("id"), row.optString("category", null), row.optString("title"),
                row.optString("body"), action < 0 ? "" : labels[action], row.optString("theme", null),
                row.optString("animation", null), row.optString("actionKind"), row.optString("actionUrl"),
                row.optString("actionParams", null), row.optString("extras", null), row.optInt("imageHeight"),
                row.optBoolean("skippable", true), row.optInt("targetVersion"), row.optString("heroKey"),
                "modal".equalsIgnoreCase(row.optString("displayMode")), row.optBoolean("animated"));
    }

    /** Uploads a file to the data service: storage on Supabase, else the legacy file store. */
    public LabeledValue uploadFile(String name, String mimeType, byte[] bytes, Session session) {
        BackendClient settings = settings();
        if (session == null || !session.signedIn) {
            return new LabeledValue(false, "", "", "Please sign in to upload a file.");
        }
        String safeName = (name == null || name.trim().isEmpty() ? "dw-file" : name.trim()).replaceAll("[^A-Za-z0-9._-]", "_");
        String url;
        if (settings.isSupabase()) {
            String bucket = safeName.toLowerCase(Locale.ROOT).startsWith("dw-avatar-") ? "dw-avatars" : "dw-media";
            String path = session.objectId + "/" + java.util.UUID.randomUUID() + "-" + safeName;
            url = settings.resolveSupabaseUrl() + "/storage/v1/object/" + bucket + "/" + path;
            try {
                int code = upload(url, mimeType, bytes, token(session), true);
                if (code < 200 || code >= 300) {
                    return new LabeledValue(false, "", "", "The file could not be uploaded (HTTP " + code + ").");
                }
                return new LabeledValue(true, settings.resolveSupabaseUrl() + "/storage/v1/object/public/" + bucket + "/" + path, safeName, null);
            } catch (IOException e) {
                return new LabeledValue(false, "", "", errorMessage(e));
            }
        }
        url = settings.getServerUrl() + "/files/" + safeName;
        try {
            int code = upload(url, mimeType, bytes, token(session), false);
            if (code < 200 || code >= 300) {
                return new LabeledValue(false, "", "", "The file could not be uploaded (HTTP " + code + ").");
            }
            return new LabeledValue(true, url, safeName, null);
        } catch (IOException e) {
            return new LabeledValue(false, "", "", errorMessage(e));
        }
    }

    public LabeledValue uploadMedia(String name, String mimeType, byte[] bytes, Session session) {
        return uploadFile(name, mimeType, bytes, session);
    }

    private int upload(String url, String mimeType, byte[] bytes, String token, boolean supabase) throws IOException {
        BackendClient settings = settings();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", mimeType == null ? "application/octet-stream" : mimeType);
            if (supabase) {
                connection.setRequestProperty("apikey", settings.getSupabaseAnonKey());
                connection.setRequestProperty("Authorization", "Bearer " + token);
            } else {
                connection.setRequestProperty("X-Parse-Application-Id", settings.getApplicationId());
                connection.setRequestProperty("X-Parse-Client-Key", settings.getClientKey());
                connection.setRequestProperty("X-Parse-Session-Token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /** The members of a group conversation, as contact entries. */
    public ListResult getGroupDetails(Conversation2 conversation, Session session) {
        return contacts(callBackend(session, "dw_group_members", "listDWGroupMembers", params("conversation_id", conversation.id)),
                "Group details could not be loaded.");
    }

    private static ListResult jsonRows(JSONObject envelope, String failure) {
        if (envelope.has("error") || !envelope.has("result")) {
            return new ListResult(false, new ArrayList(), envelope.optString("error", failure));
        }
        ArrayList items = new ArrayList();
        JSONArray rows = rows(envelope.opt("result"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                items.add(row);
            }
        }
        return new ListResult(true, items, null);
    }

    /** The accounts of this server, for an administrator; the first page of the full list. */
    public ListResult listUsers(Session session) {
        JSONObject envelope = callRpc(session, "dw_admin_search_users",
                params("search_query", "", "status_filter", "all", "row_limit", 200, "row_offset", 0));
        JSONObject result = envelope.optJSONObject("result");
        if (result == null) {
            return new ListResult(false, new ArrayList(), envelope.optString("error", "Users could not be loaded."));
        }
        ArrayList users = new ArrayList();
        JSONArray items = rows(result);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            users.add(new Contact(item.optString("objectId"), item.optString("email"),
                    item.optString("displayName", item.optString("email")), item.optString("language", "English"),
                    item.optString("region", ""), item.optString("phone"), item.optString("avatarUrl"),
                    item.optString("avatarFileName"), item.optString("nickname"),
                    "admin".equalsIgnoreCase(item.optString("role", "user")), item.optBoolean("active", true)));
        }
        return new ListResult(true, users, null);
    }

    public ListResult loadUsers(Session session) {
        return listUsers(session);
    }

    /** Company groups whose name matches the query, as the server describes them. */
    public ListResult searchCompanyGroups(Session session, String query) {
        return jsonRows(callRpc(session, "dw_group_joins", params("action_value", "search", "query", query)),
                "Company groups could not be searched.");
    }

    /** The company groups whose name or handle matches the query, for review, as records. */
    public ListResult applyChatName(Session session, String name) {
        ListResult found = searchCompanyGroups(session, name);
        ArrayList items = new ArrayList();
        for (Object row : found.items) {
            items.add(parseCompany((JSONObject) row));
        }
        return new ListResult(found.ok, items, found.message);
    }

    /**
     * A company group as a record: name its id, label its chat, url its name, description its
     * handle, code its description, note its icon; active when verified, approved for a member, and
     * its review status the caller's join request ("pending") or none.
     */
    public static ApprovalRecord parseCompany(JSONObject company) {
        return new ApprovalRecord(company.optString("companyId"), company.optString("conversationId"),
                company.optString("name"), company.optString("handle"), company.optString("description"),
                company.optString("iconUrl"), "verified".equals(company.optString("status")), company.optBoolean("isMember"),
                0, company.optBoolean("joinRequested") ? "pending" : "none", company.optInt("memberCount"));
    }

    /** A request to join a company group: title the request id, subtitle and detail the group, owner the asker (keyed by address). */
    public static NameRecord parseJoinRequest(JSONObject row) {
        String group = row.optString("company_name", row.optString("group_title"));
        String email = row.optString("email");
        Contact asker = new Contact(email.isEmpty() ? row.optString("user_id") : email, email,
                row.optString("display_name", email), "", "", "", "", "", "", false, true);
        return new NameRecord(row.optString("id", row.optString("request_id")), group, group, row.optString("status"), asker);
    }

    /** The requests to join the signed-in owner's company groups. */
    public ListResult loadCompanyJoinRequests(Session session) {
        JSONObject envelope = callRpc(session, "dw_list_company_join_requests", new JSONObject());
        if (envelope.has("error") || !envelope.has("result")) {
            return new ListResult(false, new ArrayList(), envelope.optString("error", "Join requests could not be loaded."));
        }
        ArrayList items = new ArrayList();
        JSONArray rows = rows(envelope.opt("result"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                items.add(parseJoinRequest(row));
            }
        }
        return new ListResult(true, items, null);
    }

    // Usage log (kind 5).

    /** Diagnostics can be switched by admins: whether the signed-in account is one. */
    public boolean isAdmin() {
        Session session = new com.dw.communication.AccountStore((Context) context).loadSession();
        return session != null && session.admin;
    }

    /** The id of the signed-in account, "" when no one is signed in. */
    public String getUserId() {
        Session session = new com.dw.communication.AccountStore((Context) context).loadSession();
        return session == null || session.objectId == null ? "" : session.objectId;
    }

    /** Records only while translation diagnostics are on. */
    private void appendLog(JSONObject entry) {
        SharedPreferences log = (SharedPreferences) secondary;
        if (!log.getBoolean("enabled", false)) {
            return;
        }
        synchronized (this) {
            JSONArray entries;
            try {
                entries = new JSONArray(log.getString("entries", "[]"));
            } catch (JSONException e) {
                entries = new JSONArray();
            }
            entries.put(entry);
            JSONArray kept = new JSONArray();
            for (int i = Math.max(0, entries.length() - LOG_LIMIT); i < entries.length(); i++) {
                kept.put(entries.opt(i));
            }
            log.edit().putString("entries", kept.toString()).apply();
        }
    }

    private void log(String type, long elapsedMs, String engine, String source, String target, String status, String detail) {
        try {
            appendLog(new JSONObject()
                    .put("at", System.currentTimeMillis())
                    .put("type", type)
                    .put("ms", elapsedMs)
                    .put("engine", engine == null ? "" : engine)
                    .put("source", source == null ? "" : source)
                    .put("target", target == null ? "" : target)
                    .put("status", status == null ? "" : status)
                    .put("detail", detail == null ? "" : detail));
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    public void logTranslation(long elapsedMs, String engine, String source, String target, String status, String detail) {
        log("translation", elapsedMs, engine, source, target, status, detail);
    }

    public void logEvent(long elapsedMs, String contentType, String contentId, String variant, String status, String detail) {
        log("event", elapsedMs, contentType, contentId, variant, status, detail);
    }

    public void recordUsage(long elapsedMs, String engine, String source, String target, String status, String detail) {
        log("usage", elapsedMs, engine, source, target, status, detail);
    }

    public void logRepairState(long elapsedMs, String model, String modelId, String path, String status, String detail) {
        log("repair", elapsedMs, model, modelId, path, status, detail);
    }

    /** The usage log as text, one entry a line, oldest first. */
    public String dumpDiagnostics() {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray entries = new JSONArray(((SharedPreferences) secondary).getString("entries", "[]"));
            for (int i = 0; i < entries.length(); i++) {
                text.append(entries.get(i)).append('\n');
            }
        } catch (JSONException e) {
            return "";
        }
        return text.toString();
    }

    // Pending app update (kind 2).

    private SharedPreferences updates() {
        return (SharedPreferences) secondary;
    }

    public boolean hasStoredId() {
        return updates().getLong("download_id", -1L) != -1L;
    }

    /** The state of the stored download: bytes so far, DownloadManager status, total bytes. */
    public com.dw.communication.TimedValue getDownloadStatus() {
        DownloadManager manager = ((Context) context).getSystemService(DownloadManager.class);
        long id = updates().getLong("download_id", -1L);
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor != null && cursor.moveToFirst()) {
                long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                return new com.dw.communication.TimedValue(done, status, total);
            }
        }
        return new com.dw.communication.TimedValue(0L, DownloadManager.STATUS_FAILED, 0L);
    }

    /** Starts downloading the update's package and keeps its download id, code and version. */
    public void start(com.dw.communication.UpdateInfo info) {
        DownloadManager manager = ((Context) context).getSystemService(DownloadManager.class);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.apkUrl))
                .setTitle("Eagle " + info.versionName)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = manager.enqueue(request);
        updates().edit()
                .putLong("download_id", id)
                .putInt("code", info.versionCode)
                .putString("version", info.versionName)
                .apply();
    }

    /** Whether a stored download is still pending or running. */
    public boolean isWorking() {
        if (!hasStoredId()) {
            return false;
        }
        int status = getDownloadStatus().index;
        return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING;
    }

    public void clearPendingDownload() {
        updates().edit().remove("download_id").remove("code").remove("version").apply();
    }

    /** Also removes the download, so the next check fetches the update again. */
    public void clearPendingUpdate() {
        long id = updates().getLong("download_id", -1L);
        if (id != -1L) {
            DownloadManager manager = ((Context) context).getSystemService(DownloadManager.class);
            if (manager != null) {
                manager.remove(id);
            }
        }
        clearPendingDownload();
    }

    /** The downloaded package of the stored download; null while there is none. */
    public File findPendingPackage() {
        DownloadManager manager = ((Context) context).getSystemService(DownloadManager.class);
        long id = updates().getLong("download_id", -1L);
        if (manager == null || id == -1L) {
            return null;
        }
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String local = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            if (local == null || local.isEmpty()) {
                return null;
            }
            String path = Uri.parse(local).getPath();
            return path == null ? null : new File(path);
        }
    }

    // Account document store (kind 4).

    private static final java.util.concurrent.ConcurrentHashMap<String, Object> KEY_LOCKS = new java.util.concurrent.ConcurrentHashMap<>();

    /** The lock that readers and writers of one document share. */
    public Object getKeyLock(String documentId) {
        return KEY_LOCKS.computeIfAbsent(context + "/" + documentId, key -> new Object());
    }

    public File getChunkDirectory(String documentId) {
        return new File((File) secondary, documentId);
    }

    private File chunkFile(int index, String documentId) {
        return new File(getChunkDirectory(documentId), "chunk-" + index);
    }

    /** The document's metadata; a document never saved on this phone starts at generation 0 (DocumentRecoveryClient.nextGeneration). */
    public JSONObject readMetadata(String documentId) throws IOException {
        File file = new File(getChunkDirectory(documentId), "metadata.json");
        try {
            return new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (java.nio.file.NoSuchFileException e) {
            try {
                return new JSONObject().put("generation", 0);
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        } catch (JSONException e) {
            throw new IOException("Damaged document metadata.", e);
        }
    }

    /** Writes the metadata through a temporary file, so a failed write leaves the old one. */
    public void saveMetadata(String documentId, JSONObject metadata) throws IOException {
        File directory = getChunkDirectory(documentId);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Could not create the document folder.");
        }
        File temporary = new File(directory, "metadata.json.tmp");
        java.nio.file.Files.write(temporary.toPath(), metadata.toString().getBytes(StandardCharsets.UTF_8));
        java.nio.file.Files.move(temporary.toPath(), new File(directory, "metadata.json").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** A stored chunk; a missing one throws FileNotFoundException. */
    public byte[] readLocalChunk(int index, String documentId) throws IOException {
        File file = chunkFile(index, documentId);
        if (!file.isFile()) {
            throw new java.io.FileNotFoundException(file.getPath());
        }
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    public void writeChunk(int index, String documentId, byte[] chunk) throws IOException {
        File directory = getChunkDirectory(documentId);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Could not create the document folder.");
        }
        java.nio.file.Files.write(chunkFile(index, documentId).toPath(), chunk);
    }

    public void saveChunk(int index, String documentId, byte[] chunk) throws IOException {
        writeChunk(index, documentId, chunk);
    }

    /** This device's id and secret for document recovery, made once per account and kept. */
    public JSONObject loadDeviceIdentity() throws JSONException {
        SecureStore store = new SecureStore((Context) tertiary, "dw_document_device", "dw_document_device_v1");
        String idKey = "device_id_" + context;
        String secretKey = "device_secret_" + context;
        String id = store.getSecurePreference(idKey, "");
        String secret = store.getSecurePreference(secretKey, "");
        if (id.isEmpty() || secret.isEmpty()) {
            byte[] random = new byte[32];
            new java.security.SecureRandom().nextBytes(random);
            id = java.util.UUID.randomUUID().toString();
            secret = android.util.Base64.encodeToString(random, android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING);
            store.putSecurePreference(idKey, id, true);
            store.putSecurePreference(secretKey, secret, true);
        }
        return new JSONObject().put("deviceId", id).put("deviceSecret", secret);
    }

    // Styled attributes (kind 3).

    public static BackendClient obtainStyled(Context context, AttributeSet attrs, int[] styleable, int defStyleAttr) {
        return new BackendClient(context, context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0));
    }

    public ColorStateList getColorStateList(int index) {
        return ((TypedArray) secondary).getColorStateList(index);
    }

    public void recycleStyles() {
        ((TypedArray) secondary).recycle();
    }

    // Shared helpers.

    public static String normalizeUrl(String url) {
        String value = url == null ? "" : url.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /** Only "supabase" (any case) is Supabase; everything else is the legacy back4app backend. */
    public static String normalizeProvider(String provider) {
        return provider != null && "supabase".equalsIgnoreCase(provider.trim()) ? "supabase" : "back4app";
    }

    /** The prefix followed by the trimmed id; a null id counts as empty. */
    public static String suffixedKey(String prefix, String id) {
        return prefix + (id == null ? "" : id.trim());
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeQuery(String value) {
        return urlEncode(value);
    }

    public static String encodeComponent(String value) {
        return urlEncode(value);
    }

    public static String errorMessage(Exception e) {
        String message = e.getMessage();
        return message == null || message.trim().isEmpty()
                ? "Eagle could not complete this request. Check your connection and try again."
                : message.trim();
    }

    public static boolean isServiceUpdatingError(String message) {
        return message != null && message.contains("This DW service is updating");
    }

    public static boolean isSessionExpiredError(String message) {
        return message != null && message.contains("Your session expired");
    }

    public static boolean isAuthError(String message) {
        return isSessionExpiredError(message)
                || (message != null && message.contains("Eagle could not verify this request"));
    }

    /** Whether an RPC envelope failed because the server lacks the function. */
    public static boolean isMissingFunction(JSONObject envelope) {
        return envelope.optInt("code") == 404 || isServiceUpdatingError(envelope.optString("error"));
    }

    public static boolean containsValue(String value, JSONArray values) {
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public static JSONObject buildFormJson(String formId) {
        try {
            return new JSONObject().put("formId", formId == null ? "" : formId.trim());
        } catch (JSONException e) {
            // The key is never null.
            return new JSONObject();
        }
    }

    /** The formatting marks of a message: the JSON array of spans (ChatUtils.buildSpanJson) when the text is one, else none. */
    public static Object formattingJson(String formatting) {
        if (formatting == null || formatting.trim().isEmpty()) {
            return JSONObject.NULL;
        }
        try {
            return new JSONArray(formatting);
        } catch (JSONException e) {
            return JSONObject.NULL;
        }
    }

    /** The normalized addresses of the members (contacts or contact requests), each once. */
    public static JSONArray memberIdentifiers(ArrayList<?> members) {
        JSONArray identifiers = new JSONArray();
        for (Object member : members) {
            String address;
            if (member instanceof ContactRequest) {
                address = AccountStore.normalizeKey(((ContactRequest) member).peerId);
            } else if (member instanceof Contact) {
                address = AccountStore.normalizeKey(((Contact) member).email);
            } else {
                address = "";
            }
            if (!address.isEmpty() && !containsValue(address, identifiers)) {
                identifiers.put(address);
            }
        }
        return identifiers;
    }

    /** The participants of a conversation that a search can match, without the signed-in user. */
    public static JSONArray collectSearchTerms(Conversation2 conversation, Session session) {
        JSONArray terms = new JSONArray();
        String self = session == null ? "" : AccountStore.normalizeKey(session.email);
        for (String participant : conversation.participants) {
            String term = AccountStore.normalizeKey(participant);
            if (!term.isEmpty() && !term.equals(self) && !containsValue(term, terms)) {
                terms.put(term);
            }
        }
        String peer = AccountStore.normalizeKey(conversation.peerEmail);
        if (!peer.isEmpty() && !peer.equals(self) && !containsValue(peer, terms)) {
            terms.put(peer);
        }
        return terms;
    }

    /** The preview line of a conversation: the message text, or its media kind. */
    public static String messagePreview(ChatMessage message) {
        if (message == null) {
            return "";
        }
        if (message.deleted) {
            return "Message deleted";
        }
        if (message.viewOnce || message.locked) {
            return message.mediaType != null && message.mediaType.toLowerCase(Locale.ROOT).startsWith("image") ? "View once photo" : "View once message";
        }
        String body = message.body == null ? "" : message.body.trim();
        if (!body.isEmpty()) {
            return body;
        }
        if (message.fileName != null && !message.fileName.trim().isEmpty()) {
            return message.fileName.trim();
        }
        String media = message.mediaType == null ? "" : message.mediaType.toLowerCase(Locale.ROOT);
        if (media.startsWith("image")) return "Photo";
        if (media.startsWith("audio")) return "Voice message";
        if (media.startsWith("video")) return "Video";
        return media.isEmpty() ? "" : "Attachment";
    }

    /** A user record of the backend as a contact entry. */
    public static ContactInvite parseUser(JSONObject user) {
        String id = user.optString("id", user.optString("objectId", user.optString("user_id")));
        String email = user.optString("email");
        String name = user.optString("display_name", user.optString("displayName", user.optString("name", email)));
        String handle = user.optString("nickname", user.optString("handle"));
        ContactInvite invite = new ContactInvite(id, email, name,
                user.optString("created_at", user.optString("createdAt")),
                user.optString("updated_at", user.optString("updatedAt")),
                user.optString("status"), user.optString("direction"), user.optString("message"),
                user.optString("avatar_url", user.optString("avatarUrl")), handle);
        // A contact row's note is the peer's account id, which PrivateChatSession matches approvals by.
        invite.note = user.optString("user_id");
        return invite;
    }
}
