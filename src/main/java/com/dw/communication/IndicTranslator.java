package com.dw.communication;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OnnxValue;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.os.Build;

import app.remote.BackendClient;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indian-language Communicator backend.
 *
 * <p>Loads three ONNX models (encoder, decoder, cached-decoder) plus the source and target tokenizers and their JSON
 * configs from a model directory.
 *
 * <p>Generation is greedy argmax with KV-cache: the encoder runs once; the first decoder step emits KV-cache for every
 * layer; subsequent steps call the cached-decoder.
 */
public final class IndicTranslator implements AutoCloseable {

  /**
   * Used only when generation_config.json has no decoder_start_token_id key.
   */
  private static final int DECODER_START_TOKEN_FALLBACK = 2;
  /**
   * Used only when generation_config.json has no eos_token_id key.
   */
  private static final int EOS_TOKEN_FALLBACK = 2;
  /** Hard cap on autoregressive steps. */
  private static final int MAX_GENERATION_STEPS = 128;
  /** ONNX Runtime's logical name for the shared environment. */
  private static final String ENVIRONMENT_NAME = "DW-IndicTrans";

  public final OrtEnvironment environment;
  public final OrtSession encoderSession;
  public final OrtSession decoderSession;
  public final OrtSession decoderWithPastSession;
  public final BackgroundTintHelper sourceTokenizer;
  public final BackgroundTintHelper targetTokenizer;
  public final int srcDictSize;
  public final int tgtDictSize;
  public final int decoderStartTokenId;
  public final int eosTokenId;
  public final int numLayers;
  public final boolean nnapiEnabled;

  // The RunOptions of the generation currently in flight; null between translations.
  public volatile OrtSession.RunOptions activeRunOptions;

  /**
   * Constructs the translator by parsing configs and tokenizer JSONs and creating ONNX sessions.
   *
   * @param modelDirectory directory holding the three ONNX files plus the JSON files.
   * @param preferNnapi    whether to try NNAPI as execution provider first; falls back to CPU when that fails.
   */
  public IndicTranslator(File modelDirectory, boolean preferNnapi) throws OrtException, IOException, JSONException {
    this.environment = OrtEnvironment.getEnvironment(ENVIRONMENT_NAME);

    this.sourceTokenizer = BackgroundTintHelper.loadTokenizer(new File(modelDirectory, "tokenizer_src.json"));
    this.targetTokenizer = BackgroundTintHelper.loadTokenizer(new File(modelDirectory, "tokenizer_tgt.json"));

    JSONObject tokenizerConfig = new JSONObject(
        CompanyPeopleBridge.readFileText(new File(modelDirectory, "tokenizer_meta.json")));
    // Source and target dictionary sizes; unbounded when the meta file does not carry them.
    this.srcDictSize = tokenizerConfig.optInt("src_dict_size", Integer.MAX_VALUE);
    this.tgtDictSize = tokenizerConfig.optInt("tgt_dict_size", Integer.MAX_VALUE);

    JSONObject generationConfig = new JSONObject(
        CompanyPeopleBridge.readFileText(new File(modelDirectory, "generation_config.json")));
    this.decoderStartTokenId = generationConfig.optInt("decoder_start_token_id", DECODER_START_TOKEN_FALLBACK);
    this.eosTokenId = generationConfig.optInt("eos_token_id", EOS_TOKEN_FALLBACK);

    boolean nnapiActivated = false;
    BackendClient sessions;
    // NNAPI is tried only when requested and on Android P or later. Any exception from that
    // attempt retries on CPU, and nnapiEnabled records which path succeeded.
    if (preferNnapi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      try {
        sessions = createSessions(modelDirectory, true);
        nnapiActivated = true;
      } catch (Exception nnapiFailure) {
        // NNAPI could not be set up; fall back to CPU.
        sessions = createSessions(modelDirectory, false);
      }
    } else {
      sessions = createSessions(modelDirectory, false);
    }
    // These casts assume BackendClient keeps the sessions in the encoder, decoder, cached-decoder
    // order that createSessions passes them.
    this.encoderSession = (OrtSession) sessions.context;
    this.decoderSession = (OrtSession) sessions.secondary;
    this.decoderWithPastSession = (OrtSession) sessions.tertiary;
    this.nnapiEnabled = nnapiActivated;

    /*
     * The first-step decoder outputs the logits followed by four KV tensors per layer, so the layer count follows
     * from its output count.
     */
    int firstOutputCount = decoderSession.getOutputNames().size();
    // For example, 25 outputs give (25 - 1) / 4 = 6 layers. The floor of 1 keeps at least one
    // layer when the model reports fewer than five outputs.
    this.numLayers = Math.max(1, (firstOutputCount - 1) / 4);
  }

