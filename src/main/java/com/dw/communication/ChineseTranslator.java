/*
 * Translates text on the device with an ONNX encoder and merged decoder, using a Unigram
 * vocabulary read from a model directory. The constructor parses tokenizer.json into the maps
 * given to ChineseTokenizer, reads token ids and layer sizes from config.json, then opens both
 * sessions, trying NNAPI first when asked. translate encodes the text once, then decodes greedily
 * one token per decoder run, feeding cache tensors from earlier runs back in. It passes the tokens
 * to the tokenizer and then to TranslationQualityChecker. translate and close are synchronized on
 * the instance, so a translation and closing never overlap.
 */
package com.dw.communication;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OnnxValue;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.os.Build;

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
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChineseTranslator implements AutoCloseable {
    public final OrtEnvironment environment;
    public final ChineseTokenizer tokenizer;
    public final OrtSession encoderSession;
    public final OrtSession decoderSession;
    /**
     * These ids come from config.json, with the fallbacks set in the constructor.
     */
    public final int decoderStartTokenId;
    public final int eosTokenId;
    public final int padTokenId;
    /**
     * -1 when the vocabulary has no >>cmn_Hans<< entry.
     */
    public final int chineseLanguageTokenId;
    public final int decoderLayers;
    public final int attentionHeads;
    /**
     * Per-head width of the key and value cache tensors, derived in the constructor.
     */
    public final int headDim;
    /**
     * True only when the NNAPI sessions were created without an exception.
     */
    public final boolean nnapiEnabled;

    /**
     * Holds the options of the translation in progress and is reset to null when it ends;
     * volatile, so another thread reading it sees the current value.
     */
    public volatile OrtSession.RunOptions activeRunOptions;

    public ChineseTranslator(File modelDirectory, boolean enableNnapi)
            throws OrtException, IOException, JSONException {
        environment = OrtEnvironment.getEnvironment("DW-Chinese-Marian");

        File tokenizerFile = new File(modelDirectory, "tokenizer.json");
        // Rejects a missing or empty file, or one over 16 MiB, before reading it whole into
        // memory; the length also presizes the output buffer.
        if (!tokenizerFile.isFile() || tokenizerFile.length() <= 0
                || tokenizerFile.length() > 16 * 1024 * 1024) {
            throw new IllegalStateException("The Chinese tokenizer file is unavailable.");
        }
        JSONObject tokenizerJson;
        try (FileInputStream stream = new FileInputStream(tokenizerFile);
             ByteArrayOutputStream output =
                     new ByteArrayOutputStream((int) tokenizerFile.length())) {
            byte[] buffer = new byte[65536];
            for (int read; (read = stream.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
            tokenizerJson = new JSONObject(output.toString(StandardCharsets.UTF_8.name()));
        }
        JSONObject model = tokenizerJson.getJSONObject("model");
        // Only Unigram models are parsed, and the type check ignores case.
        if (!"Unigram".equalsIgnoreCase(model.optString("type"))) {
            throw new IllegalStateException("The Chinese tokenizer format is unsupported.");
        }
        JSONArray vocabJson = model.getJSONArray("vocab");
        HashMap<String, ScoredToken> vocab = new HashMap<>(
                Math.max(64, vocabJson.length() * 2));
        HashMap<String, Integer> reverseVocab = new HashMap<>(
                Math.max(64, vocabJson.length() * 2));
        // A token's id is its position in the vocab array, so a skipped entry leaves a null gap
        // here and no map entry.
        String[] idToToken = new String[vocabJson.length()];
        int maxPieceCodePoints = 1;
        double lowestScore = 0.0;
        for (int index = 0; index < vocabJson.length(); index++) {
            JSONArray item = vocabJson.optJSONArray(index);
            if (item == null || item.length() < 2) {
                continue;
            }
            String token = item.optString(0, "");
            if (token.isEmpty()) {
                continue;
            }
            // A missing or non-numeric score falls back to -100.
            double score = item.optDouble(1, -100.0);
            idToToken[index] = token;
            reverseVocab.put(token, index);
            // Special tokens stay reachable by id and by text but are kept out of the scored map,
            // so they affect neither the longest piece nor the lowest score. A repeated token text
            // keeps the id of its last occurrence.
            if (ChineseTokenizer.isSpecialToken(token)) {
                continue;
            }
            vocab.put(token, new ScoredToken(index, score));
            maxPieceCodePoints = Math.max(maxPieceCodePoints,
                    token.codePointCount(0, token.length()));
            lowestScore = Math.min(lowestScore, score);
        }
        Integer unknown = reverseVocab.get("<unk>");
        if (unknown == null) {
            throw new IllegalStateException("The Chinese tokenizer has no unknown token.");
        }
        // The longest piece is capped at 128 code points, and the unknown score is set 10 below
        // the lowest real score, so a lowest score of -15.0 gives -25.0.
        int maxEncodedPieceCodePoints = Math.min(128, maxPieceCodePoints);
        tokenizer = new ChineseTokenizer(vocab, reverseVocab, idToToken, unknown,
                maxEncodedPieceCodePoints, lowestScore - 10.0);

        File configFile = new File(modelDirectory, "config.json");
        // The configuration file is limited to 16 KiB.
        if (!configFile.isFile() || configFile.length() <= 0
                || configFile.length() > 16 * 1024) {
            throw new IllegalStateException("The Chinese model configuration is unavailable.");
        }
        JSONObject config;
        try (FileInputStream stream = new FileInputStream(configFile);
             ByteArrayOutputStream output =
                     new ByteArrayOutputStream((int) configFile.length())) {
            byte[] buffer = new byte[4096];
            for (int read; (read = stream.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
            config = new JSONObject(output.toString(StandardCharsets.UTF_8.name()));
        }
        // Absent keys use these defaults; the eos and pad ids also drive argmax and the end check
        // in translate.
        decoderStartTokenId = config.optInt("decoder_start_token_id", 65000);
        eosTokenId = config.optInt("eos_token_id", 0);
        padTokenId = config.optInt("pad_token_id", 65000);
        // Layer and head counts are floored at 1, so the division below never divides by zero.
        decoderLayers = Math.max(1, config.optInt("decoder_layers", 6));
        attentionHeads = Math.max(1, config.optInt("decoder_attention_heads", 8));
        // d_model is raised to at least the head count first, so headDim is at least 1; d_model
        // 512 with 8 heads gives 64.
        headDim = Math.max(attentionHeads, config.optInt("d_model", 512)) / attentionHeads;

        Integer languageToken = tokenizer.reverseVocab.get(">>cmn_Hans<<");
        chineseLanguageTokenId = languageToken == null ? -1 : languageToken;

        boolean usedNnapi = false;
        OnnxSessionPair pair;
        // NNAPI is tried only on API level 28 and up; any exception while opening those sessions
        // falls back to plain sessions, and a failure there propagates.
        if (enableNnapi && Build.VERSION.SDK_INT >= 28) {
            try {
                pair = createSessions(modelDirectory, true);
                usedNnapi = true;
            } catch (Exception ignored) {
                pair = createSessions(modelDirectory, false);
            }
        } else {
            pair = createSessions(modelDirectory, false);
        }
        encoderSession = pair.primarySession;
        decoderSession = pair.secondarySession;
        nnapiEnabled = usedNnapi;
    }

    /**
     * Opens the encoder and the merged decoder from fixed int8 file names with one shared options
     * object, using 2 to 4 intra-op threads by processor count, so 8 cores give 4 and 1 core gives
     * 2. On any failure, the sessions opened so far are closed and the error is rethrown, so the
     * caller owns the pair only on success.
     */
    public OnnxSessionPair createSessions(File directory, boolean enableNnapi)
            throws OrtException {
        OrtSession encoder = null;
        OrtSession decoder = null;
        try {
            try (OrtSession.SessionOptions options = new OrtSession.SessionOptions()) {
                options.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT);
                options.setMemoryPatternOptimization(true);
                options.setIntraOpNumThreads(Math.max(2,
                        Math.min(4, Runtime.getRuntime().availableProcessors())));
                if (enableNnapi) {
                    options.addNnapi();
                }
                encoder = environment.createSession(
                        new File(directory, "encoder_model_int8.onnx").getAbsolutePath(), options);
                decoder = environment.createSession(
                        new File(directory, "decoder_model_merged_int8.onnx").getAbsolutePath(),
                        options);
                return new OnnxSessionPair(encoder, decoder);
            }
        } catch (Throwable failure) {
            // Release whichever sessions were opened before the failure.
            if (decoder != null) {
                try {
                    decoder.close();
                } catch (Exception ignored) {
                }
            }
            if (encoder != null) {
                try {
                    encoder.close();
                } catch (Exception ignored) {
                }
            }
            throw failure;
        }
    }

    @Override
    public synchronized void close() {
        if (decoderSession != null) {
            try {
                decoderSession.close();
            } catch (Exception ignored) {
            }
        }
        if (encoderSession != null) {
            try {
                encoderSession.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the cleaned translation, or throws IllegalStateException on cancellation, on a run
     * that ends without the end token, or on empty cleaned output. The native objects made here
     * are closed in the finally block however it exits.
     */
    public synchronized String translate(String originalRaw, boolean englishToChinese,
                                         AtomicBoolean cancellation)
            throws OrtException {
        // The language token is used only when englishToChinese is set; otherwise -1 is passed.
        int languageToken = englishToChinese ? chineseLanguageTokenId : -1;
        long[][] inputIds = tokenizer.encode(languageToken, originalRaw, eosTokenId);
        // The mask is all ones because a single unpadded sequence is encoded.
        long[][] attentionMaskValues = new long[1][inputIds[0].length];
        for (int index = 0; index < attentionMaskValues[0].length; index++) {
            attentionMaskValues[0][index] = 1;
        }

        ArrayList<Integer> outputTokens = new ArrayList<>();
        OrtSession.Result encoderResult = null;
        OrtSession.Result previousDecoderResult = null;
        OrtSession.Result firstDecoderResult = null;
        OrtSession.RunOptions runOptions = null;
        OnnxTensor encoderIds = null;
        OnnxTensor attentionMask = null;
        OnnxTensor emptySelfAttention = null;
        try {
            runOptions = new OrtSession.RunOptions();
            encoderIds = OnnxTensor.createTensor(environment, inputIds);
            attentionMask = OnnxTensor.createTensor(environment, attentionMaskValues);
            // A zero-length tensor of shape [1, heads, 0, headDim] stands in for every past key
            // and value on the first decoder step.
            emptySelfAttention = OnnxTensor.createTensor(environment,
                    ByteBuffer.allocateDirect(0)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer(),
                    new long[]{1, attentionHeads, 0, headDim});
            // The options are stored before any run. Cancellation is checked here and before each
            // decoder step, marking the options terminated before throwing.
            activeRunOptions = runOptions;
            if (cancellation.get()) {
                runOptions.setTerminate(true);
                throw new IllegalStateException("Translation was cancelled.");
            }

            HashMap<String, OnnxTensor> encoderInput = new HashMap<>();
            encoderInput.put("input_ids", encoderIds);
            encoderInput.put("attention_mask", attentionMask);
            encoderResult = encoderSession.run(encoderInput, runOptions);
            // The hidden states are found by name, falling back to output 0; they belong to
            // encoderResult, which stays open until the finally block.
            OnnxTensor encoderHiddenStates = asTensor(encoderResult.get("last_hidden_state")
                    .orElse(encoderResult.get(0)));

            // Greedy decoding; the first step feeds empty caches, later steps reuse
            // the self-attention cache of the previous step and the cross-attention
            // cache of the first step.
            int nextInputToken = decoderStartTokenId;
            // At most 192 tokens are produced; if none of them is the end token, the check after
            // the finally block rejects the result.
            for (int step = 0; step < 192; step++) {
                if (cancellation.get()) {
                    runOptions.setTerminate(true);
                    throw new IllegalStateException("Translation was cancelled.");
                }
                try (OnnxTensor decoderIds = OnnxTensor.createTensor(environment,
                        new long[][]{{nextInputToken}});
                     OnnxTensor cacheBranch = OnnxTensor.createTensor(environment,
                             new boolean[]{step > 0})) {
                    HashMap<String, OnnxTensor> decoderInput = new HashMap<>();
                    decoderInput.put("input_ids", decoderIds);
                    decoderInput.put("encoder_hidden_states", encoderHiddenStates);
                    decoderInput.put("encoder_attention_mask", attentionMask);
                    decoderInput.put("use_cache_branch", cacheBranch);
                    for (int layer = 0; layer < decoderLayers; layer++) {
                        // Output 0 holds the logits, and each layer then has four cache outputs in
                        // the order self key, self value, cross key, cross value: layer 0 uses
                        // outputs 1 to 4, layer 2 uses 9 to 12.
                        int decoderValue = layer * 4 + 1;
                        if (step == 0) {
                            decoderInput.put("past_key_values." + layer + ".decoder.key", emptySelfAttention);
                            decoderInput.put("past_key_values." + layer + ".decoder.value", emptySelfAttention);
                            decoderInput.put("past_key_values." + layer + ".encoder.key", emptySelfAttention);
                            decoderInput.put("past_key_values." + layer + ".encoder.value", emptySelfAttention);
                        } else {
                            decoderInput.put("past_key_values." + layer + ".decoder.key",
                                    asTensor(previousDecoderResult.get(decoderValue)));
                            decoderInput.put("past_key_values." + layer + ".decoder.value",
                                    asTensor(previousDecoderResult.get(decoderValue + 1)));
                            decoderInput.put("past_key_values." + layer + ".encoder.key",
                                    asTensor(firstDecoderResult.get(decoderValue + 2)));
                            decoderInput.put("past_key_values." + layer + ".encoder.value",
                                    asTensor(firstDecoderResult.get(decoderValue + 3)));
                        }
                    }
                    OrtSession.Result decoderResult = decoderSession.run(decoderInput, runOptions);
                    // The previous result is closed only after this run, since its tensors were
                    // inputs to it; the first result stays open because later steps read its
                    // cross-attention caches.
                    if (previousDecoderResult != null && previousDecoderResult != firstDecoderResult) {
                        previousDecoderResult.close();
                    }
                    if (firstDecoderResult == null) {
                        firstDecoderResult = decoderResult;
                    }
                    previousDecoderResult = decoderResult;
                    // argmax never picks padTokenId, and the chosen token becomes the next step's
                    // input.
                    nextInputToken = argmax(asTensor(decoderResult.get(0)), padTokenId);
                    outputTokens.add(nextInputToken);
                    // The end token is added to outputTokens before breaking, which the check
                    // after the loop relies on.
                    if (nextInputToken == eosTokenId) {
                        break;
                    }
                }
            }
        } finally {
            if (encoderResult != null) {
                encoderResult.close();
            }
            if (emptySelfAttention != null) {
                emptySelfAttention.close();
            }
            if (attentionMask != null) {
                attentionMask.close();
            }
            if (encoderIds != null) {
                encoderIds.close();
            }
            if (runOptions != null) {
                runOptions.close();
            }
            activeRunOptions = null;
            // The latest result may be the first one, so it is skipped here to avoid closing it
            // twice.
            if (previousDecoderResult != null && previousDecoderResult != firstDecoderResult) {
                previousDecoderResult.close();
            }
            if (firstDecoderResult != null) {
                firstDecoderResult.close();
            }
        }
        if (outputTokens.isEmpty()
                || outputTokens.get(outputTokens.size() - 1) != eosTokenId) {
            throw new IllegalStateException(
                    "The on-device Chinese translation did not finish safely.");
        }
        // decode receives the end and pad ids, and its output is then repaired against the source
        // text.
        String decoded = tokenizer.decode(outputTokens, eosTokenId, padTokenId);
        String cleaned = TranslationQualityChecker.repairTranslation(originalRaw, decoded);
        if (cleaned.isEmpty()) {
            throw new IllegalStateException("The Chinese model returned no translation.");
        }
        return cleaned;
    }

    // Picks the highest logit of the last position, never choosing the masked token.
    public static int argmax(OnnxTensor logits, int maskedPadId) throws OrtException {
        long[] shape = logits.getInfo().getShape();
        if (shape.length < 1 || shape[shape.length - 1] <= 0
                || shape[shape.length - 1] > Integer.MAX_VALUE) {
            throw new OrtException("Invalid Chinese decoder output shape.");
        }
        int vocabSize = (int) shape[shape.length - 1];
        FloatBuffer values = logits.getFloatBuffer();
        // The last vocabSize floats belong to the final position: a limit of 300 with a vocabulary
        // of 100 gives an offset of 200.
        int offset = values.limit() - vocabSize;
        if (offset < 0) {
            throw new OrtException("Incomplete Chinese decoder output.");
        }
        // When the masked id is 0 the search is seeded from index 1, so a masked value never
        // becomes the starting best.
        int bestIndex = maskedPadId == 0 ? 1 : 0;
        float bestValue = values.get(offset + bestIndex);
        for (int index = 0; index < vocabSize; index++) {
            if (index == maskedPadId) {
                continue;
            }
            float value = values.get(offset + index);
            // Only a strictly greater value replaces the best, so ties keep the lowest index.
            if (value > bestValue) {
                bestValue = value;
                bestIndex = index;
            }
        }
        return bestIndex;
    }

    /**
     * Casts a model output to a tensor, throwing IllegalStateException for any other value,
     * including null.
     */
    public static OnnxTensor asTensor(OnnxValue value) {
        if (value instanceof OnnxTensor) {
            return (OnnxTensor) value;
        }
        throw new IllegalStateException("The Chinese model returned an invalid tensor.");
    }

}
