package com.dw.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.bridge.MultiHandler;
import app.remote.BackendClient;

/**
 * The static members hold the catalog and the route logic, while each instance owns its own
 * executor, flags and progress state, so the one-download-at-a-time rule holds only within a
 * single instance.
 */
public final class ModelManager {

  /**
   * Each file entry gives the expected length, the path to fetch and the local file name, in that
   * order, followed by the lowercase SHA-256 hex that isVerified and downloadFromUrl compare
   * against. A changed file needs a new size and digest, and the revision string that isInstalled
   * checks against the marker must change with them.
   */
  public static final ModelSpec ENGLISH_TO_CHINESE = new ModelSpec(
      "opus-mt-en-zh-int8", "English to Chinese",
      "Local English to Simplified Chinese translation", "onnx-community/opus-mt-en-zh",
      "4dc37afc6deb160f4c9048260d48019ee497658e",
      new CallRequest(52875078L, "onnx/encoder_model_int8.onnx", "encoder_model_int8.onnx",
          "cb02c542d2ab3010766031f3ce04e9041ffb6bd2df15caa7c41f3aead7cfe6dc"),
      new CallRequest(193290224L, "onnx/decoder_model_merged_int8.onnx",
          "decoder_model_merged_int8.onnx",
          "c6fe901b5bae6235237f07ac0dfb421bf2a14aaaa02d4024bd1965be5b1d215e"),
      new CallRequest(6380952L, "tokenizer.json", "tokenizer.json",
          "d0c7da27056e8f42adce9e76d8e792e5daa64e15f5acd2e7aabf0121877dd4c1"),
      new CallRequest(1520L, "config.json", "config.json",
          "ed3129cecc03a7e8301def052c0f41a7ed709656dcfd68755b428ce4a0a60edc"));

  public static final ModelSpec CHINESE_TO_ENGLISH = new ModelSpec(
      "opus-mt-zh-en-int8", "Chinese to English",
      "Local Simplified Chinese to English translation", "onnx-community/opus-mt-zh-en-ONNX",
      "29ffc74b143c31c3d3d580d26ad504d163f3893b",
      new CallRequest(52875078L, "onnx/encoder_model_int8.onnx", "encoder_model_int8.onnx",
          "86b0dc5a1d5d8062583800654864aae1311fce2172bba80910d02020d3693577"),
      new CallRequest(193290224L, "onnx/decoder_model_merged_int8.onnx",
          "decoder_model_merged_int8.onnx",
          "3add845e1912536a0ef935c773c217a9afa3af00b640b5489eac7ccd1a21bab0"),
      new CallRequest(6381339L, "tokenizer.json", "tokenizer.json",
          "b306d0301cf280bfd647d7067b5ade2a97b987e6d678df110703c002433643ff"),
      new CallRequest(1384L, "config.json", "config.json",
          "20b6e1e4d0059fd5d3eeab5080cbe26040ec0956236fb5c726621b86e86aec83"));

  /**
   * One model serves both directions (route codes 3 and 4). Its remote "quantized" files are saved
   * under the same local int8 names that the two opus specs use.
   */
  public static final ModelSpec KOREAN_ENGLISH = new ModelSpec(
      "m2m100-korean-english-int8", "Korean and English",
      "Local Korean and English translation with safe English bridges", "Xenova/m2m100_418M",
      "9c374f0b7aca709787cea97b047bfbbd1559d177",
      new CallRequest(287856370L, "onnx/encoder_model_quantized.onnx", "encoder_model_int8.onnx",
          "13a94e354a9140764eb81102d77d3ec6952d796e6f113c651eeb3c3443da0386"),
      new CallRequest(344128178L, "onnx/decoder_model_merged_quantized.onnx",
          "decoder_model_merged_int8.onnx",
          "007654bcabb6cea6fd3bde34ce933137b431330b3755781145d7b6906270b45a"),
      new CallRequest(7988527L, "tokenizer.json", "tokenizer.json",
          "03d9e111731c2d71f39a2c2a88499743e4c251385d07f0384b4349a23ba54363"),
      new CallRequest(908L, "config.json", "config.json",
          "1dbdf77ddc7809acd4c54ccf0eab46f840b40174afb1b6f6de8787244e832938"));

  /**
   * These models keep their weights in separate ".onnx.data" files, and each one is its own entry,
   * so it is resumed and hash-checked on its own.
   */
  public static final ModelSpec ENGLISH_TO_INDIC = new ModelSpec(
      "indictrans2-en-indic-int8", "English to Indian languages",
      "English to 22 Indian languages", "example-user/indictrans2-en-indic-dist-200M-ONNX-int8",
      "13c1cd9517d7ea3c3ea0bbf6ae5c7dff0b7533b2",
      new CallRequest(831399L, "encoder_model.onnx", "encoder_model.onnx",
          "87c3d6c6fbc48d9d7081927f3bd59915d5443a06cb63460e0d3705bae74de5a9"),
      new CallRequest(73791488L, "encoder_model.onnx.data", "encoder_model.onnx.data",
          "71a4d119514411a3cb3f9d76d2d88d5c4eac7c8e907397d62d5b29e2468a0c16"),
      new CallRequest(2037502L, "decoder_model.onnx", "decoder_model.onnx",
          "58c0fafb7ba0f343acba8643a386fab08143d49ef24472cefaecc87080f44e75"),
      new CallRequest(203048944L, "decoder_shared.onnx.data", "decoder_shared.onnx.data",
          "902314746ac629ae2ff584709c03eecdb0b3f7be4fb70ce0ff1bfbe66f14e574"),
      new CallRequest(1850479L, "decoder_with_past_model.onnx", "decoder_with_past_model.onnx",
          "a2e9a87ff7563f5fc87fe8102188be37fb66771cf30970e649ca67be7f895497"),
      new CallRequest(3906621L, "tokenizer_src.json", "tokenizer_src.json",
          "ac1930c411028ba3a7929f35bc7f62d2e5e837ca24150b661de4f4606469eeca"),
      new CallRequest(23869629L, "tokenizer_tgt.json", "tokenizer_tgt.json",
          "51b05cd37636765e158146534d54452be558df32c6ab06ba4caeecdd0266a580"),
      new CallRequest(163L, "generation_config.json", "generation_config.json",
          "6c8b29ae72e680d5a2d9e849567f6f556d3f4e9bbd42434964a646f49b556972"),
      new CallRequest(70L, "tokenizer_meta.json", "tokenizer_meta.json",
          "9f18574a040d815695f98ac53e7d8ca18ae38b90a339eb59301690fccfc62437"));