  @Override
  public synchronized void close() {
    // Close in reverse order of creation; each close is best-effort.
    closeQuietly(decoderWithPastSession);
    closeQuietly(decoderSession);
    closeQuietly(encoderSession);
  }

  /** Best-effort session close that never throws. */
  public static void closeQuietly(OrtSession session) {
    // Lets close run on a translator whose sessions were never assigned.
    if (session == null) {
      return;
    }
    try {
      session.close();
    } catch (Exception ignored) {
    }
  }

  /**
   * Synchronously translates a single sentence. Concurrent calls serialize through the instance lock.
   */
  public synchronized String translate(String input, String sourceTag, String targetTag, AtomicBoolean cancelFlag) {
    // Every failure, including checked OrtException and cancellation, is rethrown unchanged by
    // sneakyThrow, so callers may receive checked exceptions this method does not declare.
    try {
      // Normalize the source text before tokenization.
      String normalized = CommunicatorUtils.normalizeIndicText(input, sourceTag);
      long[][] sourceIds = sourceTokenizer.encode(srcDictSize, normalized, sourceTag, targetTag);

      int sequenceLength = sourceIds[0].length;
      // All ones, because the batch is a single sentence with no padding.
      long[][] attentionMask = new long[1][sequenceLength];
      for (int index = 0; index < attentionMask[0].length; index++) {
        attentionMask[0][index] = 1L;
      }

      ArrayList<Integer> generatedIds = new ArrayList<>();
      // The start token stays at the head of the list and is handed to decode with the generated
      // tokens.
      generatedIds.add(decoderStartTokenId);

      OrtSession.RunOptions runOptions = new OrtSession.RunOptions();
      try (OnnxTensor staticInputIds = OnnxTensor.createTensor(environment, sourceIds);
           OnnxTensor staticAttentionMask = OnnxTensor.createTensor(environment, attentionMask)) {
        // From here on the in-flight run can be cancelled through runOptions' terminate flag.
        activeRunOptions = runOptions;
        // Checked after publishing, so a cancel raised before this point still stops the run.
        if (cancelFlag.get()) {
          runOptions.setTerminate(true);
          throw new IllegalStateException("Translation was cancelled.");
        }
        Map<String, OnnxTensor> encoderInputs = new HashMap<>();
        encoderInputs.put("input_ids", staticInputIds);
        encoderInputs.put("attention_mask", staticAttentionMask);

        try (OrtSession.Result encoderResult = encoderSession.run(encoderInputs, runOptions)) {
          // Looks up the output by name and falls back to the first output. This tensor is owned
          // by encoderResult, which stays open for the whole decode loop.
          OnnxTensor encoderHiddenStates = asTensor(
              encoderResult.get("last_hidden_state").orElse(encoderResult.get(0)));

          /*
           * Step 0 — first decoder pass with empty past. Produces logits for the first generated token and the
           * KV-cache for every layer of the self-attention and cross-attention.
           */
          OrtSession.Result previousResult;
          try (OnnxTensor firstDecoderInputIds = OnnxTensor.createTensor(
              environment, new long[][]{{(long) decoderStartTokenId}})) {
            Map<String, OnnxTensor> firstStepInputs = new HashMap<>();
            firstStepInputs.put("input_ids", firstDecoderInputIds);
            firstStepInputs.put("encoder_hidden_states", encoderHiddenStates);
            firstStepInputs.put("encoder_attention_mask", staticAttentionMask);

            previousResult = decoderSession.run(firstStepInputs, runOptions);
          }

          try {
            // At most MAX_GENERATION_STEPS tokens are generated after the start token.
            for (int step = 0; step < MAX_GENERATION_STEPS; step++) {
              OnnxTensor logitsTensor = asTensor(previousResult.get(0));
              int nextToken = argmax(logitsTensor);
              generatedIds.add(nextToken);
              // EOS is added before the break so the completion check after the loop sees it.
              if (nextToken == eosTokenId) {
                break;
              }

              try (OnnxTensor singleTokenInput = OnnxTensor.createTensor(
                  environment, new long[][]{{(long) nextToken}})) {
                Map<String, OnnxTensor> cachedStepInputs = new HashMap<>();
                cachedStepInputs.put("input_ids", singleTokenInput);
                cachedStepInputs.put("encoder_attention_mask", staticAttentionMask);
                for (int layer = 0; layer < numLayers; layer++) {
                  // Outputs are logits followed by four tensors per layer. For example, layer 2
                  // reads outputs 9 to 12.
                  int baseIndex = layer * 4;
                  cachedStepInputs.put(
                      "past_key_values." + layer + ".decoder.key", asTensor(previousResult.get(baseIndex + 1)));
                  cachedStepInputs.put(
                      "past_key_values." + layer + ".decoder.value", asTensor(previousResult.get(baseIndex + 2)));
                  cachedStepInputs.put(
                      "past_key_values." + layer + ".encoder.key", asTensor(previousResult.get(baseIndex + 3)));
                  cachedStepInputs.put(
                      "past_key_values." + layer + ".encoder.value", asTensor(previousResult.get(baseIndex + 4)));
                }

                // The cache tensors passed in still belong to previousResult, so it may only be
                // closed after this run returns.
                OrtSession.Result nextResult = decoderWithPastSession.run(cachedStepInputs, runOptions);
                previousResult.close();
                previousResult = nextResult;
              }
            }
          } finally {
            // Closes whichever result is current, including the last one when a cached run throws.
            previousResult.close();
          }
        }
      } finally {
        // Cleared before closing, so no other thread can terminate options that are already
        // closed.
        activeRunOptions = null;
        runOptions.close();
      }
      /*
       * The loop breaks on EOS; the MAX_GENERATION_STEPS cap leaves the last generated token non-EOS, so that case is
       * treated as a failure rather than returned as truncated text.
       */
      if (generatedIds.get(generatedIds.size() - 1) != eosTokenId) {
        throw new IllegalStateException("The on-device translation did not finish safely.");
      }

      // The start token is included in the ids passed here.
      String rawDecoded = targetTokenizer.decode(generatedIds, tgtDictSize);
      if (rawDecoded == null) {
        rawDecoded = "";
      }
      /*
       * Output arrives in the Devanagari block (U+0900 = 2304); move it into the target script's block when that
       * differs.
       */
      String targetScript = CommunicatorUtils.scriptNameFromTag(targetTag);
      int targetBlockStart = CommunicatorUtils.scriptBaseOf(targetScript);
      // Remapping happens only when the target block is known (non-negative) and differs from
      // Devanagari. Tamil gets a separate flag.
      String scriptMapped = targetBlockStart >= 0 && targetBlockStart != 2304
          ? CommunicatorUtils.remapScript(2304, targetBlockStart, rawDecoded, "Taml".equals(targetScript))
          : rawDecoded;
      String asciiRestored = CommunicatorUtils.toAsciiDigits(scriptMapped);
      // Post-process the output against the original input.
      String repairedOutput = TranslationQualityChecker.repairTranslation(input, asciiRestored);
      // An empty result is a failure, never a valid translation.
      if (repairedOutput.isEmpty()) {
        throw new IllegalStateException("The on-device model returned no translation.");
      }
      return repairedOutput;
    } catch (Exception failure) {
      throw sneakyThrow(failure);
    }
  }

