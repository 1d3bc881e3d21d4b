/*
 * Translates text on the device with an encoder and a merged decoder run through ONNX Runtime. The
 * constructor builds a BPE tokenizer from tokenizer.json, reads token ids and decoder sizes from
 * config.json, and opens both sessions, with NNAPI where it is asked for and available, otherwise
 * on the CPU. translate encodes the text, runs the encoder once, then decodes greedily one token
 * per step, feeding each step's key/value caches into the next. The generated ids are turned back
 * into text and passed to TranslationQualityChecker. Both methods are synchronized, so close waits
 * for any running translation.
 */
package com.dw.communication;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OnnxValue;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.os.Build;

import app.bridge.DialogHelper;
import app.workflow.WorkflowClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two native sessions, so callers must close it; close releases the sessions but not the
 * shared environment.
 */
public final class OnnxKoreanTranslator implements AutoCloseable {
    public final OrtEnvironment environment;

    public final OrtSession encoderSession;
    public final OrtSession decoderSession;
    public final WorkflowClient tokenizer;
    /**
     * Records whether the sessions were actually built with NNAPI, which can be false even when it
     * was requested.
     */
    public final boolean usesNnapi;
    public final int decoderStartTokenId;
    public final int eosTokenId;
    public final int padTokenId;
    public final int decoderLayers;
    public final int attentionHeads;
    /**
     * Size of one attention head, used as the last axis of the empty cache tensor fed to the
     * decoder at its first step.
     */
    public final int headDim;
    /**
     * Set to the run options of the translation in progress and reset to null when it ends;
     * volatile so other threads see the current value.
     */
    public volatile OrtSession.RunOptions activeRunOptions;

