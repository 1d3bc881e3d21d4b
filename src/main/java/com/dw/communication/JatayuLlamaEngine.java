/*
 * Wraps a native inference library behind a Java object that owns one native model handle.
 * available() loads the library once per process and caches the outcome under a lock. open()
 * replaces any current handle with a new one, and complete() runs a generation on it. complete()
 * packs the text, first-token time, token count and truncation flag into a result object, and
 * close() frees the handle. Calls on an unopened engine, or with the library missing, return false
 * or a result carrying an error message.
 */
package com.dw.communication;

// JNI wrapper for on-device Jatayu inference. Loads libjatayu_llama.so.
// If the native library is absent every method fails soft, so callers
// always have a safe answer to show.
final class JatayuLlamaEngine implements AutoCloseable {

    private static final Object LOCK = new Object();
    /**
     * Tri-state cache: null until the first available() call, then true or false for the rest of
     * the process, so a failed load is never retried.
     */
    private static Boolean loaded;

    /**
     * Native handle from nativeOpen; 0 means no model is open, and both complete() and close()
     * check for that.
     */
    private long handle;

    public JatayuLlamaEngine() {}

    public static boolean available() {
        // Locking on LOCK means concurrent first callers attempt System.loadLibrary only once and
        // all see the same cached result.
        synchronized (LOCK) {
            if (loaded == null) {
                try {
                    System.loadLibrary("jatayu_llama");
                    loaded = true;
                } catch (UnsatisfiedLinkError | SecurityException e) {
                    loaded = false;
                }
            }
            return loaded;
        }
    }

    private static native long nativeOpen(String modelPath, int threads, int contextSize);
    private static native String nativeComplete(
            long handle, String prompt, String system, int maxTokens, boolean compact);
    private static native long nativeFirstTokenMs(long handle);
    private static native double nativeTokensPerSecond(long handle);
    private static native int nativeTokenCount(long handle);
    private static native boolean nativeWasTruncated(long handle);
    private static native void nativeClose(long handle);

    /** Whether a model is loaded and ready to answer. */
    public boolean open(String modelPath, int threads, int contextSize) {
        if (!available() || modelPath == null || modelPath.isEmpty()) {
            return false;
        }
        // Closing first frees any model opened earlier, so calling open again does not leave the
        // previous native handle allocated.
        close();
        handle = nativeOpen(modelPath, threads, contextSize);
        // A 0 handle from the native side means the open failed, and the engine then stays in the
        // unopened state.
        return handle != 0L;
    }

    public ChatEntry2 complete(String prompt, String system, int maxTokens) {
        return complete(prompt, system, maxTokens, true);
    }

    /** Runs one generation. Never throws; errors come back in the result. */
    public ChatEntry2 complete(
            String prompt, String system, int maxTokens, boolean compact) {
        if (handle == 0L) {
            return new ChatEntry2(
                    "",
                    null,
                    "The on-device model is not loaded.",
                    false);
        }
        // Null prompt or system text is replaced by an empty string before it crosses JNI.
        String safePrompt = prompt == null ? "" : prompt;
        String safeSystem = system == null ? "" : system;
        try {
            String text = nativeComplete(
                    handle, safePrompt, safeSystem, maxTokens, compact);
            // The stats are read only after nativeComplete returns, so they describe the
            // generation that just finished on this handle.
            long firstTokenMs = nativeFirstTokenMs(handle);
            nativeTokensPerSecond(handle);
            int tokens = nativeTokenCount(handle);
            ByteCount timing = new ByteCount(firstTokenMs, tokens);
            boolean truncated = nativeWasTruncated(handle);
            // Whitespace-only output counts as empty, but timing and the truncation flag are still
            // returned so the caller can see what the run cost.
            if (text == null || text.trim().isEmpty()) {
                return new ChatEntry2(
                        "", timing,
                        "The on-device model returned an empty reply.",
                        truncated);
            }
            return new ChatEntry2(
                    text.trim(),
                    timing,
                    "",
                    truncated);
        } catch (UnsatisfiedLinkError e) {
            // Reached when the native methods are not linked even though a handle is set; the
            // reply is empty and carries no timing.
            return new ChatEntry2(
                    "",
                    null,
                    "The on-device library is not in this build.",
                    false);
        }
    }

    public static String visibleReply(String content) {
        // Returns only the text part of what stripThinkTags produces, with false passed as its
        // flag.
        return ThinkTagStripper.stripThinkTags(content, false).text;
    }

    /** Describes this device's ABI, memory and whether the engine can load. */
    public static FormattedRun device(String abi, int totalRamMb, int availableRamMb) {
        return new FormattedRun(
                totalRamMb, availableRamMb, abi, available());
    }

    @Override
    public void close() {
        // Checking available() keeps nativeClose from being called when the library never loaded,
        // and clearing the handle makes a second close a no-op.
        if (handle != 0L && available()) {
            nativeClose(handle);
            handle = 0L;
        }
    }
}
