package com.dw.communication;

import android.content.Context;

import com.google.ai.edge.litertlm.Backend;
import com.google.ai.edge.litertlm.Conversation;
import com.google.ai.edge.litertlm.ConversationConfig;
import com.google.ai.edge.litertlm.Engine;
import com.google.ai.edge.litertlm.EngineConfig;
import com.google.ai.edge.litertlm.Message;

import util.StringFormatter;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * Runs translations on a local model. The engine is created once and reused. close() is final,
 * while release() only frees resources until the next translate.
 */
public final class PremiumTranslator implements AutoCloseable {
    public final Context appContext;
    public final ModelSettings modelManager;
    public final Object lock = new Object(); // Guards engine, conversation and closed.
    public Engine engine;
    public Conversation conversation; // Current run holder.
    public boolean closed;
    /**
     * Read outside the lock, so it is volatile.
     */
    public volatile boolean cancelled;

    /**
     * Keys are lower-case names, and lookups lower-case their input with Locale.US. Names not in
     * the map are unsupported.
     */
    public static final Map<String, String> LANGUAGE_CODES; // Supported codes.
    static {
        LinkedHashMap<String, String> mutable = new LinkedHashMap<>(); // Order map.
        mutable.put("english", "en"); // Accept English.
        mutable.put("chinese", "zh"); // Accept Chinese.
        mutable.put("hindi", "hi"); // Accept Hindi.
        mutable.put("tamil", "ta"); // Accept Tamil.
        mutable.put("telugu", "te"); // Accept Telugu.
        mutable.put("kannada", "kn"); // Accept Kannada.
        mutable.put("malayalam", "ml"); // Accept Malayalam.
        mutable.put("marathi", "mr"); // Accept Marathi.
        mutable.put("gujarati", "gu"); // Accept Gujarati.
        mutable.put("bengali", "bn"); // Accept Bengali.
        mutable.put("punjabi", "pa"); // Accept Punjabi.
        mutable.put("urdu", "ur"); // Accept Urdu.
        mutable.put("odia", "or"); // Accept Odia.
        mutable.put("assamese", "as"); // Accept Assamese.
        mutable.put("nepali", "ne"); // Accept Nepali.
        mutable.put("kashmiri", "ks"); // Accept Kashmiri.
        mutable.put("sanskrit", "sa"); // Accept Sanskrit.
        mutable.put("sindhi", "sd"); // Accept Sindhi.
        mutable.put("arabic", "ar"); // Accept Arabic.
        mutable.put("spanish", "es"); // Accept Spanish.
        mutable.put("french", "fr"); // Accept French.
        mutable.put("german", "de"); // Accept German.
        mutable.put("portuguese", "pt"); // Accept Portuguese.
        mutable.put("russian", "ru"); // Accept Russian.
        mutable.put("japanese", "ja"); // Accept Japanese.
        mutable.put("korean", "ko"); // Accept Korean.
        mutable.put("indonesian", "id"); // Accept Indonesian.
        mutable.put("vietnamese", "vi"); // Accept Vietnamese.
        mutable.put("thai", "th"); // Accept Thai.
        mutable.put("turkish", "tr"); // Accept Turkish.
        mutable.put("italian", "it"); // Accept Italian.
        mutable.put("dutch", "nl"); // Accept Dutch.
        mutable.put("polish", "pl"); // Accept Polish.
        mutable.put("ukrainian", "uk"); // Accept Ukrainian.
        mutable.put("swahili", "sw"); // Accept Swahili.
        mutable.put("persian", "fa"); // Accept Persian.
        LANGUAGE_CODES = Collections.unmodifiableMap(mutable); // Lock map.
    }

    public PremiumTranslator(Context context, ModelSettings modelManager) {
        this.appContext = context.getApplicationContext(); // Store context.
        this.modelManager = modelManager; // Store manager.
    }