    public OnnxKoreanTranslator(File modelDirectory, boolean useNnapi) throws OrtException, IOException, JSONException {
        environment = OrtEnvironment.getEnvironment("DW-Korean-M2M100");

        File tokenizerFile = new File(modelDirectory, "tokenizer.json");
        // Rejects a tokenizer file that is missing, empty or larger than 16 MiB before any of it
        // is read.
        if (!tokenizerFile.isFile()
                || tokenizerFile.length() <= 0L
                || tokenizerFile.length() > 16L * 1024L * 1024L) {
            throw new IllegalStateException("The multilingual tokenizer file is unavailable.");
        }
        JSONObject tokenizerJson = new JSONObject(readUtf8(tokenizerFile, 65536));
        JSONObject model = tokenizerJson.getJSONObject("model");
        // Only a BPE model is accepted, compared case-insensitively, because the merge table below
        // assumes BPE.
        if (!"BPE".equalsIgnoreCase(model.optString("type"))) {
            throw new IllegalStateException("The multilingual tokenizer format is unsupported.");
        }
        JSONObject vocabularyJson = model.getJSONObject("vocab");
        Map<String, Integer> vocabulary = new HashMap<>(
                Math.max(64, vocabularyJson.length() * 2)
        );
        int highestTokenId = 0;
        Iterator<String> vocabularyKeys = vocabularyJson.keys();
        while (vocabularyKeys.hasNext()) {
            String token = vocabularyKeys.next();
            // optInt falls back to -1 when the value is absent or not numeric, so such entries and
            // negative ids are left out.
            int id = vocabularyJson.optInt(token, -1);
            if (id < 0) continue;
            vocabulary.put(token, id);
            highestTokenId = Math.max(highestTokenId, id);
        }
        // Indexed by id and sized by the highest id, so ids with no token stay null; if two tokens
        // share an id, whichever the map iterates last wins.
        String[] idToToken = new String[highestTokenId + 1];
        for (Map.Entry<String, Integer> tokenId : vocabulary.entrySet()) {
            idToToken[tokenId.getValue()] = tokenId.getKey();
        }
        // BPE needs a fallback for pieces missing from the vocabulary, so a tokenizer without
        // <unk> is refused.
        Integer unknownTokenId = vocabulary.get("<unk>");
        if (unknownTokenId == null) {
            throw new IllegalStateException("The multilingual tokenizer has no unknown token.");
        }

        JSONArray mergesJson = model.getJSONArray("merges");
        Map<String, Integer> tokenMergeRanks = new HashMap<>(Math.max(64, mergesJson.length() * 2));
        // A merge's rank is its position in the array, so earlier merges get lower ranks.
        for (int mergeRank = 0; mergeRank < mergesJson.length(); ++mergeRank) {
            String merge = mergesJson.optString(mergeRank, "");
            int separator = merge.indexOf(' ');
            // The first space must have text on both sides: "a b" has separator 1 of length 3 and
            // is kept, while " ab" or "ab " is skipped.
            if (separator <= 0 || separator >= merge.length() - 1) continue;
            String first = merge.substring(0, separator);
            String second = merge.substring(separator + 1);
            // A merge is kept only when both halves and their joined result are all in the
            // vocabulary, so every merge it allows yields a known token.
            if (vocabulary.containsKey(first)
                    && vocabulary.containsKey(second)
                    && vocabulary.containsKey(first + second)) {
                tokenMergeRanks.put(DialogHelper.pairKey(first, '\0', second), mergeRank);
            }
        }
        tokenizer = new WorkflowClient(vocabulary, tokenMergeRanks, idToToken, unknownTokenId);

        File configFile = new File(modelDirectory, "config.json");
        // The config must exist, be non-empty and be at most 16 KiB.
        if (!configFile.isFile()
                || configFile.length() <= 0L
                || configFile.length() > 16L * 1024L) {
            throw new IllegalStateException("The Korean model configuration is unavailable.");
        }
        JSONObject config = new JSONObject(readUtf8(configFile, 4096));
        // Missing keys fall back to 2 for the start and end tokens and 1 for padding.
        decoderStartTokenId = config.optInt("decoder_start_token_id", 2);
        eosTokenId = config.optInt("eos_token_id", 2);
        padTokenId = config.optInt("pad_token_id", 1);
        decoderLayers = Math.max(1, config.optInt("decoder_layers", 12));
        attentionHeads = Math.max(1, config.optInt("decoder_attention_heads", 16));
        // Divides the model width by the head count, e.g. d_model 1024 over 16 heads gives 64; the
        // max keeps the result at least 1 when d_model is smaller than the head count.
        headDim = Math.max(attentionHeads, config.optInt("d_model", 1024)) / attentionHeads;

        OnnxSessionPair sessions;
        boolean sessionUsesNnapi;
        // NNAPI is tried only from Android P (API 28); if creating either session with it throws,
        // both sessions are built again on the CPU.
        if (useNnapi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                sessions = createSessions(modelDirectory, true);
                sessionUsesNnapi = true;
            } catch (Exception ignored) {
                sessions = createSessions(modelDirectory, false);
                sessionUsesNnapi = false;
            }
        } else {
            sessions = createSessions(modelDirectory, false);
            sessionUsesNnapi = false;
        }
        encoderSession = sessions.primarySession;
        decoderSession = sessions.secondarySession;
        usesNnapi = sessionUsesNnapi;
    }

    /**
     * Reads the whole file into a buffer presized to its length, copying bufferSize bytes at a
     * time, and decodes the result as UTF-8.
     */
    private static String readUtf8(File file, int bufferSize) throws IOException {
        try (FileInputStream input = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream((int) file.length())) {
            byte[] buffer = new byte[bufferSize];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Builds both sessions from one options object. If the second session fails, the first is
     * closed before the error is rethrown, so a failed call leaves no session open.
     */
    public final OnnxSessionPair createSessions(File modelDirectory, boolean useNnapi) throws OrtException {
        OrtSession primary = null;
        OrtSession secondary = null;
        try (OrtSession.SessionOptions options = new OrtSession.SessionOptions()) {
            options.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.BASIC_OPT);
            options.setExecutionMode(OrtSession.SessionOptions.ExecutionMode.SEQUENTIAL);
            // Disables the CPU arena and memory-pattern planning, keeps one inter-op thread and
            // caps intra-op threads at two, or one on a single-core device.
            options.setMemoryPatternOptimization(false);
            options.setCPUArenaAllocator(false);
            options.setInterOpNumThreads(1);
            options.setIntraOpNumThreads(
                    Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors()))
            );
            if (useNnapi) {
                options.addNnapi();
            }
            primary = environment.createSession(
                    new File(modelDirectory, "encoder_model_int8.onnx").getAbsolutePath(),
                    options
            );
            secondary = environment.createSession(
                    new File(modelDirectory, "decoder_model_merged_int8.onnx").getAbsolutePath(),
                    options
            );
            return new OnnxSessionPair(primary, secondary);
        } catch (Exception failure) {
            if (secondary != null) {
                try { secondary.close(); } catch (Exception ignored) { /* Already unwinding. */ }
            }
            if (primary != null) {
                try { primary.close(); } catch (Exception ignored) { /* Already unwinding. */ }
            }
            throw failure;
        }
    }

    /**
     * Returns the translated text, or throws when the target language is unknown, the run is
     * cancelled, no end token comes within 128 steps, or the repaired output is empty.
     */
    public final synchronized String translate(
            String text,
            String sourceLanguage,
            String targetLanguage,
            AtomicBoolean cancelled
    ) throws OrtException {
        // An unsupported target is refused before any tensor is created.
        int targetLanguageId = tokenizer.languageId(targetLanguage);
        if (targetLanguageId < 0) {
            throw new IllegalArgumentException("The Korean model does not support this target language.");
        }

        // The encoded ids form one batch row, so every tensor below has batch size 1.
        long[][] inputIds = tokenizer.encodeText(eosTokenId, text, sourceLanguage);
        // A single unpadded sequence, so every position is attended to.
        long[][] attentionMask = new long[1][inputIds[0].length];
        for (int index = 0; index < attentionMask[0].length; ++index) {
            attentionMask[0][index] = 1L;
        }

        ArrayList<Integer> generated = new ArrayList<>();
        // The first decoder result holds the encoder cross-attention cache that every later step
        // reuses, so it stays open until the end; each later result is closed once the next step
        // replaces it.
        OrtSession.Result lastDecoderResult = null;
        OrtSession.Result decoderInitResult = null;
        try (OrtSession.RunOptions runOptions = new OrtSession.RunOptions();
             OnnxTensor inputIdsTensor = OnnxTensor.createTensor(environment, inputIds);
             OnnxTensor attentionMaskTensor = OnnxTensor.createTensor(environment, attentionMask);
             OnnxTensor emptyCacheTensor = OnnxTensor.createTensor(
                     environment,
                     ByteBuffer.allocateDirect(0)
                             .order(ByteOrder.nativeOrder())
                             .asFloatBuffer(),
                     new long[] {1L, attentionHeads, 0L, headDim}
             )) {
            activeRunOptions = runOptions;
            // Checks for cancellation before the encoder runs, so a request cancelled early never
            // starts it.
            if (cancelled.get()) {
                runOptions.setTerminate(true);
                throw new IllegalStateException("Translation was cancelled.");
            }

            HashMap<String, OnnxTensor> encoderInputs = new HashMap<>();
            encoderInputs.put("input_ids", inputIdsTensor);
            encoderInputs.put("attention_mask", attentionMaskTensor);
            boolean finished = false;
            try (OrtSession.Result encoderResult = encoderSession.run(encoderInputs, runOptions)) {
                OnnxTensor encoderHiddenStates = asTensor(
                        encoderResult.get("last_hidden_state").orElse(encoderResult.get(0))
                );

                int decoderTokenId = decoderStartTokenId;
                // Generates at most 128 tokens.
                for (int step = 0; step < 128; ++step) {
                    if (cancelled.get()) {
                        runOptions.setTerminate(true);
                        throw new IllegalStateException("Translation was cancelled.");
                    }

                    try (OnnxTensor decoderToken = OnnxTensor.createTensor(
                            environment,
                            new long[][] {{decoderTokenId}}
                    ); OnnxTensor useCacheBranch = OnnxTensor.createTensor(
                            environment,
                            new boolean[] {step > 0}
                    )) {
                        HashMap<String, OnnxTensor> decoderInputs = new HashMap<>();
                        decoderInputs.put("input_ids", decoderToken);
                        decoderInputs.put("encoder_hidden_states", encoderHiddenStates);
                        decoderInputs.put("encoder_attention_mask", attentionMaskTensor);
                        decoderInputs.put("use_cache_branch", useCacheBranch);
                        for (int layer = 0; layer < decoderLayers; ++layer) {
                            // Output 0 holds the logits, followed by four cache outputs per layer:
                            // decoder key, decoder value, encoder key, encoder value. For layer 2
                            // the base is 9, so it reads outputs 9 to 12.
                            int cacheOutputBase = 1 + layer * 4;
                            if (step == 0) {
                                decoderInputs.put("past_key_values." + layer + ".decoder.key", emptyCacheTensor);
                                decoderInputs.put("past_key_values." + layer + ".decoder.value", emptyCacheTensor);
                                decoderInputs.put("past_key_values." + layer + ".encoder.key", emptyCacheTensor);
                                decoderInputs.put("past_key_values." + layer + ".encoder.value", emptyCacheTensor);
                            } else {
                                // Self-attention caches come from the previous step's result,
                                // while the cross-attention caches at base+2 and base+3 are always
                                // read from the first step's result.
                                decoderInputs.put(
                                        "past_key_values." + layer + ".decoder.key",
                                        asTensor(lastDecoderResult.get(cacheOutputBase))
                                );
                                decoderInputs.put(
                                        "past_key_values." + layer + ".decoder.value",
                                        asTensor(lastDecoderResult.get(cacheOutputBase + 1))
                                );
                                decoderInputs.put(
                                        "past_key_values." + layer + ".encoder.key",
                                        asTensor(decoderInitResult.get(cacheOutputBase + 2))
                                );
                                decoderInputs.put(
                                        "past_key_values." + layer + ".encoder.value",
                                        asTensor(decoderInitResult.get(cacheOutputBase + 3))
                                );
                            }
                        }

                        OrtSession.Result decoderResult = decoderSession.run(decoderInputs, runOptions);
                        // Closes the previous result only after this run, since this run read its
                        // caches, and never closes the first result, whose caches are still
                        // needed.
                        if (lastDecoderResult != null && lastDecoderResult != decoderInitResult) {
                            lastDecoderResult.close();
                        }
                        lastDecoderResult = decoderResult;
                        if (decoderInitResult == null) {
                            decoderInitResult = decoderResult;
                        }

                        // At step 0 the logits are ignored and the target language id is forced as
                        // the next token, which steers decoding toward that language.
                        int nextTokenId = step == 0
                                ? targetLanguageId
                                : argmaxExcluding(asTensor(decoderResult.get(0)), padTokenId);
                        if (step == 0) {
                            decoderTokenId = nextTokenId;
                        } else if (nextTokenId == eosTokenId) {
                            finished = true;
                            break;
                        } else {
                            generated.add(nextTokenId);
                            decoderTokenId = nextTokenId;
                        }
                    }
                }
            }
            // Running out of steps without an end token gives an error rather than a cut-off
            // translation.
            if (!finished) {
                throw new IllegalStateException("The on-device Korean translation did not finish safely.");
            }

            String translation = tokenizer.decodeTokens(
                    generated, eosTokenId, padTokenId
            );
            // The source text is passed along with the decoded output; the translation fails if
            // the repaired result is empty.
            String repairedTranslation =
                    TranslationQualityChecker.repairTranslation(text, translation);
            if (repairedTranslation.isEmpty()) {
                throw new IllegalStateException("The Korean model returned no translation.");
            }
            return repairedTranslation;
        } finally {
            activeRunOptions = null;
            // The last result is closed separately only when it is not the first one, so no result
            // is closed twice.
            if (lastDecoderResult != null && lastDecoderResult != decoderInitResult) {
                lastDecoderResult.close();
            }
            if (decoderInitResult != null) {
                decoderInitResult.close();
            }
        }
    }

    /**
     * Scans only the last vocabularySize floats of the buffer, which are the logits of the last
     * position. Ties keep the lowest index because only a strictly higher score replaces the best.
     * The starting index skips the excluded id, e.g. start at 1 when padding is 0, so the excluded
     * id is never returned.
     */
    public static int argmaxExcluding(OnnxTensor logits, int excludedTokenId) throws OrtException {
        long[] shape = logits.getInfo().getShape();
        if (shape.length < 1
                || shape[shape.length - 1] <= 0L
                || shape[shape.length - 1] > Integer.MAX_VALUE) {
            throw new OrtException("Invalid Korean decoder output shape.");
        }
        int vocabularySize = (int) shape[shape.length - 1];
        FloatBuffer values = logits.getFloatBuffer();
        // For logits of shape [1, 1, V] the buffer holds exactly V floats and base is 0.
        int base = values.limit() - vocabularySize;
        if (base < 0) {
            throw new OrtException("Incomplete Korean decoder output.");
        }
        int bestIndex = excludedTokenId == 0 ? 1 : 0;
        float bestScore = values.get(base + bestIndex);
        for (int index = 0; index < vocabularySize; ++index) {
            if (index == excludedTokenId) continue;
            float score = values.get(base + index);
            if (score > bestScore) {
                bestScore = score;
                bestIndex = index;
            }
        }
        return bestIndex;
    }

    /**
     * Narrows a session output to a tensor and throws for any other kind of value, such as a
     * sequence or a map.
     */
    public static OnnxTensor asTensor(OnnxValue value) {
        if (value instanceof OnnxTensor) {
            return (OnnxTensor) value;
        }
        throw new IllegalStateException("The Korean model returned an invalid tensor.");
    }

    @Override
    public synchronized void close() {
        try { decoderSession.close(); } catch (Exception ignored) { /* Cleanup only. */ }
        try { encoderSession.close(); } catch (Exception ignored) { /* Cleanup only. */ }
    }

}