  /** Rethrows any throwable unchanged without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // At the call site T is inferred as an unchecked type. The cast is erased, so the original
    // throwable propagates as is. The return type lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }

  /** Returns argmax along the last axis of the logits tensor, read from its last row. */
  public static int argmax(OnnxTensor logitsTensor) throws OrtException {
    long[] shape = logitsTensor.getInfo().getShape();
    // The last dimension must be positive and fit in an int before it is used as the vocabulary
    // size.
    if (shape.length < 1 || shape[shape.length - 1] <= 0 || shape[shape.length - 1] > Integer.MAX_VALUE) {
      throw new OrtException("Invalid decoder output shape.");
    }
    int vocabSize = (int) shape[shape.length - 1];
    FloatBuffer logits = logitsTensor.getFloatBuffer();
    // Reads only the last row. For example, shape [1, 3, 1000] with limit 3000 gives offset 2000;
    // a single-step shape [1, 1, V] gives offset 0.
    int offset = logits.limit() - vocabSize;
    if (offset < 0) {
      throw new OrtException("Incomplete decoder output.");
    }
    // The strict comparison below keeps the lowest index on ties.
    int bestIndex = 0;
    float bestValue = logits.get(offset);
    for (int index = 1; index < vocabSize; index++) {
      float value = logits.get(offset + index);
      if (value > bestValue) {
        bestValue = value;
        bestIndex = index;
      }
    }
    return bestIndex;
  }

