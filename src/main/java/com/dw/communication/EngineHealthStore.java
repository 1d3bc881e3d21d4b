package com.dw.communication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Preference-backed health records of the speech and translation engines. Each engine instance
 * has one runtime key: the personal voice of a language, one local voice pack, the system
 * ("world") voice of a language, or one translation model. A runtime is marked pending while it
 * loads and quarantined after it failed; a success is stamped with the app revision it ran on.
 * Translation tiers keep, per language pair, the time of the last success and a count of failures
 * since, which numbers the repair attempts. The speech screen keeps its recent translations here.
 */
public final class EngineHealthStore {
    private static final String[] FILES = {"dw_engine_store", "dw_engine_health", "dw_voice_runtime",
            "dw_translation_health", "dw_speech_history"};

    public final SharedPreferences prefs;
    private final long appRevision;

    /** Mode 1 runtime successes, 2 voice runtime guard, 3 translation tiers, 4 speech history. */
    public EngineHealthStore(Context context, int mode) {
        this.prefs = context.getSharedPreferences(FILES[mode < 0 || mode >= FILES.length ? 0 : mode], Context.MODE_PRIVATE);
        long revision = 0L;
        try {
            revision = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception ignored) {
        }
        this.appRevision = revision;
    }

    public EngineHealthStore(SharedPreferences prefs) {
        this.prefs = prefs;
        this.appRevision = 0L;
    }

    // ---- runtime keys ----

    /** Kept with commit() so a crash while loading leaves the key behind. */
    public final synchronized void markPending(String key) {
        prefs.edit().putString("pending_runtime", key).commit();
    }

    public final synchronized void clearPendingRuntime() {
        prefs.edit().remove("pending_runtime").apply();
    }

    public final synchronized void clearPendingIfMatches(String key) {
        if (key != null && key.equals(prefs.getString("pending_runtime", null))) clearPendingRuntime();
    }

    public final synchronized void clearQuarantine(String key) {
        prefs.edit().remove("quarantined_" + sanitizeKey(key)).apply();
    }

    public final synchronized void clearRuntimeState(String key) {
        String k = sanitizeKey(key);
        prefs.edit().remove("quarantined_" + k).remove("runtime_ok_" + k).remove("revision_" + k).apply();
        clearPendingIfMatches(key);
    }

    public final synchronized void recordRuntimeSuccess(long elapsedMs, String key) {
        String k = sanitizeKey(key);
        prefs.edit().putLong("runtime_ok_" + k, Math.max(1L, elapsedMs)).putLong("revision_" + k, appRevision).apply();
    }

    /** The runtime last succeeded on this app revision. */
    public final synchronized boolean isRevisionCurrent(String key) {
        return prefs.getLong("revision_" + sanitizeKey(key), -1L) == appRevision;
    }

    public final synchronized boolean isCached(String key) {
        return prefs.getLong("runtime_ok_" + sanitizeKey(key), 0L) > 0L;
    }