    /**
     * Requires a verified, ready model, two known languages and a source different from the
     * target, compared case-insensitively. targetLanguage must not be null.
     */
    public boolean canTranslate(String sourceLanguage, String targetLanguage) { // Ready check.
        ModelSettings m = this.modelManager;
        if (!m.isInt4Installed() || !m.isPremiumSupported()) return false;
        // A null source becomes "", which has no code, so it is rejected.
        String src = sourceLanguage == null ? "" : sourceLanguage.trim().toLowerCase(Locale.US); // Read the sender.
        if (PremiumTranslator.LANGUAGE_CODES.get(src) == null) return false;
        String rcv = targetLanguage.trim(); // Read the receiver.
        Locale locale = Locale.US; // Pick one case rule.
        if (PremiumTranslator.LANGUAGE_CODES.get(rcv.toLowerCase(locale)) == null) return false;
        String src2 = sourceLanguage != null ? sourceLanguage.trim().toLowerCase(locale) : ""; // Read the sender again.
        return !src2.equals(targetLanguage.trim().toLowerCase(locale)); // Source and target must differ.
    }

    public PrefixedLogger translate(String text, String sourceLanguage, String targetLanguage) { // Run one task.
        // Reset on every call, so a cancel aimed at an earlier run does not stop this one.
        this.cancelled = false; // Re-open work.

        // Read text.
        String trimmed = text == null ? "" : text.trim(); // Read trim.
        if (trimmed.isEmpty()) throw new IllegalArgumentException("Nothing to translate."); // Block blank.
        // The limit applies to the trimmed text.
        if (trimmed.length() > 4_000) throw new IllegalArgumentException("This message is too long for the premium phone model."); // Block long.
        if (!canTranslate(sourceLanguage, targetLanguage)) throw new IllegalStateException("The premium phone model is not ready for this language pair."); // Guard.

        // Build the prompt.
        Map<String, String> map = LANGUAGE_CODES;
        String srcKey = sourceLanguage == null ? "" : sourceLanguage.trim().toLowerCase(Locale.US);
        String src = map.get(srcKey); // Map sender.
        String dstKey = targetLanguage.trim().toLowerCase(Locale.US);
        String dst = map.get(dstKey); // Map receiver.
        if (src == null || dst == null) throw new IllegalArgumentException("TranslateGemma does not support this language pair."); // Guard miss.
        String payload = trimmed.trim(); // Trim payload.
        // sourceLanguage is non-null here because canTranslate rejects null.
        String label1 = sourceLanguage.trim(); // Trim sender.
        String label2 = targetLanguage.trim(); // Trim receiver.
        // Labels keep the caller's spelling and case, and codes come from the map. For example,
        // "Hindi" becomes "Hindi (hi)".
        StringBuilder promptBuilder = StringFormatter.format("You are a professional ", label1, " (", src, ") to "); // Draft prompt.
        promptBuilder.append(label2).append(" (").append(dst)
                .append(") translator. Accurately convey the meaning and nuances of the original ").append(label1)
                .append(" text while following ").append(label2)
                .append(" grammar, vocabulary, and cultural sensitivities.\nProduce only the ").append(label2)
                .append(" translation, without explanations or commentary. Translate the following ").append(label1)
                .append(" text into "); // Add body.
        String full = UtilityHelpers.appendAll(promptBuilder, label2, ":\n\n\n", payload); // Attach payload.

        // Start translation.
        Engine engine = ensureEngine(); // Start engine.
        // Engine start-up can be slow, so cancellation is checked again before a turn begins.
        if (cancelled) throw new CancellationException("Premium translation was cancelled."); // Stop early.
        ConversationConfig config = new ConversationConfig(); // Use defaults.
        Conversation conversation = engine.createConversation(config); // Start turn.
        // Publishing under the lock lets release() cancel the running turn. If the translator was
        // closed or cancelled first, the new turn is closed instead.
        synchronized (lock) { // Hold conversation.
            if (closed || cancelled) { // Stop closed.
                closeQuietly(conversation); // Close fresh run.
                throw new CancellationException("Premium translation was cancelled."); // Throw stop.
            }
            this.conversation = conversation; // Publish.
        }

        try {
            Message message = conversation.sendMessage(Message.Companion.user(full), Collections.emptyMap()); // Send prompt.
            String text2 = message == null ? "" : message.toString(); // Read reply.
            String cleaned = cleanTranslation(text2); // Clean reply.
            if (cleaned.isEmpty()) throw new IllegalStateException("The premium model returned no translation."); // Guard empty.
            return new PrefixedLogger(cleaned, 1, false); // Return text.
        } finally { // Clean up.
            synchronized (lock) { // Release hold.
                // Cleared only if still ours, since release() may already have dropped it.
                if (this.conversation == conversation) this.conversation = null; // Clear hold.
            }
            closeQuietly(conversation); // Close turn.
        }
    }

