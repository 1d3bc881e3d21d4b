/*
 * Serves one job chosen by mode: posting company-people actions to a team API with a bearer token
 * (mode 0), or running on-device ONNX translation with Indic, Korean–English or Chinese models.
 * The translation paths share one flow. They reset the cancel flag, check the models on disk
 * through ModelManager, then load or reuse a cached translator and run it while it is recorded in
 * activeTranslator. When an NNAPI-backed session fails, they rebuild it without NNAPI and retry
 * once. The cache field holds different state per mode: a token string, a single Korean
 * translator, or an access-ordered map of loaded translators. close() either cancels the request
 * in flight or closes the loaded translators.
 */
package com.dw.communication;

import ai.onnxruntime.OrtException;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class CompanyPeopleBridge implements AutoCloseable {
    public final Object provider;
    // 0: company people requests, 1: Indic models, 2: Korean and English model, others: Chinese models
    public final int mode;
    /**
     * Holds the translator or HTTP connection currently in use. close() in mode 0 disconnects it
     * from another thread, so the field is volatile to make the write visible there.
     */
    public volatile Object activeTranslator;
    /**
     * Per-mode state: the bearer token in mode 0, the one loaded Korean–English translator or null
     * in mode 2, and otherwise a map from model id to loaded translator.
     */
    public Object cache;
    /**
     * Only close() in mode 0 sets this to true, and the request checks it between steps. Each
     * translate call resets it to false and passes it to the translator.
     */
    public final AtomicBoolean cancelled;

    public CompanyPeopleBridge(ModelManager api, int mode) {
        this.mode = mode;
        switch (mode) {
            // Mode 2 leaves cache null until loadKoEnTranslator fills it.
            case 2:
                this.cancelled = new AtomicBoolean(false);
                this.provider = api;
                return;
            case 3:
                // The map is built in access order (third argument true), so its iterator starts
                // at the least recently used entry, which the load methods evict first.
                this.cache = new LinkedHashMap<>(2, 0.75f, true);
                this.cancelled = new AtomicBoolean(false);
                this.provider = api;
                return;
            default:
                this.cache = new LinkedHashMap<>(4, 0.75f, true);
                this.cancelled = new AtomicBoolean(false);
                this.provider = api;
                return;
        }
    }

    /**
     * Keeps only the Indic models present on disk, then lets installedRouteModels pick the ones for this
     * pair. The list is empty when the route cannot be served.
     */
    public List availableIndicModels(String sourceLanguage, String targetLanguage) {
        HashSet<String> installedIds = new HashSet<String>();
        ModelManager api = (ModelManager) provider;
        for (ModelSpec spec : (List<ModelSpec>) ModelManager.INDIC_MODELS) {
            if (api.isInstalled(spec)) {
                installedIds.add(spec.id);
            }
        }
        return ModelManager.installedRouteModels(sourceLanguage, targetLanguage, installedIds);
    }

    /**
     * Reports true only when the route's models are both on disk and already loaded in memory, so
     * false can also mean a preload is still needed.
     */
    public boolean isInstalled(String sourceLanguage, String targetLanguage) {
        switch (mode) {
            case 1:
                List models = availableIndicModels(sourceLanguage, targetLanguage);
                if (models.isEmpty()) return false;
                synchronized (cache) {
                    for (ModelSpec spec : (List<ModelSpec>) models) {
                        if (!(((LinkedHashMap) cache).containsKey(spec.id))) return false;
                    }
                }
                return true;
            case 2:
                if (!isKoEnInstalled(sourceLanguage, targetLanguage)) return false;
                synchronized (this) {
                    return (OnnxKoreanTranslator) cache != null;
                }
            default:
                ModelSpec spec = resolvePair(sourceLanguage, targetLanguage);
                if ((spec == null) || (!((ModelManager) provider).isInstalled(spec))) return false;
                synchronized (cache) {
                    return ((LinkedHashMap) cache).containsKey(spec.id);
                }
        }
    }

    /**
     * Returns the cached translator for spec or loads a new one. All of this runs under the cache
     * lock, so two threads cannot load or evict entries at the same time.
     */
    public IndicTranslator loadIndicTranslator(ModelSpec spec, boolean disableNnapi) throws OrtException, IOException, JSONException {
        IndicTranslator result;
        synchronized ((LinkedHashMap) cache) {
            result = (IndicTranslator) ((LinkedHashMap) cache).get(spec.id);
            // A request to avoid NNAPI discards a cached NNAPI session, so the caller really gets
            // a session built without it.
            if ((result != null) && disableNnapi && result.nnapiEnabled) {
                ((LinkedHashMap) cache).remove(spec.id);
                result.close();
                result = null;
            }
            if (result == null) {
                // At most two Indic translators stay loaded, enough for both legs of an English
                // pivot. Example: with A and B cached, A least recently used, and C requested, A
                // is closed and removed, leaving one entry before C is added.
                while (((LinkedHashMap) cache).size() >= 2) {
                    Map.Entry oldest = (Map.Entry) ((LinkedHashMap) cache).entrySet().iterator().next();
                    ((LinkedHashMap) cache).remove(oldest.getKey());
                    ((IndicTranslator) oldest.getValue()).close();
                }
                // The second argument turns NNAPI on unless the caller asked to avoid it.
                result = new IndicTranslator((((ModelManager) provider)).modelDir(spec), !disableNnapi);
                ((LinkedHashMap) cache).put(spec.id, result);
            }
        }
        return result;
    }

    public ChineseTranslator loadChineseTranslator(ModelSpec spec, boolean disableNnapi) throws OrtException, IOException, JSONException {
        ChineseTranslator result;
        synchronized ((LinkedHashMap) cache) {
            result = (ChineseTranslator) ((LinkedHashMap) cache).get(spec.id);
            if ((result != null) && disableNnapi && result.nnapiEnabled) {
                ((LinkedHashMap) cache).remove(spec.id);
                result.close();
                result = null;
            }
            if (result == null) {
                // Only one Chinese translator is kept, so any loaded one is closed before another
                // is created, even one for the opposite direction.
                while (((LinkedHashMap) cache).size() >= 1) {
                    Map.Entry oldest = (Map.Entry) ((LinkedHashMap) cache).entrySet().iterator().next();
                    ((LinkedHashMap) cache).remove(oldest.getKey());
                    ((ChineseTranslator) oldest.getValue()).close();
                }
                result = new ChineseTranslator(((ModelManager) provider).modelDir(spec), !disableNnapi);
                ((LinkedHashMap) cache).put(spec.id, result);
            }
        }
        return result;
    }

    public boolean hasBothKoEnModels(String sourceLanguage, String targetLanguage) {
        ModelManager api = (ModelManager) provider;
        // True only for route code 13, and only when both the Indic-to-English and
        // English-to-Indic models are installed.
        return ModelManager.routeCode(sourceLanguage, targetLanguage) == 13 && api.isInstalled(ModelManager.INDIC_TO_ENGLISH) && api.isInstalled(ModelManager.ENGLISH_TO_INDIC);
    }

    /**
     * Synchronized on this because the single Korean–English translator lives directly in cache
     * rather than in a map with its own lock.
     */
    public synchronized OnnxKoreanTranslator loadKoEnTranslator(boolean disableNnapi) throws OrtException, IOException, JSONException {
        if ((OnnxKoreanTranslator) cache != null && disableNnapi && ((OnnxKoreanTranslator) cache).usesNnapi) {
            ((OnnxKoreanTranslator) cache).close();
            cache = null;
        }
        if ((OnnxKoreanTranslator) cache == null) {
            cache = new OnnxKoreanTranslator(((ModelManager) provider).modelDir(ModelManager.KOREAN_ENGLISH), !disableNnapi);
        }
        return (OnnxKoreanTranslator) cache;
    }

    public boolean isKoEnInstalled(String sourceLanguage, String targetLanguage) {
        int code = ModelManager.routeCode(sourceLanguage, targetLanguage);
        // Only route codes 3 and 4 are served by the Korean–English model.
        return (((code == 3) || (code == 4)) && ((ModelManager) provider).isInstalled(ModelManager.KOREAN_ENGLISH));
    }

    /**
     * Returns the translated text with the model id, or "english_pivot" when two models were
     * chained.
     */
    public ConnectionSpecBuilder translateIndic(String text, String sourceLanguage, String targetLanguage) throws OrtException, IOException, JSONException {
        cancelled.set(false);
        List models = availableIndicModels(sourceLanguage, targetLanguage);
        String sourceCode = ModelManager.indicLanguageCode(sourceLanguage);
        String targetCode = ModelManager.indicLanguageCode(targetLanguage);
        // Both language codes must resolve, and a null code fails the same way as a missing model.
        if (models.isEmpty() || sourceCode == null || targetCode == null) {
            throw new IllegalStateException("The matching IndicTrans model is not installed.");
        }
        if (models.size() == 1) {
            TextFlags response = translateIndicModel((ModelSpec) models.get(0), text, sourceCode, targetCode);
            return new ConnectionSpecBuilder(response.text, ((ModelSpec) models.get(0)).id, response.enabled, response.secure);
        }
        // two models: translate through English
        TextFlags indicToEnglish = translateIndicModel((ModelSpec) models.get(0), text, sourceCode, ModelManager.indicLanguageCode("English"));
        TextFlags englishToIndic = translateIndicModel((ModelSpec) models.get(1), indicToEnglish.text, ModelManager.indicLanguageCode("English"), targetCode);
        // The NNAPI flag holds only if both legs used NNAPI, and the fallback flag is set if
        // either leg had to retry.
        return new ConnectionSpecBuilder(englishToIndic.text, "english_pivot", indicToEnglish.enabled && englishToIndic.enabled, indicToEnglish.secure || englishToIndic.secure);
    }

    /**
     * The first flag tells whether NNAPI was in use and the second whether the retry path ran; a
     * retried result always reports false and true.
     */
    public TextFlags translateIndicModel(ModelSpec spec, String text, String sourceCode, String targetCode) throws OrtException, IOException, JSONException {
        IndicTranslator translator = loadIndicTranslator(spec, false);
        try {
            return new TextFlags(runIndicTranslation(translator, text, sourceCode, targetCode), translator.nnapiEnabled, false);
        } catch (Exception failure) {
            // rebuild the translator once and retry when the first session fails
            if (!translator.nnapiEnabled || cancelled.get()) throw failure;
            // Reached only when the failed session used NNAPI and no cancel was set; otherwise the
            // failure is rethrown, since rebuilding a non-NNAPI session would change nothing. The
            // identity check keeps this from closing a translator another thread has put in the
            // slot since the failure.
            synchronized (cache) {
                IndicTranslator cached = (IndicTranslator) ((LinkedHashMap) cache).get(spec.id);
                if (cached == translator) {
                    ((LinkedHashMap) cache).remove(spec.id);
                    cached.close();
                }
            }
            // A failure of the retry propagates to the caller, and there is no third attempt.
            translator = loadIndicTranslator(spec, true);
            return new TextFlags(runIndicTranslation(translator, text, sourceCode, targetCode), false, true);
        }
    }

    public String runIndicTranslation(IndicTranslator translator, String text, String sourceCode, String targetCode) {
        // The finally block clears the field only if no later run has replaced it, so a concurrent
        // run keeps its own reference.
        activeTranslator = translator;
        try {
            // A cancel that landed before the run started is honoured without calling the model.
            if (cancelled.get()) throw new IllegalStateException("Translation was cancelled.");
            return translator.translate(text, sourceCode, targetCode, cancelled);
        } finally {
            if (activeTranslator == translator) activeTranslator = null;
        }
    }

    /**
     * Follows the same load, run and single retry pattern as the Indic path, using the one
     * Korean–English translator held in cache.
     */
    public TextFlags translateKoEn(String text, String sourceLanguage, String targetLanguage) throws OrtException, IOException, JSONException {
        cancelled.set(false);
        if (!isKoEnInstalled(sourceLanguage, targetLanguage)) throw new IllegalStateException("The Korean and English model is not installed.");
        OnnxKoreanTranslator translator = loadKoEnTranslator(false);
        try {
            // languageCode turns the language names into the two codes the translator accepts.
            return new TextFlags(runKoEnTranslation(translator, text, languageCode(sourceLanguage), languageCode(targetLanguage)), translator.usesNnapi, false);
        } catch (Exception failure) {
            // No rebuild for a non-NNAPI session or a cancelled run; the original failure goes to
            // the caller.
            if (!translator.usesNnapi || cancelled.get()) throw failure;
            synchronized (this) {
                // Only the failed instance is closed, so a translator already swapped in by
                // another call is kept.
                if ((OnnxKoreanTranslator) cache == translator) {
                    ((OnnxKoreanTranslator) cache).close();
                    cache = null;
                }
            }
            translator = loadKoEnTranslator(true);
            return new TextFlags(runKoEnTranslation(translator, text, languageCode(sourceLanguage), languageCode(targetLanguage)), false, true);
        }
    }

    public String runKoEnTranslation(OnnxKoreanTranslator translator, String text, String sourceCode, String targetCode) throws OrtException {
        activeTranslator = translator;
        try {
            if (cancelled.get()) throw new IllegalStateException("Translation was cancelled.");
            return translator.translate(text, sourceCode, targetCode, cancelled);
        } finally {
            if (activeTranslator == translator) activeTranslator = null;
        }
    }

    public TextFlags translateChinese(String text, String sourceLanguage, String targetLanguage) throws OrtException, IOException, JSONException {
        cancelled.set(false);
        ModelSpec spec = resolvePair(sourceLanguage, targetLanguage);
        if ((spec == null) || (!((ModelManager) provider).isInstalled(spec))) {
            throw new IllegalStateException("The matching Chinese translation model is not installed.");
        }
        ChineseTranslator translator = loadChineseTranslator(spec, false);
        try {
            // The direction is chosen by identity against ENGLISH_TO_CHINESE, which works because
            // resolvePair returns those exact constants.
            return new TextFlags(runChineseTranslation(translator, text, spec == ModelManager.ENGLISH_TO_CHINESE), translator.nnapiEnabled, false);
        } catch (Exception failure) {
            if (!translator.nnapiEnabled || cancelled.get()) throw failure;
            synchronized (cache) {
                ChineseTranslator cached = (ChineseTranslator) ((LinkedHashMap) cache).get(spec.id);
                if (cached == translator) {
                    ((LinkedHashMap) cache).remove(spec.id);
                    cached.close();
                }
            }
            translator = loadChineseTranslator(spec, true);
            return new TextFlags(runChineseTranslation(translator, text, spec == ModelManager.ENGLISH_TO_CHINESE), false, true);
        }
    }

    public String runChineseTranslation(ChineseTranslator translator, String text, boolean englishToChinese) throws OrtException {
        activeTranslator = translator;
        try {
            if (cancelled.get()) throw new IllegalStateException("Translation was cancelled.");
            return translator.translate(text, englishToChinese, cancelled);
        } finally {
            if (activeTranslator == translator) activeTranslator = null;
        }
    }

    /**
     * Loads the route's translators ahead of use with NNAPI allowed, and throws
     * IllegalStateException when the matching models are not on disk.
     */
    public void preloadModels(String sourceLanguage, String targetLanguage) throws OrtException, IOException, JSONException {
        switch (mode) {
            case 1:
                List models = availableIndicModels(sourceLanguage, targetLanguage);
                if (models.isEmpty()) throw new IllegalStateException("The matching Indic translation model is not installed.");
                for (ModelSpec model : (List<ModelSpec>) models) {
                    loadIndicTranslator(model, false);
                }
                break;
            case 2:
                if (!(isKoEnInstalled(sourceLanguage, targetLanguage))) throw new IllegalStateException("The Korean and English model is not installed.");
                loadKoEnTranslator(false);
                break;
            default:
                ModelSpec spec = resolvePair(sourceLanguage, targetLanguage);
                if ((spec == null) || (!((ModelManager) provider).isInstalled(spec))) {
                    throw new IllegalStateException("The matching Chinese translation model is not installed.");
                }
                loadChineseTranslator(spec, false);
                break;
        }
    }

    public synchronized void unloadKoEnTranslator() {
        if ((OnnxKoreanTranslator) cache == null) return;
        ((OnnxKoreanTranslator) cache).close();
        cache = null;
    }

    /**
     * Closes each loaded translator and empties the map under its lock. Mode 1 entries are Indic
     * translators, and the other map-based modes hold Chinese ones.
     */
    public void releaseTranslators() {
        switch (mode) {
            case 1:
                synchronized (cache) {
                    for (IndicTranslator translator : (Collection<IndicTranslator>) ((LinkedHashMap) cache).values()) {
                        translator.close();
                    }
                    ((LinkedHashMap) cache).clear();
                }
                break;
            default:
                synchronized (cache) {
                    for (ChineseTranslator translator : (Collection<ChineseTranslator>) ((LinkedHashMap) cache).values()) {
                        translator.close();
                    }
                    ((LinkedHashMap) cache).clear();
                }
        }
    }

    public static String languageCode(String language) {
        // Any name other than Korean, ignoring case and outer spaces, maps to "en", and null
        // counts as empty. Example: " korean " gives "ko", while "English" or null gives "en".
        return "Korean".equalsIgnoreCase(language == null ? "" : language.trim()) ? "ko" : "en";
    }

    /**
     * Route code 1 maps to English-to-Chinese and 2 to Chinese-to-English. Any other route gives
     * null, which callers treat as a model that is not installed.
     */
    public static ModelSpec resolvePair(String sourceLanguage, String targetLanguage) {
        int code = ModelManager.routeCode(sourceLanguage, targetLanguage);
        if (code == 1) return ModelManager.ENGLISH_TO_CHINESE;
        if (code == 2) return ModelManager.CHINESE_TO_ENGLISH;
        return null;
    }

    public static String readFileText(File file) throws IOException {
        // Rejects a missing, empty or over-16,384-byte file before reading, which also keeps the
        // int cast of the length below in range.
        if ((!file.isFile()) || (file.length() <= 0L) || (file.length() > 16_384L)) {
            throw new IllegalStateException("The model configuration is unavailable.");
        }
        try (
            FileInputStream input = new FileInputStream(file);
            ByteArrayOutputStream result = new ByteArrayOutputStream((int) file.length())
        ) {
            byte[] buffer = new byte[4096];
            // Reads at most 4096 bytes per call until end of stream, then decodes the whole buffer
            // as UTF-8 at once, so multi-byte characters split across reads stay whole.
            for (int read; (read = input.read(buffer)) != -1;) {
                result.write(buffer, 0, read);
            }
            return result.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Mode 0 constructor: the token must pass isPrintableAscii and is kept in cache for the
     * Authorization header.
     */
    public CompanyPeopleBridge(String token) {
        this.mode = 0;
        this.provider = new ConnectionPool(5);
        this.cancelled = new AtomicBoolean();
        if (!com.dw.communication.StreamUtils.isPrintableAscii(token)) throw new IllegalArgumentException("Sign in to a compatible company service.");
        this.cache = token;
    }

    /**
     * Returns either {"ok": true, "value": ...} or a failure object. It throws
     * IllegalStateException when the cancel flag is set or the session is invalid at any of its
     * checks.
     */
    public JSONObject sendCompanyPeopleRequest(String action, JSONObject payload, CompanyPeopleActivity session) throws IOException, JSONException {
        // An invalid action or payload yields a 400 failure object without touching the network.
        if (!com.dw.communication.StreamUtils.isValidPayload(action, payload)) return failureJson(400, "Invalid company people request.");
        // The session is checked again before writing, after the status arrives and after parsing,
        // so a session change mid-request discards the result instead of returning it.
        if(cancelled.get() || !session.isSessionValid()) throw new IllegalStateException("Session changed.");
        URL url = new URL(ChatUtils.teamApiOrigin + "/team-api/v1/company-people");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Stored so close() can disconnect it from another thread.
        activeTranslator = connection;
        try {
            // Redirects are not followed, so a 3xx response lands in the error branch below.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(12_000);
            connection.setReadTimeout(30_000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + ((String) cache));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // The body wraps the action and payload. Its length comes from the UTF-8 bytes, which
            // fixed-length streaming requires to match what is written.
            byte[] body = new JSONObject().put("action_value", action).put("payload", payload).toString().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setDoOutput(true);
            if(cancelled.get() || !session.isSessionValid()) throw new IllegalStateException("Session changed.");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }
            int status = connection.getResponseCode();
            if(cancelled.get() || !session.isSessionValid()) throw new IllegalStateException("Session changed.");
            // Any status outside 200–299 becomes a failure object built from the error stream.
            if (status < 200 || status >= 300) return readErrorResponse(connection.getErrorStream(), status);
            // The success body is read through readLimited with a 4,194,304-byte (4 MiB) limit
            // before JSON parsing.
            JSONObject value = new JSONObject(new String(com.dw.communication.StreamUtils.readLimited(connection.getInputStream(), 4_194_304), 
            StandardCharsets.UTF_8));
            if(cancelled.get() || !session.isSessionValid()) throw new IllegalStateException("Session changed.");
            return new JSONObject().put("ok", true).put("value", value);
        } finally {
            // Disconnecting in finally releases the connection on every path, and clearing
            // activeTranslator stops close() from touching a finished connection.
            connection.disconnect();
            activeTranslator = null;
        }
    }

    public static JSONObject readErrorResponse(InputStream stream, int status) {
        // Example: status 503 gives "Company people service is unavailable.", while 500 falls
        // through to the generic text.
        String message = status == 401 ? "Sign in again to continue." :
                status == 403 ? "Company administrator access required." :
                        status == 404 || status == 501 || status == 503 ? "Company people service is unavailable." :
                                "The company service could not complete the request.";
        if (stream != null) {
            try {
                JSONObject body = new JSONObject(new String(com.dw.communication.StreamUtils.readLimited(stream, 16_384), 
                StandardCharsets.UTF_8));
                // Only a 403 whose body carries the verification text in "message" or "error"
                // switches to that text. An unreadable or malformed body is ignored and keeps the
                // default.
                if (status == 403) {
                    message = "Company verification is required before sending bulk invitations.".equals(body
                            .opt("message")) || "Company verification is required before sending bulk invitations.".equals(body.opt
                            ("error")) ? "Company verification is required before sending bulk invitations." : message;
                }
            } catch (Exception ignore) {
            }
        }
        return failureJson(status, message);
    }

    /**
     * Builds {"ok": false, "status": ..., "error": ...}, the shape callers get for every failure,
     * and rethrows a JSONException unchecked.
     */
    public static JSONObject failureJson(int status, String error) {
        try {
            return new JSONObject().put("ok", false)
                    .put("status", status).put("error", error);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void close() {
        // Mode 0 sets the cancel flag before disconnecting, so the request thread's next check
        // throws instead of continuing.
        switch (mode) {
            case 0:
                cancelled.set(true);
                HttpURLConnection connection = (HttpURLConnection) activeTranslator;
                if (connection != null) connection.disconnect();
                break;
            case 1:
                releaseTranslators();
                break;
            case 2:
                unloadKoEnTranslator();
                break;
            default:
                releaseTranslators();
        }
    }
}