  public static final ModelSpec INDIC_TO_ENGLISH = new ModelSpec(
      "indictrans2-indic-en-int8", "Indian languages to English",
      "22 Indian languages to English", "example-user/indictrans2-indic-en-dist-200M-ONNX-int8",
      "bec0323431a336e6889e9de498f0041e4d6387e4",
      new CallRequest(831436L, "encoder_model.onnx", "encoder_model.onnx",
          "79dd1c3d9f90f8bbd48effcc2d150616ac3a97525c8081481f14cd5095567ca6"),
      new CallRequest(120068096L, "encoder_model.onnx.data", "encoder_model.onnx.data",
          "6c402df00dfc45a69607e0231e1e5fd884508b19ca664836c94dd61bfa1ba137"),
      new CallRequest(1585382L, "decoder_model.onnx", "decoder_model.onnx",
          "845cdbaf0ee97d3c8ddff249a2e2d6e475d7ae1781157fcc6d0d651405bb8dd6"),
      new CallRequest(110052040L, "decoder_shared.onnx.data", "decoder_shared.onnx.data",
          "abe939ce4d60bcbb9744790640188686c8af084083eb50d63bdbb7266a325d9a"),
      new CallRequest(1398395L, "decoder_with_past_model.onnx", "decoder_with_past_model.onnx",
          "bcc818db56bc681fab2d50ca31b99dbcb5f82abbce4dccc92946edf5906fa86e"),
      new CallRequest(23876630L, "tokenizer_src.json", "tokenizer_src.json",
          "d15ba1265a61b3b66122aab74e888442093a2c711f51b0f9896108661e1d346c"),
      new CallRequest(3899748L, "tokenizer_tgt.json", "tokenizer_tgt.json",
          "053e948b03403ad9adc43a08e7e5c5d83854fffeddf1aae85e3ca82258698575"),
      new CallRequest(163L, "generation_config.json", "generation_config.json",
          "6c8b29ae72e680d5a2d9e849567f6f556d3f4e9bbd42434964a646f49b556972"),
      new CallRequest(70L, "tokenizer_meta.json", "tokenizer_meta.json",
          "3e4a3e3131ae95cfd8a84d0de5ca1b00a06752fcebae44b3e641c909166d7d1d"));

  /**
   * Its tokenizer entries have the same sizes and digests as entries in the other Indic specs, but
   * every model has its own folder, so identical files are still downloaded once per model.
   */
  public static final ModelSpec INDIC_TO_INDIC = new ModelSpec(
      "indictrans2-indic-indic-int8", "Indian language to Indian language",
      "Translation between 22 Indian languages", "example-user/indictrans2-indic-indic-dist-320M-ONNX-int8",
      "802c1df2ba4102981f7af134b6ef4a00c65f1939",
      new CallRequest(831435L, "encoder_model.onnx", "encoder_model.onnx",
          "0b965dfef8d5ba16603a9fbcc9d326acf6438e2768c52f6816004d9956e15810"),
      new CallRequest(120068096L, "encoder_model.onnx.data", "encoder_model.onnx.data",
          "914b82d0a08240d8cc133034a0958733ffc4d98b13a69111029ed8a85a9c159b"),
      new CallRequest(2037642L, "decoder_model.onnx", "decoder_model.onnx",
          "33f6dd13aff20d67cb659cc534b918f947c75691c7ee54a5494406f757923092"),
      new CallRequest(203048944L, "decoder_shared.onnx.data", "decoder_shared.onnx.data",
          "5b35423deb71577d1bb95d7abb702042bdf5724846e8b21a8cb9f6757c54dfd7"),
      new CallRequest(1850619L, "decoder_with_past_model.onnx", "decoder_with_past_model.onnx",
          "0f1f620993308f01f23460a60d534e3bd92e73d8d6e74141bcdb7ecbaaf86abb"),
      new CallRequest(23876630L, "tokenizer_src.json", "tokenizer_src.json",
          "d15ba1265a61b3b66122aab74e888442093a2c711f51b0f9896108661e1d346c"),
      new CallRequest(23869629L, "tokenizer_tgt.json", "tokenizer_tgt.json",
          "51b05cd37636765e158146534d54452be558df32c6ab06ba4caeecdd0266a580"),
      new CallRequest(168L, "generation_config.json", "generation_config.json",
          "8eed3ca41af1a8bcfc433db9444d8967d3fdf500239ad70adda780b701d2f3b2"),
      new CallRequest(71L, "tokenizer_meta.json", "tokenizer_meta.json",
          "6835ed2487318967fcc5669e153e5fcf138e3b73026130c8921fe59b7e3597c1"));

  public static final List<ModelSpec> INDIC_MODELS = Collections.unmodifiableList(
      Arrays.asList(ENGLISH_TO_INDIC, INDIC_TO_ENGLISH, INDIC_TO_INDIC));
  /**
   * findModel scans this list in this order, so a spec that is left out cannot be found by id.
   */
  public static final List<ModelSpec> ALL_MODELS = Collections.unmodifiableList(Arrays.asList(
      ENGLISH_TO_CHINESE, CHINESE_TO_ENGLISH, KOREAN_ENGLISH, ENGLISH_TO_INDIC, INDIC_TO_ENGLISH,
      INDIC_TO_INDIC));

  /**
   * routeCode returns these values. modelForCode maps 1-4 and 11-13 to one direct model, while
   * 5-10 only get a two-model chain through English from routeModels and installedRouteModels.
   */
  private static final int ROUTE_ENGLISH_CHINESE = 1;
  private static final int ROUTE_CHINESE_ENGLISH = 2;
  private static final int ROUTE_ENGLISH_KOREAN = 3;
  private static final int ROUTE_KOREAN_ENGLISH = 4;
  private static final int ROUTE_CHINESE_INDIC = 5;
  private static final int ROUTE_INDIC_CHINESE = 6;
  private static final int ROUTE_CHINESE_KOREAN = 7;
  private static final int ROUTE_KOREAN_CHINESE = 8;
  private static final int ROUTE_KOREAN_INDIC = 9;
  private static final int ROUTE_INDIC_KOREAN = 10;
  private static final int ROUTE_ENGLISH_INDIC = 11;
  private static final int ROUTE_INDIC_ENGLISH = 12;
  private static final int ROUTE_INDIC_INDIC = 13;