    public Engine ensureEngine() { // Start engine.
        File modelFile; // Check file.
        // Only the check runs under the lock. The slow initialize runs outside it, so close() and
        // cancel are not blocked.
        synchronized (lock) { // Hold engine.
            if (closed) throw new IllegalStateException("The premium translator is closed."); // Stop closed.
            Engine existing = engine; // Reuse engine.
            if (existing != null) return existing; // Return engine.
            modelFile = new File(this.modelManager.int4ModelDir, "translategemma-4b-it-int4-multimodal.litertlm"); // Check path.
            if (!this.modelManager.isInt4Installed() || !modelFile.isFile()) throw new IllegalStateException("The verified premium model is not installed.");
        }
        File cacheDir = new File(this.appContext.getCacheDir(), "translategemma-litertlm"); // Model cache.
        if (!cacheDir.exists()) cacheDir.mkdirs(); // Ensure cache.
        EngineConfig config = new EngineConfig(modelFile.getAbsolutePath(), new Backend.CPU(), null, null, 2_048, null, cacheDir.getAbsolutePath()); // Build config.
        Engine created = new Engine(config); // Start engine.
        created.initialize(); // Prepare engine.
        synchronized (lock) { // Hold again.
            if (closed || cancelled) { // Stop race.
                closeQuietly(created); // Close created engine.
                throw new CancellationException("Premium translation was cancelled."); // Throw stop.
            }
            // If another thread published an engine first, that one is kept and this one is
            // closed.
            if (engine == null) engine = created; // Publish engine.
            else closeQuietly(created); // Reuse existing.
            return engine; // Return engine.
        }
    }

    @Override public void close() { // Stop resources.
        synchronized (lock) { // Hold closed.
            closed = true; // Mark closed.
            release(); // Release now.
        }
    }

    /**
     * At TRIM_MEMORY_RUNNING_LOW or higher, frees the engine without closing the translator; the
     * next translate rebuilds it.
     */
    public void onTrimMemory(int level) { if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) synchronized (lock) { release(); } } // Under pressure.

    /**
     * Callers must hold the lock.
     */
    public void release() { // Clear work.
        if (conversation != null) { // Cancel current.
            conversation.cancelProcess(); // Stop turn.
            closeQuietly(conversation); // Close turn.
            conversation = null; // Forget turn.
        }
        if (engine != null) { // Close engine.
            try { engine.close(); } catch (Exception cleanupFailure) { } // Best effort.
            engine = null; // Forget engine.
        }
    }

    public static void closeQuietly(AutoCloseable closeable) { // Quiet close.
        if (closeable == null) return; // Skip null.
        try { UtilityHelpers.closeResource(closeable); } catch (Exception cleanupFailure) { } // Ignore cleanup error.
    }

    public static String cleanTranslation(String raw) { // Clean reply.
        String text = raw == null ? "" : raw.trim(); // Default blank.
        // Markers are removed first so the anchored role pattern below can match at the start. The
        // label is stripped after the role.
        text = text.replace("<end_of_turn>", "").replace("<eos>", "").trim(); // Strip markers.
        text = text.replaceFirst("(?is)^<start_of_turn>\\s*(?:model|assistant)\\s*", "").trim(); // Strip role.
        text = text.replaceFirst("(?is)^(?:translation|translated text|target text|answer|译文|翻译)\\s*[:：]\\s*", "").trim(); // Strip label.
        // Quotes are removed only when both ends match. For example, "\"Hola\"" becomes Hola.
        if (text.length() >= 2 && ((text.startsWith("\"") && text.endsWith("\"")) || (text.startsWith("'") && text.endsWith("'")))) { // Strip quotes.
            text = text.substring(1, text.length() - 1).trim(); // Strip quotes.
        }
        text = text.replace("&lt;", "<"); // Decode less-than.
        text = text.replace("&gt;", ">"); // Decode greater-than.
        // The ampersand is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        text = text.replace("&amp;", "&"); // Decode ampersand.
        return text; // Return clean text.
    }
}