  /**
   * Casts a model output to a tensor. The tensor stays owned by its {@link OrtSession.Result}, which must be kept open
   * while the reference is used.
   */
  public static OnnxTensor asTensor(OnnxValue value) {
    if (value instanceof OnnxTensor) {
      return (OnnxTensor) value;
    }
    throw new IllegalStateException("The model returned an invalid tensor.");
  }

  /**
   * Opens the three ONNX sessions as a unit: on any failure the sessions opened so far are closed, and the caller
   * owns the triple only when this method returns. The session options are closed on every path.
   */
  public BackendClient createSessions(File modelDirectory, boolean enableNnapi) throws OrtException {
    OrtSession encoder = null;
    OrtSession decoder = null;
    OrtSession decoderPast = null;
    try (OrtSession.SessionOptions sessionOptions = new OrtSession.SessionOptions()) {
      sessionOptions.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT);
      sessionOptions.setMemoryPatternOptimization(true);
      // Clamped to 2 to 4 threads. For example, 8 cores give 4 and 1 core gives 2.
      sessionOptions.setIntraOpNumThreads(Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors())));
      if (enableNnapi) {
        sessionOptions.addNnapi();
      }
      // Sessions open in order. If a later one fails, the catch closes the earlier ones.
      encoder = environment.createSession(new File(modelDirectory, "encoder_model.onnx").getAbsolutePath(), sessionOptions);
      decoder = environment.createSession(new File(modelDirectory, "decoder_model.onnx").getAbsolutePath(), sessionOptions);
      decoderPast = environment.createSession(
          new File(modelDirectory, "decoder_with_past_model.onnx").getAbsolutePath(), sessionOptions);
      return new BackendClient(encoder, decoder, decoderPast, 12);
    } catch (Exception failure) {
      closeQuietly(decoderPast);
      closeQuietly(decoder);
      closeQuietly(encoder);
      // Precise rethrow lets this propagate as OrtException, since the try body throws only
      // OrtException and unchecked exceptions.
      throw failure;
    }
  }

}