  /** Lower-case language names mapped to their IndicTrans2 language tags. */
  public static final Map<String, String> LANGUAGE_CODES;

  static {
    // A LinkedHashMap keeps insertion order, so iteration lists English first and then the rest
    // alphabetically. Because "english" is a key, indicLanguageCode("English") is non-null, which
    // is why routeCode leaves English out of its Indic flags.
    Map<String, String> map = new LinkedHashMap<>();
    map.put("english", "eng_Latn");
    map.put("assamese", "asm_Beng");
    map.put("bengali", "ben_Beng");
    map.put("bodo", "brx_Deva");
    map.put("dogri", "doi_Deva");
    map.put("gujarati", "guj_Gujr");
    map.put("hindi", "hin_Deva");
    map.put("kannada", "kan_Knda");
    map.put("kashmiri", "kas_Arab");
    map.put("konkani", "gom_Deva");
    map.put("maithili", "mai_Deva");
    map.put("malayalam", "mal_Mlym");
    map.put("manipuri", "mni_Mtei");
    map.put("marathi", "mar_Deva");
    map.put("nepali", "npi_Deva");
    map.put("odia", "ory_Orya");
    map.put("punjabi", "pan_Guru");
    map.put("sanskrit", "san_Deva");
    map.put("santali", "sat_Olck");
    map.put("sindhi", "snd_Arab");
    map.put("tamil", "tam_Taml");
    map.put("telugu", "tel_Telu");
    map.put("urdu", "urd_Arab");
    LANGUAGE_CODES = Collections.unmodifiableMap(map);
  }

  /**
   * This is set by downloadFromUrl when it opens a connection, and its finally block clears it
   * only while it still points to that same connection. Volatile makes other threads see the
   * latest value.
   */
  public volatile HttpURLConnection connection;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * A single worker thread runs download tasks one after another. Together with the compareAndSet
   * in downloadModel, this keeps a second download from starting on this instance.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * downloadModel sets this with compareAndSet. recoverPartialInstall declines to run while it is
   * true so that it does not move files that a download is using.
   */
  public final AtomicBoolean downloading = new AtomicBoolean(false);
  /**
   * checkNetworkAllowed reads this before each mirror and after each chunk is read. Setting it
   * stops the running download with a CommunicationException and leaves the .partial file in place
   * for resuming. downloadModel clears it at the start.
   */
  public final AtomicBoolean paused = new AtomicBoolean(false);
  /**
   * This guards the three lastProgress fields below, which reportModelState reads and writes from
   * the download thread.
   */
  public final Object progressLock = new Object();
  /**
   * isDownloading compares this id, and it is set before the download task is queued.
   */
  public volatile String activeModelId = "";
  public String lastProgressModelId = "";
  public String lastProgressStatus = "";
  /**
   * Starting at -1 means the first update, even at 0%, never counts as a repeat.
   */
  public int lastProgressPercent = -1;
  public final Context appContext;
  public final BackendClient settings;
  /**
   * This is the root for every model, not only the Indic ones. Installed models live in
   * modelsDir/<id> and downloads in modelsDir/<id>.download. deleteRecursively refuses to delete
   * anything outside it.
   */
  public final File modelsDir;

  public ModelManager(Context context, BackendClient settings) {
    // Only the application context is kept, so a long-lived manager does not hold on to a
    // shorter-lived context that was passed in.
    appContext = context.getApplicationContext();
    this.settings = settings;
    modelsDir = new File(appContext.getFilesDir(), "ai-models/indictrans2");
  }

  /**
   * Only direct routes map to a model here. The bridged codes 5-10 and 14 return null, so callers
   * that need those must go through routeModels.
   */
  public static ModelSpec modelForCode(int routeCode) {
    switch (routeCode) {
      case ROUTE_ENGLISH_CHINESE:
        return ENGLISH_TO_CHINESE;
      case ROUTE_CHINESE_ENGLISH:
        return CHINESE_TO_ENGLISH;
      case ROUTE_ENGLISH_KOREAN:
      case ROUTE_KOREAN_ENGLISH:
        return KOREAN_ENGLISH;
      case ROUTE_ENGLISH_INDIC:
        return ENGLISH_TO_INDIC;
      case ROUTE_INDIC_ENGLISH:
        return INDIC_TO_ENGLISH;
      case ROUTE_INDIC_INDIC:
        return INDIC_TO_INDIC;
      default:
        return null;
    }
  }