    /** Drops every record whose name holds the key. */
    public final synchronized void forget(String keyPrefix) {
        String k = sanitizeKey(keyPrefix);
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : new ArrayList<>(prefs.getAll().keySet())) {
            if (name.contains(k)) editor.remove(name);
        }
        editor.apply();
    }

    public final void evict(String keyPrefix) {
        forget(keyPrefix);
    }

    /** Queues a runtime for warm-up or repair. */
    public final synchronized void enqueue(String key) {
        HashSet<String> queue = new HashSet<>(prefs.getStringSet("queue", new HashSet<>()));
        queue.add(key);
        prefs.edit().putStringSet("queue", queue).apply();
    }

    // ---- translation tiers ----

    private static String pairKey(String tier, String source, String target) {
        return CommunicatorUtils.normalizeTranslationMode(tier) + "|" + TranslationEngine.normalizeLanguageKey(source)
                + ">" + TranslationEngine.normalizeLanguageKey(target);
    }

    public final synchronized void recordSuccess(long elapsedMs, String tier, String source, String target) {
        String pair = pairKey(tier, source, target);
        prefs.edit().putLong("success_" + pair, Math.max(1L, elapsedMs)).remove("failures_" + pair)
                .remove("failed_at_" + pair).remove("error_" + pair).apply();
    }

    public final void recordHit(long elapsedMs, String tier, String source, String target) {
        recordSuccess(elapsedMs, tier, source, target);
    }

    public final void recordElapsed(long elapsedMs, String tier, String source, String target) {
        recordSuccess(elapsedMs, tier, source, target);
    }

    /** Records one more failure of the tier for the pair and returns how many there are in a row. */
    public final synchronized int nextRetryCount(String tier, String source, String target, String error) {
        String pair = pairKey(tier, source, target);
        int count = prefs.getInt("failures_" + pair, 0) + 1;
        prefs.edit().putInt("failures_" + pair, count).putLong("failed_at_" + pair, System.currentTimeMillis())
                .putString("error_" + pair, error == null ? "" : error).apply();
        return count;
    }

    public final int resolveCode(String tier, String source, String target, String error) {
        return nextRetryCount(tier, source, target, error);
    }

    public final int fallbackFor(String tier, String source, String target, String error) {
        return nextRetryCount(tier, source, target, error);
    }

    public final int createRetryKey(String tier, String source, String target, String error) {
        return nextRetryCount(tier, source, target, error);
    }

    /** A failure of the tier for the pair within the last five minutes. */
    public final synchronized boolean isCoolingDown(String tier, String source, String target) {
        String pair = pairKey(tier, source, target);
        long failedAt = prefs.getLong("failed_at_" + pair, 0L);
        return prefs.getInt("failures_" + pair, 0) > 0 && System.currentTimeMillis() - failedAt < 300_000L;
    }

    /** A repair ends the failure run; verified also stamps when the files were checked. */
    public final synchronized void markRepaired(String tier, String source, String target, boolean verified) {
        String pair = pairKey(tier, source, target);
        SharedPreferences.Editor editor = prefs.edit().remove("failures_" + pair).remove("failed_at_" + pair)
                .remove("error_" + pair);
        if (verified) editor.putLong("verified_" + pair, System.currentTimeMillis());
        editor.apply();
    }

    public final void clearFailure(String tier, String source, String target, boolean verified) {
        markRepaired(tier, source, target, verified);
    }

    public final synchronized void clearModelEntries(String tier) {
        String marker = "_" + CommunicatorUtils.normalizeTranslationMode(tier) + "|";
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : new ArrayList<>(prefs.getAll().keySet())) {
            if (name.contains(marker)) editor.remove(name);
        }
        editor.apply();
    }

    public final synchronized void setTier(String tier) {
        prefs.edit().putString("tier", tier).apply();
    }

    public final synchronized void rememberMode(String mode) {
        prefs.edit().putString("preferred_mode", mode).apply();
    }

    // ---- speech history ----

    /** Newest first, at most 50 entries. */
    public final synchronized void addEntry(String source, String target, String original, String translated) {
        JSONArray entries = entries();
        JSONArray next = new JSONArray();
        try {
            next.put(new JSONObject().put("source", source).put("target", target).put("original", original)
                    .put("translated", translated).put("at", System.currentTimeMillis()));
        } catch (Exception ignored) {
        }
        for (int i = 0; i < entries.length() && next.length() < 50; i++) next.put(entries.opt(i));
        prefs.edit().putString("entries_v1", next.toString()).apply();
    }

    /** The saved entries, newest first; an unreadable list counts as empty. */
    public final synchronized JSONArray entries() {
        try {
            return new JSONArray(prefs.getString("entries_v1", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static String personalKey(String languageName) {
        return "personal:" + normalize(languageName);
    }

    public static String voiceKey(ModelPack entry) {
        return "voice:" + (entry == null ? "" : normalize(entry.id));
    }

    public static String worldKey(String languageName) {
        return "world:" + normalize(languageName);
    }

    public static String translationKey(ModelSpec model) {
        return "translation:" + (model == null ? "" : normalize(model.id));
    }

    /** Anything but letters, digits, '.', '_' and '-' becomes '_' so the key fits a preference name. */
    public static String sanitizeKey(String key) {
        return key == null ? "" : key.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Keyword groups are checked in order: memory, network, compatibility, quality, generation,
     * runtime. Anything else, blank included, is "unknown".
     */
    public static String classifyFailure(String detail) {
        String text = detail == null ? "" : detail.toLowerCase(Locale.US);
        if (text.contains("outofmemory") || text.contains("out of memory") || text.contains("memory")) return "memory";
        if (text.contains("network") || text.contains("download") || text.contains("timed out")
                || text.contains("timeout") || text.contains("connect")) return "network";
        if (text.contains("unsupported") || text.contains("not supported") || text.contains("abi")
                || text.contains("incompatible")) return "compatibility";
        if (text.contains("quality") || text.contains("mismatch") || text.contains("untranslated")) return "quality";
        if (text.contains("empty") || text.contains("generat")) return "generation";
        if (text.contains("runtime") || text.contains("engine") || text.contains("native") || text.contains("crash")
                || text.contains("not initialized") || text.contains("closed")) return "runtime";
        return "unknown";
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }
}