  /**
   * Re-hashes every file of an installed model.  When a file fails, the install marker is removed,
   * the verified files are moved back into the download folder and the rest is deleted, so that a
   * later download only fetches what is missing.
   */
  public final boolean recoverPartialInstall(ModelSpec model) {
    // It does nothing for a null model, while a download is running, or when the cheap
    // size-and-revision check already fails. In those cases it reports false and leaves everything
    // unchanged.
    if (model == null || downloading.get() || !isInstalled(model)) {
      return false;
    }
    final File installedDir = modelDir(model);
    final File cacheDir = new File(modelsDir, model.id + ".download");
    final ArrayList<CallRequest> verified = new ArrayList<>();
    try {
      for (CallRequest file : model.files) {
        // This hashes every byte of every file, which is several hundred megabytes for the larger
        // models, so the call is slow.
        if (isVerified(new File(installedDir, file.fileName), file)) {
          verified.add(file);
        }
      }
      // When every file verifies, it returns true and leaves the installation untouched.
      if (verified.size() == model.files.size()) {
        return true;
      }
      // The marker is deleted first, so isInstalled reports false even if a later step stops
      // partway.
      final File marker = new File(installedDir, "installed.json");
      if (marker.exists()) {
        marker.delete();
      }
      // If the download folder cannot be made, the marker is already gone, so the model now counts
      // as not installed.
      if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
        return false;
      }
      for (CallRequest file : model.files) {
        final File target = new File(installedDir, file.fileName);
        final File pending = new File(cacheDir, file.fileName);
        final File pendingParent = pending.getParentFile();
        // A file whose folder cannot be created is skipped here and then deleted with the rest of
        // installedDir below.
        if (pendingParent != null && !pendingParent.isDirectory() && !pendingParent.mkdirs()) {
          continue;
        }
        // Verified files are moved under their final names, not ".partial". downloadedBytes counts
        // them in full, and activateBackupModel accepts them through isVerified without fetching
        // them again.
        if (verified.contains(file)) {
          if (pending.exists()) {
            // Any stale copy is removed first so the rename target is free. The result of the
            // rename itself is not checked.
            pending.delete();
          }
          target.renameTo(pending);
        } else if (target.exists()) {
          target.delete();
        }
      }
      // This removes whatever is left in the installed folder, including files that no spec lists.
      deleteRecursively(installedDir);
    } catch (Exception ignored) {
    }
    // Both a completed move and a swallowed exception end here. False therefore means the model is
    // no longer fully installed, not that recovery failed.
    return false;
  }

  /**
   * The comparison ignores case and surrounding spaces. For example, " HINDI " trims and
   * lowercases to "hindi", maps to hin_Deva and returns true. "English" also returns true because
   * it is a key in LANGUAGE_CODES.
   */
  public static boolean supportsLanguage(String language) {
    return "Chinese".equalsIgnoreCase(trimmedOrEmpty(language))
        || "Korean".equalsIgnoreCase(trimmedOrEmpty(language))
        || indicLanguageCode(language) != null;
  }

  /** Classifies a language pair; 14 means no local route exists. */
  public static int routeCode(String source, String target) {
    final boolean sourceEnglish = "English".equalsIgnoreCase(trimmedOrEmpty(source));
    final boolean targetEnglish = "English".equalsIgnoreCase(trimmedOrEmpty(target));
    final boolean sourceChinese = "Chinese".equalsIgnoreCase(trimmedOrEmpty(source));
    final boolean targetChinese = "Chinese".equalsIgnoreCase(trimmedOrEmpty(target));
    final boolean sourceKorean = "Korean".equalsIgnoreCase(trimmedOrEmpty(source));
    final boolean targetKorean = "Korean".equalsIgnoreCase(trimmedOrEmpty(target));
    // English is excluded here because LANGUAGE_CODES contains it. Without that, English to
    // English would reach the Indic-to-Indic check and return 13 instead of 14.
    final boolean sourceIndic = indicLanguageCode(source) != null && !sourceEnglish;
    final boolean targetIndic = indicLanguageCode(target) != null && !targetEnglish;

    // The checks run in order and the first match wins. Chinese to Chinese matches nothing and
    // gives 14, while Hindi to Hindi (or Tamil to Tamil) satisfies both Indic flags and gives 13.
    if (sourceEnglish && targetChinese) {
      return ROUTE_ENGLISH_CHINESE;
    }
    if (sourceChinese && targetEnglish) {
      return ROUTE_CHINESE_ENGLISH;
    }
    if (sourceEnglish && targetKorean) {
      return ROUTE_ENGLISH_KOREAN;
    }
    if (sourceKorean && targetEnglish) {
      return ROUTE_KOREAN_ENGLISH;
    }
    if (sourceChinese && targetKorean) {
      return ROUTE_CHINESE_KOREAN;
    }
    if (sourceKorean && targetChinese) {
      return ROUTE_KOREAN_CHINESE;
    }
    if (sourceChinese && targetIndic) {
      return ROUTE_CHINESE_INDIC;
    }
    if (sourceIndic && targetChinese) {
      return ROUTE_INDIC_CHINESE;
    }
    if (sourceKorean && targetIndic) {
      return ROUTE_KOREAN_INDIC;
    }
    if (sourceIndic && targetKorean) {
      return ROUTE_INDIC_KOREAN;
    }
    if (sourceEnglish && targetIndic) {
      return ROUTE_ENGLISH_INDIC;
    }
    if (sourceIndic && targetEnglish) {
      return ROUTE_INDIC_ENGLISH;
    }
    if (sourceIndic && targetIndic) {
      return ROUTE_INDIC_INDIC;
    }
    return 14;
  }

  /**
   * Returns the ordered model chain for a local route.  Pairs without a direct model are
   * translated through English in two steps.
   */
  public static java.util.List<ModelSpec> routeModels(String source, String target) {
    final int code = routeCode(source, target);
    // These name the first leg, which brings the source language into English before the second
    // model translates out of it.
    final ModelSpec chineseTransport = CHINESE_TO_ENGLISH;
    final ModelSpec indicTransport = INDIC_TO_ENGLISH;
    if (code == ROUTE_CHINESE_INDIC) {
      return java.util.Collections.unmodifiableList(java.util.Arrays.asList(
          chineseTransport, ENGLISH_TO_INDIC));
    }
    if (code == ROUTE_INDIC_CHINESE) {
      return java.util.Collections.unmodifiableList(java.util.Arrays.asList(
          indicTransport, ENGLISH_TO_CHINESE));
    }
    if (code == ROUTE_CHINESE_KOREAN) {
      return java.util.Collections.unmodifiableList(java.util.Arrays.asList(
          chineseTransport, KOREAN_ENGLISH));
    }
    if (code == ROUTE_KOREAN_CHINESE) {
      return java.util.Collections.unmodifiableList(java.util.Arrays.asList(
          KOREAN_ENGLISH, ENGLISH_TO_CHINESE));
    }
    if (code == ROUTE_KOREAN_INDIC) {
      return java.util.Collections.unmodifiableList(java.util.Arrays.asList(
          KOREAN_ENGLISH, ENGLISH_TO_INDIC));
    }
    if (code == ROUTE_INDIC_KOREAN) {
      return java.util.Collections.unmodifiableList(java.util.Arrays.asList(
          indicTransport, KOREAN_ENGLISH));
    }
    // This route always uses the two-model bridge, even though a direct INDIC_TO_INDIC spec
    // exists. Only installedRouteModels falls back to that direct model.
    if (code == ROUTE_INDIC_INDIC) {
      return java.util.Collections.unmodifiableList(java.util.Arrays.asList(
          indicTransport, ENGLISH_TO_INDIC));
    }
    // Every remaining code is direct, or 14, where modelForCode returns null and the result
    // becomes an empty list.
    final ModelSpec direct = modelForCode(code);
    return direct == null ? java.util.Collections.emptyList()
        : java.util.Collections.singletonList(direct);
  }

  /**
   * Like {@link #routeModels}, but only returns models whose ids are in {@code installedIds}.
   * An Indian-to-Indian route falls back to the direct model when the English bridge is missing.
   */
  public static List<ModelSpec> installedRouteModels(String source, String target,
      HashSet<String> installedIds) {
    final int code = routeCode(source, target);
    // A bridged route needs both legs installed. Otherwise installedPair returns empty, and since
    // modelForCode returns null for these codes, the method ends with an empty list and never
    // returns half a chain.
    if (code == ROUTE_CHINESE_INDIC) {
      return installedPair(installedIds, CHINESE_TO_ENGLISH, ENGLISH_TO_INDIC);
    }
    if (code == ROUTE_INDIC_CHINESE) {
      return installedPair(installedIds, INDIC_TO_ENGLISH, ENGLISH_TO_CHINESE);
    }
    if (code == ROUTE_CHINESE_KOREAN) {
      return installedPair(installedIds, CHINESE_TO_ENGLISH, KOREAN_ENGLISH);
    }
    if (code == ROUTE_KOREAN_CHINESE) {
      return installedPair(installedIds, KOREAN_ENGLISH, ENGLISH_TO_CHINESE);
    }
    if (code == ROUTE_KOREAN_INDIC) {
      return installedPair(installedIds, KOREAN_ENGLISH, ENGLISH_TO_INDIC);
    }
    if (code == ROUTE_INDIC_KOREAN) {
      return installedPair(installedIds, INDIC_TO_ENGLISH, KOREAN_ENGLISH);
    }
    // The bridge is preferred. Only when one of its legs is missing does the code fall through to
    // the direct INDIC_TO_INDIC check below.
    if (code == ROUTE_INDIC_INDIC) {
      final List<ModelSpec> bridged = installedPair(installedIds, INDIC_TO_ENGLISH,
          ENGLISH_TO_INDIC);
      if (!bridged.isEmpty()) {
        return bridged;
      }
    }
    final ModelSpec direct = modelForCode(code);
    // Membership in installedIds is the only test here, and no files are checked. A null
    // installedIds throws a NullPointerException.
    if (direct != null && installedIds.contains(direct.id)) {
      return Collections.singletonList(direct);
    }
    return Collections.emptyList();
  }

  public static List<ModelSpec> installedPair(HashSet<String> installedIds, ModelSpec first,
      ModelSpec second) {
    // The result holds both models in the given order, or it is empty. It never holds just one of
    // them.
    if (installedIds.contains(first.id) && installedIds.contains(second.id)) {
      return Collections.unmodifiableList(Arrays.asList(first, second));
    }
    return Collections.emptyList();
  }

  /** Looks up a model by its id. */
  public static ModelSpec findModel(String modelId) {
    if (modelId != null) {
      // A null or unknown id returns null.
      for (ModelSpec model : ALL_MODELS) {
        if (model.id.equals(modelId)) {
          return model;
        }
      }
    }
    return null;
  }

  /**
   * This matches the local fileName, not the remote path. For KOREAN_ENGLISH,
   * "encoder_model_int8.onnx" is found but "onnx/encoder_model_quantized.onnx" is not.
   */
  public static CallRequest findFile(ModelSpec model, String fileName) {
    if (model != null && fileName != null) {
      for (CallRequest item : model.files) {
        if (item.fileName.equals(fileName)) {
          return item;
        }
      }
    }
    return null;
  }

  public static String indicLanguageCode(String language) {
    // Lowercasing with Locale.US avoids locale-specific case rules such as the Turkish dotless i.
    // Chinese, Korean and unknown names return null, and English returns eng_Latn.
    return LANGUAGE_CODES.get(trimmedOrEmpty(language).toLowerCase(Locale.US));
  }


  /**
   * This check is cheap: it reads the marker, compares the revision and checks that each file
   * exists with the exact expected length, without hashing. recoverPartialInstall does the full
   * hash check.
   */
  public final boolean isInstalled(ModelSpec model) {
    final File dir = modelDir(model);
    final File marker = new File(dir, "installed.json");
    if (!marker.isFile()) {
      return false;
    }
    try {
      // readStateFile rejects markers over 16 KiB. That failure, unreadable JSON and any other
      // exception all report not installed.
      final JSONObject state = new JSONObject(new String(readStateFile(marker), StandardCharsets.UTF_8));
      // optString gives "" when the key is missing, so a marker without a revision never matches.
      if (!model.revision.equals(state.optString("revision"))) {
        return false;
      }
      for (CallRequest item : model.files) {
        final File file = new File(dir, item.fileName);
        if (!file.isFile() || file.length() != item.sizeBytes) {
          return false;
        }
      }
      return true;
    } catch (Exception failure) {
      return false;
    }
  }

  /**
   * A null model gives 0, and an installed model gives its full total. Otherwise, files with the
   * exact length in the download folder count in full, and partials count up to their expected
   * size. For example, a complete 1,384-byte config.json plus a 3,000,000-byte tokenizer partial
   * gives 3,001,384. A complete file of the wrong length with no partial adds nothing.
   */
  public final long downloadedBytes(ModelSpec model) {
    if (model == null) {
      return 0L;
    }
    final long total = model.totalBytes;
    if (isInstalled(model)) {
      return total;
    }
    final File dir = new File(modelsDir, model.id + ".download");
    long downloaded = 0L;
    for (CallRequest file : model.files) {
      final long expected = file.sizeBytes;
      final File complete = new File(dir, file.fileName);
      if (complete.isFile() && complete.length() == expected) {
        downloaded += expected;
        continue;
      }
      final File partial = new File(dir, file.fileName + ".partial");
      if (partial.isFile()) {
        downloaded += Math.min(expected, Math.max(0L, partial.length()));
      }
    }
    // The final clamp keeps the result between 0 and the model's total.
    return Math.min(total, Math.max(0L, downloaded));
  }

  /**
   * Verifies the files gathered in the model's download folder, promotes verified partial files,
   * and moves the folder into place as the installed model.
   */
  public final boolean activateBackupModel(ModelSpec model) {
    // A null model throws a NullPointerException here, before any file is touched.
    final File cacheDir = new File(modelsDir, model.id.concat(".download"));
    for (CallRequest item : model.files) {
      final File complete = new File(cacheDir, item.fileName);
      // A complete file must pass the full size and hash check. If it fails and no partial passes
      // either, a SecurityException is thrown and the folder is left as it was.
      if (isVerified(complete, item)) {
        continue;
      }
      final File partial = new File(cacheDir, item.fileName.concat(".partial"));
      if (!isVerified(partial, item)) {
        throw new SecurityException("A backup translation file failed verification.");
      }
      // A verified partial is renamed to the complete name, so the folder can be installed as a
      // whole.
      replaceFile(partial, complete);
    }
    // The marker is written inside the download folder first, so the single rename below brings
    // the files and the marker into place together.
    writeInstalledMarker(cacheDir, model);
    final File installedDir = modelDir(model);
    // The old install is removed before the rename, which cannot replace an existing non-empty
    // folder. Between these two steps, no installed copy exists.
    deleteRecursively(installedDir);
    final File parent = installedDir.getParentFile();
    if (parent != null && !parent.exists() && !parent.mkdirs()) {
      throw new IllegalStateException("The model folder could not be prepared.");
    }
    if (!cacheDir.renameTo(installedDir)) {
      throw new IllegalStateException("The verified model could not be activated.");
    }
    // This re-checks the new location through the marker revision and file sizes rather than
    // assuming the rename succeeded fully.
    return isInstalled(model);
  }

  /** Free space on the volume of the nearest existing ancestor of the models folder. */
  public final long availableBytes() {
    File existing = modelsDir.getParentFile();
    final File filesDir = appContext.getFilesDir();
    // StatFs needs a path that exists, so the loop walks up to the nearest existing ancestor. If
    // none exists, the app files folder is used.
    while (existing != null && !existing.exists()) {
      existing = existing.getParentFile();
    }
    final File target = existing != null ? existing : filesDir;
    return new StatFs(target.getAbsolutePath()).getAvailableBytes();
  }

  /**
   * When there is no connectivity service or no active network, this returns false.
   */
  public final boolean isMeteredNetwork() {
    final ConnectivityManager manager =
        (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager == null) {
      return false;
    }
    // Metered is only reported while a network is active.
    return manager.getActiveNetwork() != null && manager.isActiveNetworkMetered();
  }

  public final void reportModelState(MultiHandler callback, ModelSpec model,
      int percent, String message) {
    if (callback == null) {
      return;
    }
    // The percent is clamped, so 130 becomes 100 and -5 becomes 0. A null message becomes an empty
    // status.
    final int boundedPercent = Math.max(0, Math.min(100, percent));
    final String status = message == null ? "" : message;
    // A repeat is skipped only when the model, percent and status all match. A new status at the
    // same percent still gets posted. A null model throws a NullPointerException here.
    synchronized (progressLock) {
      // Skip repeated identical updates.
      if (model.id.equals(lastProgressModelId)
          && boundedPercent == lastProgressPercent
          && status.equals(lastProgressStatus)) {
        return;
      }
      lastProgressModelId = model.id;
      lastProgressPercent = boundedPercent;
      lastProgressStatus = status;
    }
    // The Handler runs the TaggedTask4 runnable on the main looper, so the callback is reached
    // from the main thread.
    mainHandler.post(new TaggedTask4(callback, model, boundedPercent,
        status));
  }

  public final void downloadFromMirrors(ModelSpec model, CallRequest item,
      File file, RetryEventsJob models) throws CommunicationException {
    final Context context = appContext;
    final String configuredMirrors =
        context.getString(R.string.dw_translation_model_mirrors);
    // The same-object check singles out the two opus Chinese specs, and the result is passed to
    // the mirror list builder.
    boolean chineseRoute = model == ENGLISH_TO_CHINESE
        || model == CHINESE_TO_ENGLISH;
    // mirrorUrls receives the repository, revision, branch, file path, Chinese-route flag, region
    // flag and the mirror string from app resources. The candidates it returns are tried in that
    // order.
    List<String> candidates = ChatUtils.buildModelUrls(model.repository,
        model.revision, "master", item.remotePath, chineseRoute,
        ChatUtils.isLikelyInChina(context), configuredMirrors);
    Exception lastFailure = null;
    for (String candidate : candidates) {
      // Checking before each candidate means a pause or lost network stops the loop instead of
      // trying the next mirror.
      checkNetworkAllowed();
      try {
        downloadFromUrl(candidate, item, file, models);
        return;
      } catch (Exception failure) {
        lastFailure = failure;
        // Pauses and network-wait CommunicationExceptions end the loop at once. Other failures,
        // such as a bad HTTP status or a checksum mismatch, move on to the next mirror.
        if (failure instanceof CommunicationException) {
          throw (CommunicationException) failure;
        }
        if (paused.get()) {
          throw new CommunicationException(
              "Download paused. Progress is saved and will resume.");
        }
      }
    }
    // An empty candidate list ends with the "No model source is configured." detail. Either way
    // the error is an IllegalStateException, not a CommunicationException.
    String detail = lastFailure == null ? "No model source is configured."
        : errorMessage(lastFailure);
    throw new IllegalStateException(
        "Translation download paused. " + detail);
  }

  public final TextFlags downloadFromBackup(ModelSpec model, MultiHandler callback) {
    final Context context = appContext;
    try {
      // The first report shows how much is already saved on disk, as a percent of the model total.
      reportModelState(callback, model, model == null ? 0 : percent(downloadedBytes(model),
          model.totalBytes), "Trying secure backup source");
      for (PeerModelInfo listing : (ArrayList<PeerModelInfo>) ChatUtils.fetchModelListings(context)) {
        // A listing must match the kind, the model id and version 1. The first such listing starts
        // the peer download, and that result is returned.
        if ("translation_model".equals(listing.kind) && model.id.equals(listing.modelId)
            && listing.version == 1) {
          return PeerTransfers.startPeerDownload(appContext, new LanguagePackManager(context),
              this, null, listing, new BoundTaskCallback(this, callback, model), true);
        }
      }
      return TextFlags.of("No signed-in backup source is online.");
    } catch (Exception failure) {
      return TextFlags.of(errorMessage(failure));
    }
  }

  public final void downloadFromUrl(String url, CallRequest item,
      File destination, RetryEventsJob models) throws CommunicationException, IOException {
    checkNetworkAllowed();
    final File parent = destination.getParentFile();
    if (parent != null && !parent.exists() && !parent.mkdirs()) {
      throw new IllegalStateException(
          "The model file folder could not be created.");
    }
    final File partial = new File(
        destination.getParentFile(), destination.getName() + ".partial");
    // A leftover partial sets the resume offset. Without one, the download starts at byte 0.
    long downloaded = partial.isFile() ? partial.length() : 0L;
    // A partial longer than the expected file cannot be a prefix of it, so it is thrown away.
    if (downloaded > item.sizeBytes) {
      if (!partial.delete()) {
        throw new IllegalStateException(
            "An old partial download could not be replaced.");
      }
      downloaded = 0L;
    }
    // A partial that is exactly full size is promoted without any network call if its hash
    // matches, and deleted to start over if not. The expected hex must be lowercase, since
    // sha256Hex outputs lowercase and MessageDigest.isEqual compares the bytes exactly.
    if (downloaded == item.sizeBytes) {
      if (MessageDigest.isEqual(
          sha256Hex(partial).getBytes(StandardCharsets.US_ASCII),
          item.sha256Hex.getBytes(StandardCharsets.US_ASCII))) {
        replaceFile(partial, destination);
        return;
      }
      if (!partial.delete()) {
        throw new IllegalStateException(
            "An invalid partial download could not be replaced.");
      }
      downloaded = 0L;
    }
    URL remote = new URL(url);
    // Only https URLs are opened. The protocol is checked again after getResponseCode, because
    // redirects may end at a different final URL.
    if (!"https".equalsIgnoreCase(remote.getProtocol())) {
      throw new SecurityException("A secure model source is required.");
    }
    HttpURLConnection current = (HttpURLConnection) remote.openConnection();
    connection = current;
    current.setConnectTimeout(20000);
    current.setReadTimeout(60000);
    current.setInstanceFollowRedirects(true);
    current.setRequestProperty("User-Agent", "DW-Eagle-Communicator-Android");
    // This asks for the rest of the file. With 400 bytes saved, the header is "bytes=400-".
    if (downloaded > 0L) {
      current.setRequestProperty("Range", "bytes=" + downloaded + "-");
    }
    final int code;
    try {
      code = current.getResponseCode();
    } catch (IOException failure) {
      current.disconnect();
      if (connection == current) {
        connection = null;
      }
      throw failure;
    }
    if (!"https".equalsIgnoreCase(current.getURL().getProtocol())) {
      current.disconnect();
      throw new SecurityException("The model source redirected to an insecure address.");
    }
    // A resume counts only when a range was requested and the status is 206. A 200 means the whole
    // file is coming, so the offset drops to 0 and the partial is opened without append, which
    // truncates it.
    final boolean resumed = code == HttpURLConnection.HTTP_PARTIAL && downloaded > 0L;
    if (code < 200 || code >= 300) {
      current.disconnect();
      throw new IllegalStateException(
          "The model source returned " + code + ".");
    }
    if (resumed) {
      final String range = current.getHeaderField("Content-Range");
      // With a 400-byte offset, Content-Range must start with "bytes 400-". Otherwise appended
      // bytes would not line up with what is already saved.
      final String expectedPrefix = "bytes " + downloaded + "-";
      if (range == null || !range.toLowerCase(Locale.US).startsWith(expectedPrefix)) {
        current.disconnect();
        throw new SecurityException("The model source returned an invalid resume range.");
      }
    } else {
      downloaded = 0L;
    }
    try (BufferedInputStream input = new BufferedInputStream(current.getInputStream());
        FileOutputStream output = new FileOutputStream(partial, resumed)) {
      final byte[] buffer = new byte[128 * 1024];
      int read;
      while ((read = input.read(buffer)) != -1) {
        if (read == 0) {
          continue;
        }
        // Checking after each chunk lets a pause or network loss stop the file midway. Bytes
        // already written stay in the partial for the next resume.
        checkNetworkAllowed();
        downloaded += read;
        // The size check comes before the write, so the partial never grows past the expected
        // length.
        if (downloaded > item.sizeBytes) {
          throw new SecurityException("The model file was larger than expected.");
        }
        output.write(buffer, 0, read);
        // Progress is the models object's delay (the bytes before this file) plus this file's
        // bytes, over the total of the model it carries. Since the status text stays the same,
        // reportModelState posts only when the percent changes.
        final ModelSpec progressModel = (ModelSpec) models.timeUnit;
        ((ModelManager) models.owner).reportModelState((MultiHandler) models.items,
            progressModel, percent(models.delay + downloaded, progressModel.totalBytes),
            "Downloading ".concat(progressModel.displayName()));
      }
      // Syncing before the streams close puts the written bytes on disk, so a later resume offset
      // matches what is actually stored.
      output.getFD().sync();
    } finally {
      current.disconnect();
      // The shared field is cleared only if it still points to this connection.
      if (connection == current) {
        connection = null;
      }
    }
    // A stream that ends early leaves its partial in place, so the next attempt resumes from
    // there.
    if (downloaded != item.sizeBytes) {
      throw new IllegalStateException("The model download was incomplete.");
    }
    if (!MessageDigest.isEqual(
        sha256Hex(partial).getBytes(StandardCharsets.US_ASCII),
        item.sha256Hex.getBytes(StandardCharsets.US_ASCII))) {
      // On a checksum mismatch the partial is deleted, so the next attempt starts from byte 0.
      partial.delete();
      throw new SecurityException("The model checksum did not match.");
    }
    replaceFile(partial, destination);
  }

  /**
   * Each model's folder is named after its id, directly under modelsDir.
   */
  public final File modelDir(ModelSpec model) {
    return new File(modelsDir, model.id);
  }

  public final void checkNetworkAllowed()
      throws CommunicationException {
    // A pause is checked first, so it wins over any network state.
    if (paused.get()) {
      throw new CommunicationException(
          "Download paused. Progress is saved and will resume.");
    }
    final ConnectivityManager manager =
        (ConnectivityManager) appContext.getSystemService(
            Context.CONNECTIVITY_SERVICE);
    // Without a connectivity service, the download is allowed to continue.
    if (manager == null) {
      return;
    }
    if (manager.getActiveNetwork() == null) {
      throw new CommunicationException(
          "Waiting for a network connection. Progress is saved.");
    }
    // On a metered network the download continues only when the setting for downloading
    // translation models over mobile data is on.
    if (manager.isActiveNetworkMetered()
        && !settings.isTranslationOverMobileData()) {
      throw new CommunicationException(
          "Waiting for Wi-Fi. Mobile data downloads are off.");
    }
  }

  public final void downloadModel(ModelSpec model, MultiHandler callback) {
    // compareAndSet claims the flag. A second call posts a DeferredAction with the busy message and
    // returns without changing activeModelId or paused.
    if (!downloading.compareAndSet(false, true)) {
      mainHandler.post(new DeferredAction(8, callback, model, "Another model is already downloading.",
          false));
      return;
    }
    activeModelId = model.id;
    // paused is cleared before the task is queued, so an earlier pause does not stop the new
    // download at its first check.
    paused.set(false);
    executor.execute(new TaggedTask(this, model, callback, 21));
  }

  public static void replaceFile(File source, File destination) {
    // The old file is deleted before the rename. If the rename then fails, the destination is gone
    // and the source stays where it was.
    if (destination.exists() && !destination.delete()) {
      throw new IllegalStateException("An old model file could not be replaced.");
    }
    if (!source.renameTo(destination)) {
      throw new IllegalStateException("The verified model file could not be prepared.");
    }
  }

  public static byte[] readStateFile(File file) throws IOException {
    // The 16 KiB cap also keeps the int cast of the length within range.
    if (file.length() > 16 * 1024) {
      throw new IllegalStateException("The model state file is invalid.");
    }
    final byte[] value = new byte[(int) file.length()];
    try (FileInputStream input = new FileInputStream(file)) {
      int offset = 0;
      // A single read may return fewer bytes than asked, so the loop keeps reading until the
      // buffer is full or the stream ends. A file that shrank in the meantime fails the check
      // below.
      while (offset < value.length) {
        final int read = input.read(value, offset, value.length - offset);
        if (read < 0) {
          break;
        }
        offset += read;
      }
      if (offset != value.length) {
        throw new IllegalStateException("The model state file is incomplete.");
      }
      return value;
    }
  }

  public static boolean isVerified(File file, CallRequest item) {
    // The length is checked before hashing, and && short-circuits, so a file of the wrong size is
    // never read in full.
    return file.isFile()
        && file.length() == item.sizeBytes
        && MessageDigest.isEqual(sha256Hex(file).getBytes(StandardCharsets.US_ASCII),
            item.sha256Hex.getBytes(StandardCharsets.US_ASCII));
  }

  /**
   * SneakyThrows lets the IOException from reading and the NoSuchAlgorithmException pass on
   * unchecked, so isVerified and its callers can throw them without declaring them.
   */
  @SneakyThrows
  public static String sha256Hex(File file) {
    final MessageDigest digest = MessageDigest.getInstance("SHA-256");
    try (FileInputStream input = new FileInputStream(file)) {
      final byte[] buffer = new byte[128 * 1024];
      int read;
      while ((read = input.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }
    }
    final StringBuilder value = new StringBuilder(64);
    for (byte b : digest.digest()) {
      // Each byte becomes two lowercase hex digits, which gives a 64-character string.
      value.append(String.format(Locale.US, "%02x", b & 0xff));
    }
    return value.toString();
  }

  @SneakyThrows
  public static void writeInstalledMarker(File directory, ModelSpec model) {
    // isInstalled reads only the revision from this marker, but the id and the total bytes are
    // written as well.
    final JSONObject state = new JSONObject();
    state.put("id", model.id);
    state.put("revision", model.revision);
    state.put("bytes", model.totalBytes);
    final File marker = new File(directory, "installed.json");
    try (FileOutputStream output = new FileOutputStream(marker)) {
      output.write(state.toString().getBytes(StandardCharsets.UTF_8));
      // The marker is synced before close, so it is on disk before the folder is moved into place.
      output.getFD().sync();
    }
  }

  /** Deletes a file or folder tree, but only inside the models folder. */
  public final void deleteRecursively(File target) {
    if (target == null || !target.exists()) {
      return;
    }
    try {
      // The trailing separator keeps a sibling such as "indictrans2-other" from matching the
      // prefix. It also keeps modelsDir itself from being deleted, since its own canonical path
      // lacks the separator. Canonical paths resolve symlinks before the comparison.
      final String root = modelsDir.getCanonicalPath() + File.separator;
      if (!target.getCanonicalPath().startsWith(root)) {
        return;
      }
      // Each child goes through the same root check before it is deleted.
      File[] children = target.listFiles();
      if (children != null) {
        for (File child : children) {
          deleteRecursively(child);
        }
      }
      // A failed delete is not reported, and an exception just ends the walk quietly.
      target.delete();
    } catch (Exception ignored) {
    }
  }

  public static String trimmedOrEmpty(String value) {
    // A null value becomes "", so callers never need their own null checks before comparing.
    return value == null ? "" : value.trim();
  }

  public final boolean isDownloading() {
    return downloading.get();
  }

  /** Stops the running download; checkNetworkAllowed then ends it and the .partial file stays. */
  public final void pause() {
    paused.set(true);
    HttpURLConnection current = connection;
    if (current != null) current.disconnect();
  }

  public final boolean isDownloading(ModelSpec model) {
    // This is true only while a download is running and its id is this model's. A finished or
    // never-started model gives false.
    return downloading.get() && model.id.equals(activeModelId);
  }

  public static int percent(long completed, long total) {
    // A zero or negative total gives 0 instead of dividing by zero.
    if (total <= 0L) {
      return 0;
    }
    // For example, 50,000,000 of 200,000,000 bytes gives 25, and the result is clamped to 0-100.
    return (int) Math.max(0L, Math.min(100L, completed * 100L / total));
  }

  public static String errorMessage(Exception failure) {
    final String value = failure.getMessage();
    // A null or blank message is replaced with a general install failure text, and any other
    // message is trimmed.
    return value == null || value.trim().isEmpty()
        ? "The model could not be installed." : value.trim();
  }
}
