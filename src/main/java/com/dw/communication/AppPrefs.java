/*
 * Static helpers shared across the app's screens, covering several concerns: one process-wide
 * on-device language model kept in static fields under engineLock; checks on downloaded model
 * files, packs and release manifests; validation of forms, answers, signatures and attachments;
 * tests and fingerprints for chat messages; SharedPreferences-backed settings for appearance,
 * directory visibility, company state and reminders; and dialog building. loadModel must succeed
 * before generate can return text, and loadModel, generate and isModelLoaded all hold engineLock
 * while they touch the engine fields. Validators return a boolean or an error string, or throw
 * IllegalArgumentException with a user-facing message. The dialog builders chain together:
 * buildMessageActionsDialog adds a handle, a header, a grid and rows, then showBottomSheet sizes
 * the window and shows it.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import util.StringFormatter;
import compat.PermissionCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppPrefs {
  /**
   * The single loaded engine, or null. loadModel and unloadModel replace it, and generate and
   * isModelLoaded read it under engineLock.
   */
  public static JatayuLlamaEngine engine;
  /**
   * The path the current engine was opened from. loadModel reuses the engine only when a new
   * request names exactly this path, and unloadModel resets it to empty.
   */
  public static String loadedModelPath = "";
  /**
   * The prompt of the last generate call that returned. An equal non-empty prompt on the next call
   * counts as the same context for timing.
   */
  public static String lastPrompt = "";
  /**
   * Wall-clock millis of the latest load or generate. Each generate refreshes it both at its start
   * and at its end.
   */
  public static long lastUseMillis;

  /**
   * True only while a generate call runs. Its finally block resets it even if the engine throws.
   */
  public static boolean generating;
  /**
   * The first measured generation time in ms. It is set by the first generate whose result reports
   * a positive time and stays null until then.
   */
  public static Long firstTokenMs;
  /**
   * A later measured time. It is replaced only when a prompt repeats the previous one.
   */
  public static Long lastTokenMs;

  /**
   * Visibility keys and labels are parallel arrays: the label at index i names the key at index i.
   * Both must keep the same order and length.
   */
  public static final String[] visibilityKeys = {
      "everyone", "company", "friends", "hidden"
  };
  public static final String[] visibilityLabels = {
      "Everyone", "My company", "Friends", "No one"
  };
  /**
   * Appearance style keys, paired by index with styleLabels. loadStyle and saveStyle accept only
   * these keys and fall back to classic.
   */
  public static final String[] styleKeys = {"classic", "dark", "fluid", "glass-bubble"};
  public static final String[] styleLabels =
      {"Classic", "Dark", "Fluid (Liquid Glass)", "Glass Bubble"};
  /**
   * Motion keys, paired by index with both the labels and the descriptions below.
   */
  public static final String[] bubbleMotionKeys = {"lively", "calm", "off"};
  public static final String[] bubbleMotionLabels = {"Lively", "Calm", "Off"};
  public static final String[] motionDescriptions =
      {"Wobble and bounce", "Soft settle", "No motion"};
  /**
   * Element theme keys, paired by index with elementThemeLabels.
   */
  public static final String[] elementThemeKeys = {"water", "air", "space", "earth", "fire"};
  public static final String[] elementThemeLabels = {"Water", "Air", "Space", "Earth", "Fire"};
  /**
   * Monitor for all engine state. loadModel, generate and isModelLoaded synchronize on it, so the
   * model cannot be swapped out during a completion.
   */
  public static final Object engineLock = new Object();

  /**
   * Audience keys in the order addSection scans them, paired by index with audienceLabels.
   */
  public static final String[] audienceKeys = {"company", "friends", "everyone"};
  public static final String[] audienceLabels = {"My company", "Friends", "Everyone"};
  /**
   * Each ModelFile gives a file name, its exact byte size, its lowercase hex SHA-256 and a
   * download location. verifyModelFile accepts a local copy only when both the size and the digest
   * match.
   */
  public static final ModelFile[] whisperModelFiles = {
      new ModelFile(
          "tiny-decoder.int8.onnx",
          89_855_401L,
          "d2fece8dd42771f1df975c6c0445770d0c292bf7547c2cae04a6c0cc57540925",
          "https://huggingface.co/csukuangfj/sherpa-onnx-whisper-tiny/resolve/"
              + "65176e2deb88badc814a94058666cadccc29b61c/tiny-decoder.int8.onnx"),
      new ModelFile(
          "tiny-encoder.int8.onnx",
          12_937_772L,
          "d24fb083ae3b1041fc24e97971d60e280c9342201fbb67b0ab428a8b4a51a434",
          "https://huggingface.co/csukuangfj/sherpa-onnx-whisper-tiny/resolve/"
              + "65176e2deb88badc814a94058666cadccc29b61c/tiny-encoder.int8.onnx"),
      new ModelFile(
          "tiny-tokens.txt",
          816_730L,
          "b34b360dbb493e781e479794586d661700670d65564001f23024971d1f2fa126",
          "https://huggingface.co/csukuangfj/sherpa-onnx-whisper-tiny/resolve/"
              + "65176e2deb88badc814a94058666cadccc29b61c/tiny-tokens.txt"),
      new ModelFile(
          "WHISPER-MIT-LICENSE.txt",
          1_063L,
          "b5d65a59060e68c4ff940e1eddfa6f94b2d68fdf58ed7f4dd57721c997e35e9d",
          "https://raw.githubusercontent.com/openai/whisper/"
              + "6e3be77e1a105e59086e3e21ff5f609fd6fa89a5/LICENSE"),
      new ModelFile(
          "SHERPA-APACHE-2.0-LICENSE.txt",
          11_358L,
          "cfc7749b96f63bd31c3c42b5c471bf756814053e847c10f3eb003417bc523d30",
          "https://raw.githubusercontent.com/k2-fsa/sherpa-onnx/v1.13.2/LICENSE")
  };

  /**
   * Builds an in-memory sample company session: a group id, name and owner role, a co-admin with
   * three permissions and one with none, a logged admin action, a pending join request, a pending
   * company, and one inferred assignment. The lists hold the same kinds of record that
   * saveCompanyState writes: memberList holds pending companies and adminList holds join requests.
   */
  public static GroupDraft buildSampleCompany() {
    GroupDraft session = new GroupDraft();
    session.accountType = "join";
    session.displayName = "ril-diamond-wire";
    session.description = "Northwind Fabrication (NWF), Cable Works Plant";
    // The role is stored lowercased, so it reads as owner.
    session.memberRole = "OWNER".toLowerCase();
    session.visibility = "active";
    session.pendingList.add(CompanyRoles.createCompany("owner-1"));
    session.pendingList.add(new CompanyAdmin("person-2", 2,
        EnumSet.of(CompanyPermission.ADD_REMOVE_MEMBERS,
            CompanyPermission.APPROVE_JOINS,
            CompanyPermission.BULK_IMPORT)));
    session.pendingList.add(new CompanyAdmin("person-3", 3, Collections.emptySet()));
    session.removedList.add(new AdminAction("add_co_admin", "person-2", "Co-admin added."));
    session.adminList.add(new JoinRequest("person-4", "Anita Shah", "anita@example.com",
        session.displayName, session.description, "pending_approval"));
    session.memberList.add(new AdminAccount("pending-acme", "Acme Tools", "creator-9",
        "founder@acme.example", "Ravi Kumar", "pending_company"));

    // Runs the real inference rules on a sample person with a query tag that is not the unique
    // tag, so the tag list holds a computed assignment rather than a fixed one.
    CompanyAssignment assignment = AppPrefs.inferCompanyAssignment(
        new TextOption("worker@nwf.example", "Sunil Patil", "Cable Works", true),
        new DataAccessor("SAM_DOE_NONE", null));
    session.tagList.add(assignment);
    return session;
  }

  /**
   * Suggests a company for a person by trying fixed rules in order and returning at the first
   * match. Each result carries a group id, a name, a reason, a confidence of high, medium or low,
   * and a match tag. For example, an email ending in one of the three listed domains, with no
   * keyword in the name, company field, notes or email, reaches the domain loop and gets
   * ril-diamond-wire at medium.
   */
  public static CompanyAssignment inferCompanyAssignment(TextOption person, DataAccessor query) {
    String queryTag = query.value;
    String matchTag = "";
    // A null person yields an unassigned result with an empty placeholder record, before any field
    // is read.
    if (person == null) {
      return new CompanyAssignment(new TextOption("", "", "", false), "unassigned", "",
          "No person record.", "low", "");
    }
    String email = person.detail;
    String label = person.text;
    // Matching below ignores case because both the email and the combined search text are
    // lowercased with the root locale.
    String lowerEmail = email.toLowerCase(Locale.ROOT);
    String textToSearch = (label + " " + person.label + " " + person.notes + " " + email)
        .toLowerCase(Locale.ROOT);

    // The match tag carries the query's tag only for this one display name. For every other person
    // it stays empty.
    if ("Sam Doe".equals(label)) {
      matchTag = queryTag;
    }
    // An exact address match, ignoring case, wins over every later rule. It is the only rule not
    // based on the name that gives high confidence.
    if ("designated.admin@mail.example".equalsIgnoreCase(email)) {
      return new CompanyAssignment(person, "ril-diamond-wire",
          "Northwind Fabrication (NWF), Cable Works Plant",
          "Designated admin for NWF Cable Works Plant.", "high", matchTag);
    }
    // The display name together with the unique tag gives a high-confidence match to yujing-china.
    if ("SAM_DOE_UNIQUE".equals(queryTag) && "Sam Doe".equals(label)) {
      return new CompanyAssignment(person, "yujing-china", "Lakeview Campus",
          "Exact unique display-name match for the designated Lakeview Campus admin.", "high",
          "SAM_DOE_UNIQUE");
    }
    // The same name without the unique tag is never guessed. A query type above one selects the
    // message about several matching accounts.
    if ("Sam Doe".equals(label) && !"SAM_DOE_UNIQUE".equals(queryTag)) {
      String confidence;
      if (query.type > 1) {
        confidence = "Display name Sam Doe matches more than one active account. Not guessed.";
      } else {
        confidence = "Display name Sam Doe did not uniquely match an active account. Not guessed.";
      }
      return new CompanyAssignment(person, "unassigned", "", confidence, "low", queryTag);
    }
    // Keyword rules are substring tests on the lowercased text, so a phrase anywhere in the label,
    // company field, notes or email matches.
    if (AppPrefs.containsAny(textToSearch, "nwf cable works", "cable works", "nwf plant")) {
      return new CompanyAssignment(person, "ril-diamond-wire",
          "Northwind Fabrication (NWF), Cable Works Plant",
          "Name, company field or email points to NWF Cable Works Plant.", "medium", matchTag);
    }
    // The checks use endsWith on the lowercased address. Each suffix starts with @, so a subdomain
    // of a listed domain does not match.
    String[] domains = {"@nwf.example", "@nwf-in.example", "@nwf-group.example"};
    for (String domain : domains) {
      if (lowerEmail.endsWith(domain)) {
        return new CompanyAssignment(person, "ril-diamond-wire",
            "Northwind Fabrication (NWF), Cable Works Plant",
            "Name, company field or email points to NWF Cable Works Plant.", "medium", matchTag);
      }
    }
    // Lakeview is matched both with and without a space.
    if (AppPrefs.containsAny(textToSearch, "lakeview") || AppPrefs.containsAny(textToSearch, "lake view")) {
      return new CompanyAssignment(person, "yujing-china", "Lakeview Campus",
          "Name or company field mentions Lakeview.", "medium", matchTag);
    }
    // Reached only when no earlier rule matched. A mention of Northwind in the text or the email
    // still suggests ril-diamond-wire at medium.
    if (AppPrefs.containsAny(textToSearch, "northwind fabrication") || lowerEmail.contains("northwind")) {
      return new CompanyAssignment(person, "ril-diamond-wire",
          "Northwind Fabrication (NWF), Cable Works Plant",
          "Mentions Northwind; suggested for admin review, not auto-assigned.", "medium", matchTag);
    }
    // With no signal the person stays unassigned at low confidence.
    return new CompanyAssignment(person, "unassigned", "",
        "No clear company signal. Left unassigned for an admin to review.", "low", matchTag);
  }

  /**
   * A case-sensitive substring test that returns true at the first keyword found. Callers
   * lowercase the text and pass lowercase keywords. With no keywords it returns false.
   */
  public static boolean containsAny(String textToSearch, String... keywords) {
    for (String keyword : keywords) {
      if (textToSearch.contains(keyword)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Appends the value's length, a colon, the text and a bar, so field boundaries stay unambiguous
   * whatever the text holds. For example, "ab" appends 2:ab|, and null appends 0:|, the same as an
   * empty string. Booleans and numbers go through String.valueOf, so true appends 4:true|.
   */
  public static void appendLengthPrefixed(StringBuilder stringBuilder, Object value) {
    String string = value == null ? "" : String.valueOf(value);
    stringBuilder.append(string.length()).append(':').append(string).append('|');
  }

  /**
   * Picks the first set value in a fixed order: the fallback when currentUserEmail is true, then
   * conversationId, then emailValue, and trims the result. For example, with the flag false,
   * conversationId "Auto" and emailValue " a@b ", the result is a@b. emailValue is trimmed without
   * a null check, so it must not be null.
   */
  public static String pickNonBlank(String emailValue, String conversationId, String fallbackValue,
      boolean currentUserEmail) {
    if (currentUserEmail && isSetValue(fallbackValue)) {
      return fallbackValue.trim();
    }
    return isSetValue(conversationId) ? conversationId.trim() : emailValue.trim();
  }

  /**
   * A value is set when it is non-null, not blank and not the word Auto in any case, so " auto "
   * counts as unset.
   */
  public static boolean isSetValue(String value) {
    return value != null && !value.trim().isEmpty() && !"Auto".equalsIgnoreCase(value.trim());
  }

  /**
   * True for exactly four status codes: 0, 3, 7 and 8.
   */
  public static boolean isTerminalStatus(int status) {
    return status == 0 || status == 7 || status == 8 || status == 3;
  }

  /**
   * Two messages count as one when they are on the same side. For messages from others, their
   * body, or conversationId when the body is empty, must also match ignoring case. The kind fields
   * are then parsed as ISO-8601 instants and must lie within five minutes of each other in either
   * direction. For example, 10:00:00Z and 10:04:59Z differ by 299,000 ms, under the 300,000 limit,
   * so they match.
   */
  public static boolean isDuplicateMessage(ChatMessage currentMessage, ChatMessage comparisonMessage) {
    if (currentMessage == null
        || comparisonMessage == null
        || currentMessage.mine != comparisonMessage.mine) {
      return false;
    }
    // Own messages skip the text comparison and are matched on time alone.
    if (!currentMessage.mine) {
      String currentSender = currentMessage.body != null && !currentMessage.body.isEmpty()
          ? currentMessage.body : currentMessage.conversationId;
      String otherSender = comparisonMessage.body != null && !comparisonMessage.body.isEmpty()
          ? comparisonMessage.body : comparisonMessage.conversationId;
      if (currentSender == null || !currentSender.equalsIgnoreCase(otherSender)) {
        return false;
      }
    }
    try {
      long gapMillis = Math.abs(Duration.between(
          Instant.parse(currentMessage.kind), Instant.parse(comparisonMessage.kind)).toMillis());
      return gapMillis <= 5 * 60_000L;
    } catch (RuntimeException ignored) {
      // If either kind is not a parseable instant, the pair counts as a duplicate.
      return true;
    }
  }

  /**
   * Returns false at once when the path is not a regular file or its length differs from the spec,
   * so a partial download is rejected without hashing. Otherwise it streams the file through
   * SHA-256 in 64 KiB reads, calling cancelCheck before each chunk is added. The result is
   * compared as lowercase hex, so the spec must store its digest in lowercase.
   */
  public static boolean verifyModelFile(File modelFile, ModelFile modelFileSpec,
      app.bridge.MultiHandler cancelCheck) throws IOException, NoSuchAlgorithmException {
    if (!modelFile.isFile() || modelFile.length() != modelFileSpec.bytes) {
      return false;
    }
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    try (InputStream inputStream = new FileInputStream(modelFile)) {
      byte[] buffer = new byte[1 << 16];
      int bytesRead;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        cancelCheck.run();
        digest.update(buffer, 0, bytesRead);
      }
    }
    StringBuilder hexDigest = new StringBuilder(64);
    for (byte digestByte : digest.digest()) {
      // Masking with 0xFF makes negative bytes format as two hex digits; for example, -1 becomes
      // ff.
      hexDigest.append(String.format(Locale.ROOT, "%02x", digestByte & 0xFF));
    }
    return modelFileSpec.sha256.equals(hexDigest.toString());
  }

  /**
   * Adds a header row to a bottom sheet. The row holds a bold title of at most two lines,
   * ellipsized and taking the remaining width, and a close button that dismisses the dialog. The
   * close label is translated into the saved interface language, which defaults to en.
   */
  public static void addHeader(Activity activity, Dialog dialog,
      LinearLayout bottomSheet, String titleText) {
    LinearLayout headerLayout = new LinearLayout(activity);
    headerLayout.setGravity(Gravity.CENTER_VERTICAL);
    headerLayout.setPadding(
        UiStyles.dp(activity, 18), 0, UiStyles.dp(activity, 6), 0);
    TextView titleTextView = UiStyles.createLabel(activity,
        titleText == null ? "" : titleText, 16, UiStyles.textColor, Typeface.BOLD);
    titleTextView.setMaxLines(2);
    titleTextView.setEllipsize(TextUtils.TruncateAt.END);
    if (Build.VERSION.SDK_INT >= 28) {
      androidx.emoji2.text.b_2.v(titleTextView);
    }
    StringFormatter.addChildWithWeight(
        1f, 0, LinearLayout.LayoutParams.WRAP_CONTENT,
        headerLayout, titleTextView);
    Context appContext = activity.getApplicationContext();
    SharedPreferences appPrefs =
        appContext.getSharedPreferences("dw_config", Context.MODE_PRIVATE);
    appContext.getApplicationContext().getSharedPreferences("dw_config", Context.MODE_PRIVATE);
    // One-time migration of the translation engine choice to the v2 key.
    if (!appPrefs.contains("translation_engine_mode_v2")) {
      String translationMode;
      // A v1 value is normalized before it is copied to v2.
      if (appPrefs.contains("translation_engine_mode_v1")) {
        translationMode = CommunicatorUtils.normalizeTranslationMode(
            appPrefs.getString("translation_engine_mode_v1", ""));
      } else if (appPrefs.contains("premium_translation_experimental_v1")
          && !appPrefs.getBoolean("premium_translation_experimental_v1", false)) {
        // An experimental flag that is present and false maps to best. A flag set to true, or no
        // stored value at all, falls through to automatic.
        translationMode = "best";
      } else {
        translationMode = "automatic";
      }
      // premium is never stored under the v2 key; it is saved as automatic. Because v2 is written
      // here, later headers skip this block.
      if ("premium".equals(translationMode)) translationMode = "automatic";
      appPrefs.edit().putString("translation_engine_mode_v2", translationMode).apply();
    }
    String closeLabel = Localizer.translate("Close",
        LanguageUtils.normalizeLanguageCode(appPrefs.getString("interface_language", "en")));
    View closeAction = JsonUtils.createIconButton(activity, R.drawable.ic_dw_close, closeLabel, false);
    closeAction.setOnClickListener(
        new DismissDialogClickListener(dialog, 0));
    headerLayout.addView(closeAction);
    bottomSheet.addView(headerLayout,
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Loads the model file into the shared engine and returns true when an engine is ready for that
   * path. A null or empty path, or an engine library that is not available, returns false without
   * touching the current engine.
   */
  public static boolean loadModel(String absolutePath) {
    if (absolutePath == null || absolutePath.isEmpty() || !JatayuLlamaEngine.available()) {
      return false;
    }
    synchronized (engineLock) {
      // When the same path is already open, the engine is reused and only the use time is
      // refreshed.
      if (engine != null && absolutePath.equals(loadedModelPath)) {
        lastUseMillis = System.currentTimeMillis();
        return true;
      }
      // Any other engine is closed first, so a failed open below leaves no model loaded at all.
      unloadModel();
      JatayuLlamaEngine loadedEngine = new JatayuLlamaEngine();
      // A failed open closes the partly built engine before returning false, and the static fields
      // stay cleared.
      if (!loadedEngine.open(absolutePath, 2048, 4)) {
        loadedEngine.close();
        return false;
      }
      engine = loadedEngine;
      loadedModelPath = absolutePath;
      // A fresh engine has no previous prompt, so the next generate is not treated as the same
      // context.
      lastPrompt = "";
      lastUseMillis = System.currentTimeMillis();
      return true;
    }
  }

  /**
   * Closes the current engine, if any, and clears the path and the last prompt. A close that
   * throws is ignored, and the fields are cleared either way. The method takes no lock itself;
   * loadModel calls it while holding engineLock.
   */
  public static void unloadModel() {
    JatayuLlamaEngine loadedEngine = engine;
    if (loadedEngine != null) {
      try {
        loadedEngine.close();
      } catch (Exception closeError) {
        // Treat a failed close as released.
      }
    }
    engine = null;
    loadedModelPath = "";
    lastPrompt = "";
  }

  /**
   * Runs one completion under engineLock, so loads and other completions wait until it ends.
   * Without an engine it returns a result with no text and an error message. It also updates the
   * timing fields from the time the result reports in result.sender.bytes.
   */
  public static ChatEntry2 generate(String prompt, String systemPrompt, int maxTokens) {
    synchronized (engineLock) {
      if (engine == null) {
        return new ChatEntry2("", null, "The on-device model is not loaded.", false);
      }
      generating = true;
      lastUseMillis = System.currentTimeMillis();
      try {
        // Same context means this prompt equals the previous non-empty one. A null prompt is
        // compared as empty.
        boolean sameContext = lastPrompt != null
            && lastPrompt.equals(prompt == null ? "" : prompt)
            && !lastPrompt.isEmpty();
        ChatEntry2 result = engine.complete(prompt, systemPrompt, maxTokens);
        if (result != null && result.sender != null) {
          // Timing rules: a time of zero or less keeps both values; if no first time exists yet,
          // this one becomes the first; if there is a first time and the prompt repeats, this one
          // becomes the last; otherwise nothing changes. For example, times 900 and then 400 for
          // the same prompt give first 900 and last 400.
          long measuredMs = result.sender.bytes;
          ValueTriple timing;
          if (measuredMs <= 0L) {
            timing = new ValueTriple(firstTokenMs, lastTokenMs, false);
          } else if (firstTokenMs == null) {
            timing = new ValueTriple(Long.valueOf(measuredMs), lastTokenMs, false);
          } else if (sameContext) {
            timing = new ValueTriple(firstTokenMs, Long.valueOf(measuredMs), false);
          } else {
            timing = new ValueTriple(firstTokenMs, lastTokenMs, false);
          }
          firstTokenMs = (Long) timing.first;
          lastTokenMs = (Long) timing.second;
        }
        // Recorded only when the engine call returns. If the call throws, lastPrompt keeps its old
        // value while the finally block still clears generating.
        lastPrompt = prompt == null ? "" : prompt;
        return result;
      } finally {
        generating = false;
        lastUseMillis = System.currentTimeMillis();
      }
    }
  }

  /**
   * Extracts a zip into targetDir under path and size limits. Each entry name has backslashes
   * turned into slashes and any leading ./ removed. A name that starts with a slash or contains ..
   * anywhere is refused: a refused or empty name is skipped for a directory entry and throws for a
   * file entry. Extraction stops with an IOException at the first bad entry, and files written
   * before it stay on disk.
   */
  public static void unzipPack(File zipFile, File targetDir) throws IOException {
    long totalUncompressedBytes = 0;
    try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
      ZipEntry zipEntry;
      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        String entryName = zipEntry.getName();
        String safeRelativePath = null;
        if (entryName != null) {
          String normalizedEntryName = entryName.replace('\\', '/');
          while (normalizedEntryName.startsWith("./")) {
            normalizedEntryName = normalizedEntryName.substring(2);
          }
          if (!normalizedEntryName.startsWith("/") && !normalizedEntryName.contains("..")) {
            safeRelativePath = normalizedEntryName;
          }
        }
        if (safeRelativePath == null || safeRelativePath.isEmpty()) {
          if (zipEntry.isDirectory()) {
            continue;
          }
          throw new IOException("This pack has an unsafe path.");
        }
        // A second path check by FileVerifier, then a check that the resolved file lies inside
        // targetDir. Failing either one throws.
        if (FileVerifier.isSafeRelativePath(safeRelativePath)) {
          File destinationFile = new File(targetDir, safeRelativePath);
          if (!FileVerifier.isInside(targetDir, destinationFile)) {
            throw new IOException("This pack has an unsafe path.");
          }
          if (zipEntry.isDirectory()) {
            // Directories are created on demand, and an existing one is accepted.
            if (!destinationFile.isDirectory() && !destinationFile.mkdirs()) {
              throw new IOException("Could not create a pack folder.");
            }
            continue;
          }
          // Parent folders are made as needed, because a file entry may come before its directory
          // entry or have none.
          File parentDirectory = destinationFile.getParentFile();
          if (parentDirectory != null && !parentDirectory.isDirectory()
              && !parentDirectory.mkdirs()) {
            throw new IOException("Could not create a pack folder.");
          }
          try (OutputStream outputStream = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[1 << 16];
            int bytesRead;
            long totalFileBytes = 0;
            while ((bytesRead = zipInputStream.read(buffer)) > 0) {
              totalFileBytes += bytesRead;
              totalUncompressedBytes += bytesRead;
              // Both limits are checked before a chunk is written: 16,777,216 bytes (16 MiB) per
              // file and 33,554,432 bytes (32 MiB) for the whole pack. The counts come from the
              // decompressed bytes, not the entry headers. For example, a 20 MiB entry throws once
              // its running count passes 16 MiB, leaving a partial file of at most 16 MiB.
              if (totalFileBytes > 16_777_216L
                  || totalUncompressedBytes > 33_554_432L) {
                throw new IOException("This pack is too large.");
              }
              outputStream.write(buffer, 0, bytesRead);
            }
          }
        } else {
          throw new IOException("This pack has an unsafe path.");
        }
      }
    }
  }

  /**
   * Deletes depth-first, children before their parent, since File.delete only removes empty
   * directories. For a plain file, listFiles returns null and only the file itself is removed.
   * Failed deletes are ignored, so some files may remain.
   */
  public static void deleteRecursively(File targetFile) {
    if (targetFile == null || !targetFile.exists()) {
      return;
    }
    File[] childFiles = targetFile.listFiles();
    if (childFiles != null) {
      for (File childFile : childFiles) {
        deleteRecursively(childFile);
      }
    }
    targetFile.delete();
  }

  /**
   * A quick check of an installed pack under its current subdirectory, using sizes only, not
   * hashes. Without a manifest, any entry in that folder is enough. Entries for pack.zip and
   * entries with unsafe paths are skipped rather than failed, unlike in verifyPackFiles. A missing
   * or negative bytes value skips the size check.
   */
  public static boolean isPackIntact(File currentPackDir, JSONArray manifestFiles) {
    File currentVersionDir = new File(currentPackDir, "current");
    if (!currentVersionDir.isDirectory()) {
      return false;
    }
    if (manifestFiles == null || manifestFiles.length() == 0) {
      File[] currentFiles = currentVersionDir.listFiles();
      return currentFiles != null && currentFiles.length > 0;
    }
    try {
      for (int index = 0; index < manifestFiles.length(); index++) {
        JSONObject fileMetadata = manifestFiles.optJSONObject(index);
        if (fileMetadata == null) {
          continue;
        }
        String relativePath = fileMetadata.optString("path", "");
        if ("pack.zip".equals(relativePath) || !FileVerifier.isSafeRelativePath(relativePath)) {
          continue;
        }
        File targetFile = new File(currentVersionDir, relativePath);
        // A listed file that is missing, is not a regular file, or resolves outside current makes
        // the pack incomplete.
        if (!FileVerifier.isInside(currentVersionDir, targetFile) || !targetFile.isFile()) {
          return false;
        }
        long expectedSize = fileMetadata.optLong("bytes", -1L);
        if (expectedSize >= 0 && targetFile.length() != expectedSize) {
          return false;
        }
      }
      return true;
    } catch (Exception verificationError) {
      // Any error during the checks counts as not intact.
      return false;
    }
  }

  /**
   * Checks the files unpacked into packDir against the manifest and throws at the first failure. A
   * null manifest checks nothing. pack.zip is skipped, and an unsafe or escaping path throws. An
   * entry without sha256 only has to exist as a file; an entry with sha256 goes to
   * FileVerifier.verifyFile with the expected digest and size.
   */
  public static void verifyPackFiles(File packDir, JSONArray manifestFiles)
      throws IOException, NoSuchAlgorithmException {
    if (manifestFiles == null) return;
    for (int index = 0; index < manifestFiles.length(); index++) {
      JSONObject fileMetadata = manifestFiles.optJSONObject(index);
      if (fileMetadata == null) continue;
      String relativePath = fileMetadata.optString("path", "");
      if ("pack.zip".equals(relativePath)) continue;
      if (!FileVerifier.isSafeRelativePath(relativePath)) {
        throw new IOException("This pack has an unsafe path.");
      }
      File targetFile = new File(packDir, relativePath);
      if (!FileVerifier.isInside(packDir, targetFile)) {
        throw new IOException("This pack has an unsafe path.");
      }
      String expectedSha256 = fileMetadata.optString("sha256", "");
      long expectedSize = fileMetadata.optLong("bytes", -1L);
      if (expectedSha256.isEmpty()) {
        if (!targetFile.isFile()) throw new IOException("This pack is missing a file.");
      } else if (!FileVerifier.verifyFile(targetFile, expectedSha256, expectedSize)) {
        throw new IOException("This pack failed its seal.");
      }
    }
  }

  /**
   * Compares canonical paths, which resolve .. and symbolic links, and requires the root's path
   * plus a separator as the prefix. So the root itself is not within, and a sibling such as
   * /data/apple is not within /data/app.
   */
  public static boolean isWithin(File rootDir, File candidate) throws IOException {
    if (rootDir == null) return false;
    return candidate.getCanonicalPath().startsWith(rootDir.getCanonicalPath() + File.separator);
  }

  /**
   * Takes engineLock, so the answer waits for any running load or completion.
   */
  public static boolean isModelLoaded() {
    synchronized (engineLock) {
      return engine != null;
    }
  }

  /**
   * Reports total and available memory in whole megabytes, divided down from bytes by 1,048,576;
   * the first supported ABI; and whether the engine library is available. With no context or no
   * ActivityManager, both memory values stay 0. With no ABIs, the ABI is empty.
   */
  public static DeviceCapabilities readDeviceCapabilities(Context context) {
    String[] supportedAbis = Build.SUPPORTED_ABIS;
    String primaryAbi = supportedAbis != null && supportedAbis.length > 0 ? supportedAbis[0] : "";
    int totalMemoryMb = 0;
    int availableMemoryMb = 0;
    ActivityManager activityManager;
    if (context != null && (activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)) != null) {
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      totalMemoryMb = (int) (memoryInfo.totalMem / 1_048_576L);
      availableMemoryMb = (int) (memoryInfo.availMem / 1_048_576L);
    }
    return new DeviceCapabilities(totalMemoryMb, availableMemoryMb, primaryAbi,
        JatayuLlamaEngine.available());
  }

  // Same-language voices rank by region match, offline use, quality and latency.
  public static int scoreVoice(VoiceCandidate voice, String languageTag, String preferredName) {
    // A null voice gets the lowest possible score, below every real voice.
    if (voice == null) return Integer.MIN_VALUE;
    // A blank tag on either side defaults to en-IN.
    Locale wanted = Locale.forLanguageTag(
        languageTag != null && !languageTag.trim().isEmpty() ? languageTag.trim() : "en-IN");
    Locale offered = Locale.forLanguageTag(
        !voice.localeTag.trim().isEmpty() ? voice.localeTag.trim() : "en-IN");
    // A different or missing language returns -1. That ranks below every same-language voice,
    // since those score at least 150.
    if (wanted.getLanguage().isEmpty()
        || !wanted.getLanguage().equalsIgnoreCase(offered.getLanguage())) {
      return -1;
    }
    // The base is 280 when the wanted region is set and matches, otherwise 200, and offline voices
    // add 120. Quality, clamped to 0 through 500, then adds up to 100, and latency, clamped the
    // same way, subtracts up to 50. For example, a region match, offline, quality 400 and latency
    // 100 give 280 + 120 + 80 - 10 = 470.
    int score = !wanted.getCountry().isEmpty()
        && wanted.getCountry().equalsIgnoreCase(offered.getCountry()) ? 280 : 200;
    if (!voice.requiresNetwork) score += 120;
    score = Math.max(0, Math.min(500, voice.quality)) / 5 + score
        - Math.max(0, Math.min(500, voice.latency)) / 10;
    // The preferred name adds 10000, which outranks every other voice. voice.name must not be
    // null.
    return voice.name.equals(preferredName) ? score + 10000 : score;
  }

  /**
   * Reads the opt-in flag, which is false by default and false when there is no context.
   */
  public static boolean isJatayuOptedIn(Context context) {
    return context != null && context.getSharedPreferences("eagle_jatayu_cloud", MainActivity.MODE_PRIVATE)
        .getBoolean("opted_in", false);
  }

  /**
   * A null context is ignored. The write uses apply, so it is committed asynchronously.
   */
  public static void setJatayuOptedIn(Context context, boolean enabled) {
    if (context == null) return;
    context.getSharedPreferences("eagle_jatayu_cloud", MainActivity.MODE_PRIVATE)
        .edit().putBoolean("opted_in", enabled).apply();
  }

  /**
   * Every case needs a model path, then the settings of the chosen backend: relay needs only its
   * endpoint, and supabase needs an endpoint and a token. Any other value, including back4app or
   * an empty string, is checked against the back4app endpoint, identifier and token. The endpoint
   * strings are trimmed without a null check, so they must not be null.
   */
  public static boolean isProviderConfigured(
      String selectedBackend,
      String relayEndpoint,
      String supabaseEndpoint,
      String supabaseToken,
      String back4appEndpoint,
      String back4appIdentifier,
      String back4appToken,
      String modelPath) {
    if (modelPath == null || modelPath.trim().isEmpty()) return false;
    if ("relay".equals(selectedBackend)) return !relayEndpoint.trim().isEmpty();
    if ("supabase".equals(selectedBackend)) return !supabaseEndpoint.trim().isEmpty()
        && supabaseToken != null && !supabaseToken.trim().isEmpty();
    return !back4appEndpoint.trim().isEmpty()
        && back4appIdentifier != null && !back4appIdentifier.trim().isEmpty()
        && back4appToken != null && !back4appToken.trim().isEmpty();
  }

  /**
   * Returns the lowercased backend only when it is relay, supabase or back4app. Any other value,
   * null included, becomes empty.
   */
  public static String normalizeBackend(String backend) {
    String normalized = backend == null ? "" : backend.trim().toLowerCase();
    if (!"relay".equals(normalized) && !"supabase".equals(normalized)
        && !"back4app".equals(normalized)) {
      return "";
    }
    return normalized;
  }

  /**
   * Only vps, in any case and with spaces trimmed, stays vps. Every other value, null included,
   * becomes managed.
   */
  public static String normalizeServerMode(String mode) {
    if ("vps".equals((mode == null ? "" : mode.trim()).toLowerCase(Locale.ROOT))) {
      return "vps";
    }
    return "managed";
  }

  /**
   * Removes every trailing slash, so a URL ending in // loses both. Null becomes empty.
   */
  public static String trimTrailingSlashes(String url) {
    String trimmed = url == null ? "" : url.trim();
    while (trimmed.endsWith("/")) {
      trimmed = trimmed.substring(0, trimmed.length() - 1);
    }
    return trimmed;
  }

  /**
   * A URL is custom only when it is non-empty and differs from both preset URLs once trailing
   * slashes are removed. So the managed URL with or without a final slash is not custom.
   */
  public static boolean isCustomServer(String serverUrl, String managedUrl, String vpsUrl) {
    String normalized = trimTrailingSlashes(serverUrl);
    String mode = normalized.equals(trimTrailingSlashes(managedUrl)) ? "managed"
        : normalized.equals(trimTrailingSlashes(vpsUrl)) ? "vps"
        : normalized.isEmpty() ? "" : "custom";
    return "custom".equals(mode);
  }

  /**
   * Lowercased substring tests, so a listed host or port anywhere in the string matches. Blank and
   * null are false.
   */
  public static boolean isGoogleStunServer(String server) {
    if (server == null) return false;
    String normalized = server.trim().toLowerCase();
    if (normalized.isEmpty()) return false;
    return normalized.contains("stun.l.google.com") || normalized.contains("stun.google.com")
        || normalized.contains("google.com:19302") || normalized.contains("google.com:19305")
        || normalized.contains("googleapis.com");
  }

  /**
   * True only for the turn: and turns: schemes, ignoring case and surrounding spaces.
   */
  public static boolean isTurnServer(String server) {
    if (server == null) return false;
    String normalized = server.trim().toLowerCase();
    return normalized.startsWith("turn:") || normalized.startsWith("turns:");
  }

  /**
   * Keeps a per-day use count. If the stored day equals today's yyyy-MM-dd date, the count grows
   * by one; otherwise it restarts at 1. The day comes from the device's default time zone, and the
   * time of the last use is saved as well.
   */
  public static void recordJatayuUse(Context context) {
    if (context == null) return;
    SharedPreferences prefs = context.getSharedPreferences("eagle_jatayu_cloud", MainActivity.MODE_PRIVATE);
    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    int count = today.equals(prefs.getString("count_day", "")) ? prefs.getInt("count", 0) : 0;
    prefs.edit().putString("count_day", today).putInt("count", count + 1)
        .putLong("last_ms", System.currentTimeMillis()).apply();
  }

  /**
   * Marks the visibility prompt as seen; showWhatsNewOrVisibilityPrompt reads this same flag. The
   * context must not be null.
   */
  public static void markPromptSeen(Context context) {
    context.getSharedPreferences("eagle_directory_visibility_2_0", MainActivity.MODE_PRIVATE).edit()
        .putBoolean("prompt_seen_2_0", true).apply();
  }

  /**
   * Reviewed ids are stored as a string set for each account, under reviewed_ plus the normalized
   * account key, or reviewed_anonymous when that key is empty. A blank broadcast id is never
   * reviewed, and a null one must not be passed.
   */
  public static boolean isBroadcastReviewed(Context context, String accountId, String broadcastId) {
    String reviewId = broadcastId.trim();
    if (reviewId.isEmpty()) return false;
    SharedPreferences reviews = context.getApplicationContext()
        .getSharedPreferences("eagle_broadcast_reviews_v1", Context.MODE_PRIVATE);
    String accountKey = AccountStore.normalizeKey(accountId);
    return reviews.getStringSet("reviewed_".concat(accountKey.isEmpty() ? "anonymous" : accountKey),
        Collections.emptySet()).contains(reviewId);
  }

  /**
   * Shows at most one dialog: the what's-new notice, a prompt for hidden accounts, or a choice of
   * visibility level, depending on saved flags and the caller's state. Nothing is shown unless
   * syncAvailable and defaultAllow are true and responseDeclined is false. An automatic call
   * leaves the what's-new flag false and the prompt kind at 1.
   */
  public static void showWhatsNewOrVisibilityPrompt(MainActivity activity, boolean automatic,
      String currentVisibility, boolean syncAvailable, boolean defaultAllow,
      boolean responseDeclined) {
    boolean whatsNewSeen = activity.getSharedPreferences("eagle_whats_new", MainActivity.MODE_PRIVATE)
        .getBoolean("seen_2_0", false);
    boolean promptSeen = activity.getSharedPreferences("eagle_directory_visibility_2_0",
        MainActivity.MODE_PRIVATE).getBoolean("prompt_seen_2_0", false);
    // A locally saved level wins over the server's value; see resolveVisibility.
    String activeVisibility = resolveVisibility(activity, currentVisibility);
    DownloadProgress decision;
    if (syncAvailable && defaultAllow && !responseDeclined) {
      // What's new shows only until it has been seen and never on an automatic call. The
      // visibility prompt is considered only when what's new is not shown.
      boolean showWhatsNew = !whatsNewSeen && !automatic;
      int promptKind = 1;
      // Prompt kind 2 is for hidden accounts, 3 is for the three visible levels, and 1 means no
      // prompt.
      if (!showWhatsNew && !automatic && !promptSeen) {
        String level = isVisibilityKey(activeVisibility)
            ? activeVisibility : normalizeVisibility(activeVisibility);
        if ("hidden".equals(level)) {
          promptKind = 2;
        } else if ("everyone".equals(level) || "company".equals(level) || "friends".equals(level)) {
          promptKind = 3;
        }
      }
      decision = new DownloadProgress(promptKind, showWhatsNew);
    } else {
      decision = new DownloadProgress(1, false);
    }
    // The what's-new branch returns early, so a visibility prompt can only appear on a later call.
    if (decision.enabled) {
      DialogResult finished = new DialogResult(0);
      // No dialog is shown on an activity that is finishing.
      if (activity.isFinishing()) return;
      LinearLayout content = JsonUtils.createContentLayout(activity);
      content.setGravity(Gravity.CENTER_HORIZONTAL);
      content.addView(JsonUtils.createSpacer(activity, 96));
      content.addView(JsonUtils.createBodyText(activity,
          "Jatayu AI can offer short replies you can tap and edit, and can draft forms and "
              + "approval processes for you to review before anything is saved. It runs on "
              + "this phone. The first time you use it, it downloads a "
              + CommunicatorUtils.defaultModelSizeLabel()
              + " model. A Wi-Fi connection is best."));
      // The one-slot array lets the OK handler, which is built first, reach the dialog created
      // after it.
      AlertDialog[] dialogHolder = new AlertDialog[1];
      DialogDismissRunnable completion = new DialogDismissRunnable(activity, dialogHolder, finished, 1);
      View ok = JsonUtils.createPrimaryButton(activity, "OK", new BackClickListener(completion, 5));
      ok.setTag("jatayu-whats-new-ok");
      content.addView(ok);
      dialogHolder[0] = new AlertDialog.Builder(activity)
          .setTitle("What's new in 2.0")
          .setView(JsonUtils.wrapInScrollView(activity, content))
          .setOnCancelListener(new DialogDismissListener2(activity, finished, 1))
          .create();
      dialogHolder[0].show();
      return;
    }
    // Kind 1 means no visibility prompt.
    if (decision.percent == 1) return;
    MainActivityCallbacks setter = new MainActivityCallbacks(activity, 0);
    DialogResult finished = new DialogResult(0);
    if (activity.isFinishing()) return;
    if (decision.percent == 0) return;
    String displayed = isVisibilityKey(activeVisibility)
        ? activeVisibility : normalizeVisibility(activeVisibility);
    // Falls back to everyone if the level cannot be read.
    if (displayed == null) displayed = "everyone";
    if (decision.percent == 2) {
      LinearLayout content = JsonUtils.createContentLayout(activity);
      content.addView(JsonUtils.createBodyText(activity,
          "Your account is hidden from People search. You can stay hidden, or let people "
              + "in your company find you. Nothing changes until you choose."));
      AlertDialog[] dialogHolder = new AlertDialog[1];
      DialogDismissRunnable completion = new DialogDismissRunnable(activity, dialogHolder, finished, 0);
      content.addView(JsonUtils.createPrimaryButton(activity, "Visible to my company",
          new ChoiceClickListener2(setter, completion, 0)));
      content.addView(JsonUtils.createSecondaryButton(activity, "Keep hidden",
          new ChoiceClickListener2(setter, completion, 1)));
      dialogHolder[0] = new AlertDialog.Builder(activity)
          .setTitle("Who can find you")
          .setView(JsonUtils.wrapInScrollView(activity, content))
          .setOnCancelListener(new DialogDismissListener2(activity, finished, 0))
          .create();
      dialogHolder[0].show();
      return;
    }
    // The choice dialog starts on the current level, or on everyone when the level is hidden or
    // unknown.
    String displayedLevel = isVisibilityKey(displayed) ? displayed : normalizeVisibility(displayed);
    String firstPromptDefault = isVisibilityKey(displayedLevel) && !"hidden".equals(displayedLevel)
        ? displayedLevel : "everyone";
    JsonUtils.showChoiceDialog(activity, "Who can find you",
        "People can find you in search. You can keep that, or limit who sees you. "
            + "Your current setting stays until you choose.",
        firstPromptDefault, false,
        new CompletionListener(displayed, setter), finished);
  }

  /**
   * Uses the explicit scoringMode when present. Otherwise a true quiz flag means quiz, and
   * anything else means none.
   */
  public static String scoringMode(JSONObject form) {
    return form.optString("scoringMode", form.optBoolean("quiz") ? "quiz" : "none");
  }

  public static boolean isScoredForm(JSONObject form) {
    return "quiz".equals(scoringMode(form)) || "audit".equals(scoringMode(form));
  }

  /**
   * Upload-type answers. validateForm refuses points or a correct answer on them, and operatorsFor
   * gives them no condition operators.
   */
  public static boolean isFileType(String type) {
    return "file".equals(type) || "photo".equals(type) || "signature".equals(type);
  }

  /**
   * Condition operators by source type: numbers and ratings allow comparisons, multiChoice allows
   * only contains, file types allow none, and every other type allows only equality tests. An
   * empty list makes validateForm refuse any condition on that question.
   */
  public static String[] operatorsFor(String type) {
    if ("number".equals(type) || "rating".equals(type)) {
      return new String[] {"eq", "neq", "gt", "gte", "lt", "lte"};
    }
    if ("multiChoice".equals(type)) return new String[] {"contains"};
    if (isFileType(type)) return new String[0];
    return new String[] {"eq", "neq"};
  }

  /**
   * True when any entry has a showWhen object. Null input and entries that are not objects are
   * skipped.
   */
  public static boolean hasConditionalQuestion(JSONArray questions) {
    for (int index = 0; questions != null && index < questions.length(); index++) {
      if (questions.optJSONObject(index) != null
          && questions.optJSONObject(index).optJSONObject("showWhen") != null) return true;
    }
    return false;
  }

  /**
   * yesNo questions get fixed yes and no options built here, and choice questions use their own
   * options array. Every other type, and a choice question without options, gets an empty array.
   */
  public static JSONArray optionsFor(JSONObject question) {
    if ("yesNo".equals(question.optString("type"))) {
      try {
        return new JSONArray()
            .put(new JSONObject().put("id", "yes").put("label", "Yes"))
            .put(new JSONObject().put("id", "no").put("label", "No"));
      } catch (Exception error) {
        throw new IllegalStateException(error);
      }
    }
    if ("singleChoice".equals(question.optString("type"))
        || "multiChoice".equals(question.optString("type"))) {
      JSONArray options = question.optJSONArray("options");
      if (options != null) return options;
    }
    return new JSONArray();
  }

  /**
   * Throws IllegalArgumentException carrying the message when the condition is false.
   */
  public static void requireFormRule(String message, boolean condition) {
    if (!condition) throw new IllegalArgumentException(message);
  }

  /**
   * Copies by serializing and reparsing, so changes to the copy leave the original untouched. Null
   * stays null.
   */
  public static JSONObject deepCopy(JSONObject value) {
    if (value == null) return null;
    try {
      return new JSONObject(value.toString());
    } catch (Exception error) {
      throw new IllegalArgumentException("Invalid question settings.");
    }
  }

  /**
   * Checks a form definition in one pass over its questions and throws IllegalArgumentException
   * with a user-facing message at the first broken rule. Structural JSON errors, such as a missing
   * questions array, id or type, are rethrown unchanged as unchecked exceptions. After the
   * questions, two size limits apply: the whole form may be at most 600,000 UTF-8 bytes, and at
   * most 100,000 bytes once every question image is removed from a copy.
   */
  public static void validateForm(JSONObject form) {
    try {
    String scoring = scoringMode(form);
    requireFormRule("Choose a scoring mode.",
        Arrays.asList("none", "quiz", "audit").contains(scoring));
    LinkedHashMap<String, JSONObject> previousQuestions = new LinkedHashMap<>();
    JSONArray questions = form.getJSONArray("questions");
    // previousQuestions only holds questions already checked, so a condition can refer only to an
    // earlier question and never to its own.
    for (int index = 0; index < questions.length(); index++) {
      JSONObject question = questions.getJSONObject(index);
      String id = question.getString("id");
      String type = question.getString("type");
      requireFormRule("Question identifiers must be unique.", !previousQuestions.containsKey(id));
      // Points default to 0 and must be finite and within 0 to 100.
      double points = question.optDouble("points", 0);
      requireFormRule("Enter points from 0 to 100.",
          Double.isFinite(points) && points >= 0 && points <= 100);
      if (isFileType(type)) {
        requireFormRule("Photos, files and signatures cannot be automatically scored.",
            points == 0 && !question.has("correctAnswer"));
      }
      // Under audit scoring, a single-choice or yes/no question with points needs a numeric score
      // for every option, keyed by option id. No score may exceed the points, and at least one
      // must equal them. For example, 10 points with yes 10 and no 0 passes, while yes 8 and no 0
      // fails.
      if ("audit".equals(scoring) && points > 0
          && ("singleChoice".equals(type) || "yesNo".equals(type))) {
        JSONObject optionScores = question.optJSONObject("optionScores");
        JSONArray options = optionsFor(question);
        // An extra key fails here even when every option has a score.
        requireFormRule("Set a score for every audit choice.",
            optionScores != null && optionScores.length() == options.length());
        double bestOption = 0;
        for (int optionIndex = 0; optionIndex < options.length(); optionIndex++) {
          Object value = optionScores.opt(options.getJSONObject(optionIndex).getString("id"));
          requireFormRule("Set a score for every audit choice.", value instanceof Number);
          double number = ((Number) value).doubleValue();
          requireFormRule("Choice scores must be between zero and the question points.",
              Double.isFinite(number) && number >= 0 && number <= points);
          bestOption = Math.max(bestOption, number);
        }
        requireFormRule("At least one choice must earn the full question score.",
            bestOption == points);
      }
      JSONObject showWhen = question.optJSONObject("showWhen");
      if (showWhen != null) {
        JSONObject source = previousQuestions.get(showWhen.optString("questionId"));
        requireFormRule("Conditions must refer to an earlier question.", source != null);
        requireFormRule("Choose a supported condition.",
            Arrays.asList(operatorsFor(source.optString("type")))
                .contains(showWhen.optString("operator")));
        // A missing value, JSON null and the empty string all fail.
        Object value = showWhen.opt("value");
        requireFormRule("Enter the condition value.",
            value != null && value != JSONObject.NULL && !"".equals(value));
        // Number and rating sources need a finite number.
        if ("number".equals(source.optString("type")) || "rating".equals(source.optString("type"))) {
          requireFormRule("Enter a numeric condition value.",
              value instanceof Number && Double.isFinite(((Number) value).doubleValue()));
        }
        // For choice sources, the value as text must equal one of the source's option ids.
        JSONArray sourceOptions = optionsFor(source);
        if (sourceOptions.length() > 0) {
          boolean found = false;
          for (int optionIndex = 0; optionIndex < sourceOptions.length(); optionIndex++) {
            found |= sourceOptions.getJSONObject(optionIndex).getString("id")
                .equals(String.valueOf(value));
          }
          requireFormRule("Choose a current answer for this condition.", found);
        }
      }
      previousQuestions.put(id, question);
    }
    requireFormRule("This form is too large. Remove or reduce question images.",
        form.toString().getBytes(StandardCharsets.UTF_8).length <= 600_000);
    // Images are removed from a deep copy, so the caller's form keeps them.
    JSONObject serverRecord = deepCopy(form);
    JSONArray serverQuestions = serverRecord.getJSONArray("questions");
    for (int index = 0; index < serverQuestions.length(); index++) {
      serverQuestions.getJSONObject(index).remove("image");
    }
    requireFormRule("Form text and settings exceed 100,000 bytes. Shorten questions or choices.",
        serverRecord.toString().getBytes(StandardCharsets.UTF_8).length <= 100_000);
    } catch (JSONException structureError) {
      // The checked JSONException is thrown as is, without wrapping, although the method declares
      // no checked exception.
      throw sneakyThrow(structureError);
    }
  }

  /**
   * Empty means null, JSON null, the empty string or an empty array. A signature object is empty
   * only when its name is blank, consent is not set and its strokes array exists and is empty;
   * without a strokes array it is not empty. Other values, such as 0 or false, count as answers.
   */
  public static boolean isEmptyAnswer(Object answer) {
    if (answer == null || answer == JSONObject.NULL || "".equals(answer)) return true;
    if (answer instanceof JSONArray) return ((JSONArray) answer).length() == 0;
    if (answer instanceof JSONObject) {
      JSONObject signature = (JSONObject) answer;
      return signature.optString("name").trim().isEmpty() && !signature.optBoolean("consent")
          && signature.optJSONArray("strokes") != null
          && signature.optJSONArray("strokes").length() == 0;
    }
    return false;
  }

  /**
   * An empty answer reads Not answered, and a signature names its signer. A file array lists each
   * name with its size rounded up to whole KB: 1 byte shows 1 KB, 1024 bytes show 1 KB and 1025
   * bytes show 2 KB. Any other value gives an empty summary.
   */
  public static String describeAnswer(Object answer) {
    if (isEmptyAnswer(answer)) return "Not answered";
    if (answer instanceof JSONObject) return "Signed: " + ((JSONObject) answer).optString("name");
    StringBuilder summary = new StringBuilder();
    if (answer instanceof JSONArray) {
      JSONArray files = (JSONArray) answer;
      for (int index = 0; index < files.length(); index++) {
        JSONObject file = files.optJSONObject(index);
        if (file == null) continue;
        if (summary.length() > 0) summary.append("; ");
        summary.append(file.optString("name")).append(" (")
            .append((file.optLong("size") + 1023L) / 1024L).append(" KB)");
      }
    }
    return summary.toString();
  }

  /**
   * Numbers compare by decimal value through a BigDecimal of their text, so 1 and 1.0 are equal.
   * Anything else uses equals, and a null first value is never equal.
   */
  public static boolean answersEqual(Object first, Object second) {
    if (first instanceof Number && second instanceof Number) {
      return new BigDecimal(first.toString()).compareTo(new BigDecimal(second.toString())) == 0;
    }
    return first != null && first.equals(second);
  }

  /**
   * True only when the object has exactly these keys. Each key found is struck from the expected
   * set, an unexpected key fails at once, and any expected keys left over fail at the end. A key
   * repeated in keys counts once.
   */
  public static boolean hasExactKeys(JSONObject object, String... keys) {
    HashSet<String> expectedKeys = new HashSet<>(Arrays.asList(keys));
    Iterator<String> iterator = object.keys();
    while (iterator.hasNext()) {
      if (!expectedKeys.remove(iterator.next())) return false;
    }
    return expectedKeys.isEmpty();
  }

  // Strokes are lists of normalized [x, y] points; at least one point must differ from the first.
  public static boolean isValidSignatureStrokes(JSONArray strokes) {
    // Allows 1 to 32 strokes, each of 2 to 256 points, with at most 2048 points in all.
    if (strokes == null || strokes.length() < 1 || strokes.length() > 32) return false;
    // -1 marks that no first point is stored yet, since real coordinates are never negative.
    double firstX = -1.0;
    double firstY = -1.0;
    boolean moved = false;
    int totalPoints = 0;
    for (int strokeIndex = 0; strokeIndex < strokes.length(); strokeIndex++) {
      JSONArray stroke = strokes.optJSONArray(strokeIndex);
      if (stroke == null || stroke.length() < 2 || stroke.length() > 256) return false;
      totalPoints += stroke.length();
      if (totalPoints > 2048) return false;
      for (int pointIndex = 0; pointIndex < stroke.length(); pointIndex++) {
        JSONArray point = stroke.optJSONArray(pointIndex);
        // Coordinates must be JSON numbers, so text such as "0.5" fails.
        if (point == null || point.length() != 2 || !(point.opt(0) instanceof Number)
            || !(point.opt(1) instanceof Number)) {
          return false;
        }
        double x = point.optDouble(0);
        double y = point.optDouble(1);
        if (!Double.isFinite(x) || !Double.isFinite(y) || x < 0.0 || x > 1.0
            || y < 0.0 || y > 1.0) {
          return false;
        }
        // moved turns true at the first point that differs from the very first one. For example, a
        // stroke [[0.5,0.5],[0.5,0.5]] never moves and fails.
        if (firstX < 0.0) {
          firstX = x;
          firstY = y;
        } else if (x != firstX || y != firstY) {
          moved = true;
        }
      }
    }
    return moved;
  }

  /**
   * Returns an error message, or empty when the choices are valid. There must be at least two and
   * at most maxChoices entries, none blank after trimming and no two equal when case and
   * surrounding spaces are ignored. Null entries count as blank, and the count checks run before
   * the blank checks. For example, A and " a " give Each choice must be different.
   */
  public static String validateChoices(ArrayList<String> choices, int maxChoices) {
    if (choices.size() < 2) return "Add at least two choices.";
    if (choices.size() > maxChoices) return "Too many choices.";
    HashSet<String> seenChoices = new HashSet<>();
    for (int index = 0; index < choices.size(); index++) {
      String choice = choices.get(index) == null ? "" : choices.get(index).trim();
      if (choice.isEmpty()) return "Enter choice " + (index + 1) + " or remove it.";
      if (!seenChoices.add(choice.toLowerCase(Locale.ROOT))) return "Each choice must be different.";
    }
    return "";
  }

  /**
   * Matches by reference, not by equals, over a snapshot array of the list.
   */
  public static boolean containsIdentity(List<?> items, Object target) {
    if (items == null || target == null) return false;
    for (Object item : items.toArray()) if (item == target) return true;
    return false;
  }

  /**
   * Maps the text after the last dot, ignoring case, to a MIME type from a fixed set. Unknown
   * extensions, names without a dot and names whose only dot is the first character give empty.
   * For example, report.PDF gives application/pdf, and .png gives empty.
   */
  public static String mimeTypeFor(String fileName) {
    if (fileName == null || fileName.lastIndexOf('.') < 1) return "";
    String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    switch (extension) {
      case "jpg":
      case "jpeg":
        return "image/jpeg";
      case "png":
        return "image/png";
      case "webp":
        return "image/webp";
      case "pdf":
        return "application/pdf";
      case "txt":
        return "text/plain";
      case "csv":
        return "text/csv";
      case "docx":
        return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
      case "xlsx":
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
      case "pptx":
        return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
      default:
        return "";
    }
  }

  /**
   * Photo mode allows only the three image types. Otherwise the list adds the document and text
   * types, and the Office strings are built through mimeTypeFor so they match it exactly.
   */
  public static String[] allowedMimeTypes(boolean photoOnly) {
    if (photoOnly) return new String[] {"image/jpeg", "image/png", "image/webp"};
    return new String[] {
        "image/jpeg", "image/png", "image/webp", "application/pdf", "text/plain", "text/csv",
        mimeTypeFor("a.docx"), mimeTypeFor("a.xlsx"), mimeTypeFor("a.pptx")
    };
  }

  /**
   * Checks a picked file and returns the MIME type taken from its name, or throws
   * IllegalArgumentException with a message. The name must have 1 to 160 characters, no slash,
   * backslash or control character, and must not be . or .. itself. The size must be 1 to
   * 5,242,880 bytes (5 MiB), and the extension must map to a known type, an image type in photo
   * mode.
   */
  public static String validateAttachment(long length, String name, String mime, boolean photoOnly) {
    requireInput("Invalid file name.", name != null && !name.trim().isEmpty() && name.length() <= 160
        && !Pattern.compile("[\\\\/\\x00-\\x1f\\x7f]").matcher(name).find()
        && !".".equals(name) && !"..".equals(name));
    requireInput("Choose a non-empty file up to 5 MB.",
        length > 0 && length <= 5_242_880L);
    String expectedMime = mimeTypeFor(name);
    requireInput(photoOnly ? "Choose a JPG, PNG or WebP photo." : "Choose a PDF, Office document, text, CSV or photo.",
        !expectedMime.isEmpty() && (!photoOnly || expectedMime.startsWith("image/")));
    // A reported type that is missing, is the generic octet-stream, or equals the name's type is
    // accepted, and CSV files may also report text/plain or the Excel type. For example, data.csv
    // reported as application/vnd.ms-excel passes and returns text/csv.
    requireInput("The file type does not match its name.",
        mime == null || mime.isEmpty() || "application/octet-stream".equals(mime)
            || expectedMime.equalsIgnoreCase(mime)
            || ("text/csv".equals(expectedMime)
            && Arrays.asList("text/plain", "application/vnd.ms-excel").contains(mime)));
    return expectedMime;
  }

  /**
   * A missing limit defaults to 3, and the value must lie from 1 to 3.
   */
  public static int readAttachmentLimit(JSONObject limits) {
    int maximum = limits.optInt("maxAttachments", 3);
    requireInput("Invalid attachment limit.", maximum >= 1 && maximum <= 3);
    return maximum;
  }

  /**
   * Accepts 1 to 20,000,000 bytes, counting decimal megabytes rather than MiB.
   */
  public static void validateAudioSize(long bytes) {
    if (bytes <= 0L || bytes > 20_000_000L) {
      throw new IllegalArgumentException("Choose an audio file up to 20 MB.");
    }
  }

  /**
   * A drawn signature as stored: 1 to 200 strokes and at most 2000 points in all, the limits of
   * SignaturePad. Each point is [x, y] with both fractions of the pad, from 0 to 1.
   */
  public static boolean isValidScoreMatrix(JSONArray strokes) {
    if (strokes == null || strokes.length() == 0 || strokes.length() > SignaturePad.MAX_STROKES) return false;
    int points = 0;
    for (int stroke = 0; stroke < strokes.length(); stroke++) {
      JSONArray line = strokes.optJSONArray(stroke);
      if (line == null || line.length() == 0) return false;
      points += line.length();
      if (points > SignaturePad.MAX_POINTS) return false;
      for (int index = 0; index < line.length(); index++) {
        JSONArray point = line.optJSONArray(index);
        if (point == null || point.length() != 2) return false;
        // Missing or non-numeric coordinates read as -1 and fail the range test.
        double x = point.optDouble(0, -1);
        double y = point.optDouble(1, -1);
        // Written as a negated range test, so NaN, which fails every comparison, is refused too.
        if (!(x >= 0 && x <= 1 && y >= 0 && y <= 1)) return false;
      }
    }
    return true;
  }

  /** The short answer shown for a signature question: who signed, or that it is unsigned. */
  public static String formatAnswerSummary(Object value) {
    if (!(value instanceof JSONObject)) return "";
    JSONObject signature = (JSONObject) value;
    String name = signature.optString("name").trim();
    // The strokes must pass isValidScoreMatrix and consent must be true; a name alone does not
    // count as signed.
    if (!isValidScoreMatrix(signature.optJSONArray("strokes")) || !signature.optBoolean("consent")) {
      return "Not signed";
    }
    return name.isEmpty() ? "Signed" : "Signed by " + name;
  }

  /** Responses to an anonymous form are not linked to who sent them. */
  public static boolean isAnonymous(JSONObject form) {
    return form != null && form.optBoolean("anonymous");
  }

  /** The trimmed value; a missing one is "". */
  public static String nonBlank(String value) {
    return value == null ? "" : value.trim();
  }

  /** Bubbles join when both messages are from the same side and the same sender. */
  public static boolean isSameSenderGroup(ChatMessage first, ChatMessage second) {
    if (first == null || second == null || first.mine != second.mine) return false;
    return java.util.Objects.equals(first.sender, second.sender)
        && java.util.Objects.equals(first.senderEmail, second.senderEmail);
  }

  /** Chat animations follow the system setting that turns animations off. */
  public static boolean animationsEnabled(Context context) {
    return !JsonUtils.isReducedMotion(context);
  }

  /**
   * A voice note that can still be transcribed: an audio message that is not deleted, muted or
   * locked. Without on-device transcription it must also have been uploaded.
   */
  public static boolean isVoiceNote(ChatMessage message, boolean allowOnDevice) {
    if (message == null || message.deleted || message.muted || message.locked) return false;
    String mediaType = message.mediaType == null ? "" : message.mediaType.toLowerCase(Locale.ROOT);
    boolean audio = mediaType.startsWith("audio/") || "audio".equals(mediaType)
        || "voice".equals(mediaType) || "voice-note".equals(mediaType);
    return audio && (allowOnDevice || (message.statusDetail != null && !message.statusDetail.trim().isEmpty()));
  }

  /** Opens the link in the browser, or says that no app can open it. */
  public static void openLink(Activity activity, String url) {
    // Any runtime failure to start the view activity, such as no app to handle the link, shows a
    // long toast instead.
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (RuntimeException e) {
      android.widget.Toast.makeText(activity, "No app can open this link.", android.widget.Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Visible means not muted, locked or hidden, no locked delivery state, and at least one usable
   * id from bestSenderName.
   */
  public static boolean isVisibleMessage(ChatMessage message) {
    return message != null && !message.muted && !message.locked && !message.hidden
        && !"locked".equals(message.deliveryState) && !bestSenderName(message).isEmpty();
  }

  /**
   * Only audio without a transcript that is not muted, locked, shared or synced qualifies, and
   * nothing runs while busy. The media type is compared lowercased.
   */
  public static boolean isTranscribableAudio(ChatMessage message, boolean busy) {
    if (message == null || busy || message.muted || message.locked || message.shared
        || message.synced || "locked".equals(message.deliveryState)) {
      return false;
    }
    if (message.transcript != null && !message.transcript.isEmpty()) return false;
    String mediaType = message.mediaType == null ? "" : message.mediaType.toLowerCase(Locale.ROOT);
    return mediaType.startsWith("audio/") || "audio".equals(mediaType)
        || "voice".equals(mediaType) || "voice-note".equals(mediaType);
  }

  /**
   * Returns the first of remoteId, id and clientMessageId that is non-empty and at most 128
   * characters long, or empty if none is.
   */
  public static String bestSenderName(ChatMessage message) {
    if (message == null) return "";
    for (String candidate : new String[] {message.remoteId, message.id, message.clientMessageId}) {
      if (candidate != null && !candidate.isEmpty() && candidate.length() <= 128) return candidate;
    }
    return "";
  }

  /**
   * Cuts the text to 160 chars, stepping back one when the cut would split a surrogate pair. Line
   * breaks become spaces, and ... is added only when text was cut. For example, 200 characters
   * give 160 plus ..., or 159 plus ... if the 160th char is a high surrogate.
   */
  public static String truncatePreview(String value) {
    if (value == null) return "";
    int end = Math.min(value.length(), 160);
    if (end < value.length() && end > 0 && Character.isHighSurrogate(value.charAt(end - 1))) {
      end--;
    }
    return value.substring(0, end).replace('\n', ' ').replace('\r', ' ')
        + (end < value.length() ? "..." : "");
  }

  /**
   * Returns 1 for anything but a Group, matched ignoring case, with a non-blank group id. Such
   * groups get 3 when the id starts with company- and 2 otherwise.
   */
  public static int conversationKind(String type, String groupId) {
    if ("Group".equalsIgnoreCase(type) && groupId != null && !groupId.trim().isEmpty()) {
      return groupId.startsWith("company-") ? 3 : 2;
    }
    return 1;
  }

  /**
   * Builds one string from the conversation list, so a change to any listed field changes the
   * result. For each conversation it writes length-prefixed fields, then the participants and a
   * fingerprint of the last message, and closes with a semicolon. Null entries are skipped and
   * null input gives empty; participants and messages must be non-null lists.
   */
  public static String serializeMessages(List<Conversation2> conversations) {
    StringBuilder serialized = new StringBuilder();
    if (conversations == null) return serialized.toString();
    for (Conversation2 conversation : conversations) {
      if (conversation == null) continue;
      List<ChatMessage> messages = conversation.messages;
      appendLengthPrefixed(serialized, conversation.id);
      appendLengthPrefixed(serialized, conversation.title);
      appendLengthPrefixed(serialized, conversation.type);
      appendLengthPrefixed(serialized, conversation.avatarUrl);
      appendLengthPrefixed(serialized, conversation.ownerEmail);
      appendLengthPrefixed(serialized, conversation.peerEmail);
      appendLengthPrefixed(serialized, conversation.viewerRole);
      appendLengthPrefixed(serialized, conversation.statusText);
      appendLengthPrefixed(serialized, conversation.pinned);
      appendLengthPrefixed(serialized, conversation.muted);
      appendLengthPrefixed(serialized, conversation.anchorMessageId);
      appendLengthPrefixed(serialized, conversation.preview);
      appendLengthPrefixed(serialized, conversation.lastActivityAt);
      appendLengthPrefixed(serialized, conversation.unreadCount);
      for (String tag : conversation.participants) appendLengthPrefixed(serialized, tag);
      // Only the last message is included, so edits to earlier messages do not change the string.
      if (!messages.isEmpty()) appendMessageFingerprint(serialized, messages.get(messages.size() - 1));
      serialized.append(';');
    }
    return serialized.toString();
  }

  /**
   * A null message is written as the text null, so it differs from a message whose fields are all
   * empty.
   */
  public static void appendMessageFingerprint(StringBuilder serialized, ChatMessage message) {
    if (message == null) {
      appendLengthPrefixed(serialized, "null");
      return;
    }
    appendLengthPrefixed(serialized, message.remoteId);
    appendLengthPrefixed(serialized, message.clientMessageId);
    appendLengthPrefixed(serialized, message.id);
    appendLengthPrefixed(serialized, message.conversationId);
    appendLengthPrefixed(serialized, message.body);
    appendLengthPrefixed(serialized, message.footer);
    appendLengthPrefixed(serialized, message.body);
    appendLengthPrefixed(serialized, message.attachments);
    appendLengthPrefixed(serialized, message.recipient);
    appendLengthPrefixed(serialized, message.targetLang);
    appendLengthPrefixed(serialized, message.translation);
    appendLengthPrefixed(serialized, message.targetUrl);
    appendLengthPrefixed(serialized, message.kind);
    appendLengthPrefixed(serialized, message.deliveryState);
    appendLengthPrefixed(serialized, message.sendAttempts);
    appendLengthPrefixed(serialized, message.sendAttempts);
    appendLengthPrefixed(serialized, message.tag);
    appendLengthPrefixed(serialized, message.note);
    appendLengthPrefixed(serialized, message.label);
    appendLengthPrefixed(serialized, message.caption);
    appendLengthPrefixed(serialized, message.summary);
    appendLengthPrefixed(serialized, message.priority);
    appendLengthPrefixed(serialized, message.archived);
    appendLengthPrefixed(serialized, message.deleted);
    appendLengthPrefixed(serialized, message.draft);
    appendLengthPrefixed(serialized, message.muted);
    appendLengthPrefixed(serialized, message.status);
    appendLengthPrefixed(serialized, message.statusDetail);
    appendLengthPrefixed(serialized, message.channel);
    appendLengthPrefixed(serialized, message.fileSize);
    appendLengthPrefixed(serialized, message.thread);
    appendLengthPrefixed(serialized, message.hidden);
    appendLengthPrefixed(serialized, message.locked);
    appendLengthPrefixed(serialized, message.synced);
    appendLengthPrefixed(serialized, message.shared);
    appendLengthPrefixed(serialized, message.rank);
    appendLengthPrefixed(serialized, message.origin);
    appendLengthPrefixed(serialized, message.language);
    appendLengthPrefixed(serialized, message.region);
    appendLengthPrefixed(serialized, message.visible);
    appendLengthPrefixed(serialized, message.nonce);
  }

  /**
   * Same contract as requireFormRule, used by the attachment checks.
   */
  public static void requireInput(String message, boolean condition) {
    if (!condition) throw new IllegalArgumentException(message);
  }

  /**
   * Validates a release manifest, then decides whether it applies. Malformed metadata throws
   * IllegalArgumentException; a well-formed release that does not apply returns null. For example,
   * current version 41 and release 42 with minSdkVersion 26, on SDK 34 with architecture arm64-v8a
   * among the device ABIs, gives an UpdateInfo; the same release on SDK 25 gives null.
   */
  public static UpdateInfo selectRelease(JSONObject manifest, int currentVersionCode,
      int deviceSdkInt, String[] supportedAbis) {
    JSONObject release = manifest.optJSONObject("release");
    if (release == null) throw new IllegalArgumentException("Missing release metadata");
    long versionCode = requirePositiveLong("versionCode", release);
    long minSdk = requirePositiveLong("minSdkVersion", release);
    long bytes = requirePositiveLong("bytes", release);
    String versionName = optStringValue("versionName", release);
    String apkUrl = optStringValue("apkUrl", release);
    String sha256 = optStringValue("sha256", release);
    String architecture = optStringValue("architecture", release);
    // versionCode and minSdkVersion must fit an int, and the size may be at most 209,715,200 bytes
    // (200 MiB). The platform must be android, and versionName must be 1 to 64 characters starting
    // with a letter or digit. The URL must pass isTrustedApkUrl, sha256 must be 64 hex digits, and
    // architecture must be a listed ABI or universal, in any case.
    if (versionCode > Integer.MAX_VALUE || minSdk > Integer.MAX_VALUE
        || bytes > 209_715_200L
        || !"android".equals(optStringValue("platform", release))
        || !versionName.matches("[A-Za-z0-9][A-Za-z0-9.+_-]{0,63}")
        || !isTrustedApkUrl(apkUrl) || !sha256.matches("[A-Fa-f0-9]{64}")
        || !architecture.matches("(?i)universal|arm64-v8a|armeabi-v7a|x86|x86_64")) {
      throw new IllegalArgumentException("Invalid release metadata");
    }
    // active is optional, but when present it must be a JSON boolean.
    if (release.has("active") && !(release.opt("active") instanceof Boolean)) {
      throw new IllegalArgumentException("Invalid release state");
    }
    // Bad caller input, an older or equal version, a minimum SDK above the device's, or an
    // inactive release all mean there is no update.
    if (currentVersionCode <= 0 || deviceSdkInt <= 0
        || supportedAbis == null || supportedAbis.length == 0
        || versionCode <= currentVersionCode || minSdk > deviceSdkInt
        || !release.optBoolean("active", true)) return null;
    // universal fits every device. Otherwise the architecture must equal one of the device ABIs,
    // ignoring case.
    boolean supported = "universal".equalsIgnoreCase(architecture);
    if (!supported) {
      for (String abi : supportedAbis) {
        if (architecture.equalsIgnoreCase(abi)) {
          supported = true;
          break;
        }
      }
    }
    // The digest is returned lowercase.
    return supported
        ? new UpdateInfo((int) versionCode, versionName, apkUrl,
            sha256.toLowerCase(Locale.ROOT), bytes)
        : null;
  }

  /**
   * Values that are not strings, numbers included, read as empty.
   */
  public static String optStringValue(String key, JSONObject object) {
    Object value = object.opt(key);
    return value instanceof String ? (String) value : "";
  }

  /**
   * Only Integer or Long values above zero pass. Strings, decimals and missing values throw.
   */
  public static long requirePositiveLong(String key, JSONObject object) {
    Object value = object.opt(key);
    if (!(value instanceof Integer) && !(value instanceof Long)) {
      throw new IllegalArgumentException("Invalid numeric release metadata");
    }
    long result = ((Number) value).longValue();
    if (result <= 0) throw new IllegalArgumentException("Invalid numeric release metadata");
    return result;
  }

  /**
   * Accepts only an https URL of at most 2,048 characters on the one fixed host, with no user
   * info, explicit port, query or fragment, whose raw path lies under /downloads/releases/android/
   * and ends in .apk. The rest of the path needs at least three segments, each starting with a
   * letter or digit and without .., so the empty segment from a double slash fails. For example,
   * 1.2/arm64-v8a/app.apk passes, while app.apk alone fails.
   */
  public static boolean isTrustedApkUrl(String urlValue) {
    if (urlValue == null || urlValue.length() > 2_048) return false;
    try {
      URI uri = new URI(urlValue);
      String path = uri.getRawPath();
      if (!"https".equals(uri.getScheme())
          || !"releases.eagle.example".equals(uri.getRawAuthority())
          || uri.getRawUserInfo() != null || uri.getPort() != -1
          || uri.getRawQuery() != null || uri.getRawFragment() != null
          || path == null || !path.startsWith("/downloads/releases/android/")
          || !path.endsWith(".apk")) return false;
      String[] segments = path.substring("/downloads/releases/android/".length()).split("/", -1);
      if (segments.length < 3) return false;
      for (String segment : segments) {
        if (!segment.matches("[A-Za-z0-9][A-Za-z0-9._-]*") || segment.contains("..")) return false;
      }
      return true;
    } catch (Exception ignored) {
      return false;
    }
  }

  /**
   * A status object with zero byte counts. A JSONException is rethrown unchecked.
   */
  public static JSONObject downloadStatus(String status, String baseUrl) {
    try {
      return new JSONObject()
          .put("status", status).put("baseUrl", baseUrl)
          .put("totalBytes", 0).put("downloaded", 0);
    } catch (JSONException error) {
      throw sneakyThrow(error);
    }
  }

  public static JSONObject downloadingStatus(long totalBytes, long downloaded) throws JSONException {
    return new JSONObject().put("status", "DOWNLOADING")
        .put("totalBytes", totalBytes).put("downloaded", downloaded).put("errorCode", 0);
  }

  /**
   * Copies in 32 KiB reads, calling cancelCheck before each read and once after the end, and
   * reports the running total after each write. The limit is checked before writing, so the output
   * never exceeds maximumBytes. For example, with a limit of 100, reads of 60 and 60 write the
   * first 60 bytes and then throw. Zero-byte reads are retried.
   */
  public static long copyWithLimit(InputStream inputStream, FileOutputStream outputStream,
      long maximumBytes, Action cancelCheck,
      TimestampCallback progressListener) throws IOException {
    byte[] buffer = new byte[1 << 15];
    long copiedBytes = 0;
    while (true) {
      cancelCheck.run();
      int bytesRead = inputStream.read(buffer);
      if (bytesRead < 0) break;
      if (bytesRead == 0) continue;
      copiedBytes += bytesRead;
      if (copiedBytes > maximumBytes) throw new IOException("Download exceeds the permitted size.");
      outputStream.write(buffer, 0, bytesRead);
      progressListener.accept(copiedBytes);
    }
    cancelCheck.run();
    return copiedBytes;
  }

  /**
   * Posts one notification for each due reminder not yet shown for this scope, and stores the
   * shown alert ids under scopeKey. It returns silently when permission is missing on SDK 33 and
   * up, when notifications are off, or when the channel is missing or blocked. The method is
   * synchronized on the class, so two calls cannot read and write the stored set at the same time.
   */
  public static synchronized void showReminderNotifications(Context context, String scopeKey, JSONArray alerts) {
    if (alerts == null || scopeKey == null || scopeKey.isEmpty()) return;
    if (Build.VERSION.SDK_INT >= 33 && PermissionCompat.checkSelfPermission(
        context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) return;
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (manager == null || !manager.areNotificationsEnabled()) return;
    CommunicatorUtils.createNotificationChannels(context);
    NotificationChannel channel = manager.getNotificationChannel(
        "eagle_important_messages_alert_v4");
    if (channel == null || channel.getImportance() == NotificationManager.IMPORTANCE_NONE) return;
    SharedPreferences stored = context.getSharedPreferences("eagle_reminder_alerts", Context.MODE_PRIVATE);
    LinkedHashSet<String> notified = new LinkedHashSet<>();
    try {
      // A corrupt stored list is ignored and treated as empty, so its alerts may be shown again.
      JSONArray previousAlerts = new JSONArray(stored.getString(scopeKey, "[]"));
      for (int index = 0; index < previousAlerts.length(); index++) {
        notified.add(previousAlerts.optString(index));
      }
    } catch (Exception ignored) {}
    boolean changed = false;
    Instant now = Instant.now();
    for (int index = 0; index < alerts.length(); index++) {
      JSONObject alert = alerts.optJSONObject(index);
      if (!AppPrefs.isDueReminder(alert, now)) continue;
      String alertId = alert.optString("alertId");
      // An id already in the set is never shown again for this scope.
      if (notified.contains(alertId)) continue;
      Intent openIntent = new Intent(context, MainActivity.class)
          .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
          .putExtra("conversationId", alert.optString("conversationId"));
      // The alert id's hash is the request code, so different alerts normally get separate pending
      // intents.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, alertId.hashCode(),
          openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      Notification.Builder builder = new Notification.Builder(context,
          "eagle_important_messages_alert_v4")
          .setSmallIcon(R.drawable.ic_eagle_notification)
          .setContentTitle("Reminder due")
          .setContentText("Open Eagle to view your assigned reminder.")
          .setVisibility(Notification.VISIBILITY_PRIVATE)
          .setCategory(Notification.CATEGORY_REMINDER)
          .setContentIntent(pendingIntent)
          .setOnlyAlertOnce(true)
          .setAutoCancel(true);
      try {
        // The tag plus id 0 gives each alert its own notification, and a repeat for the same alert
        // replaces it.
        manager.notify("eagle-reminder-" + alertId, 0, builder.build());
      } catch (SecurityException permissionRevoked) {
        // Returns without saving the set.
        return;
      }
      notified.add(alertId);
      changed = true;
    }
    // Stored ids come first in the set, so trimming from the front drops the oldest until at most
    // 512 remain.
    if (changed) {
      while (notified.size() > 512) notified.remove(notified.iterator().next());
      stored.edit().putString(scopeKey, new JSONArray(notified).toString()).apply();
    }
  }

  /**
   * Due means assigned to the viewer, in state due, with a non-blank id, and an alertedAt instant
   * within the last 24 hours, inclusive, and not in the future. An unparseable time is not due.
   */
  public static boolean isDueReminder(JSONObject alert, Instant now) {
    if (alert == null || !alert.optBoolean("assignedToMe")
        || !"due".equals(alert.optString("state"))
        || !JsonUtils.isNotBlank(alert.optString("alertId"))) return false;
    try {
      Instant alertedAt = Instant.parse(alert.optString("alertedAt"));
      return !alertedAt.isAfter(now)
          && !alertedAt.isBefore(now.minusSeconds(60 * 60 * 24));
    } catch (RuntimeException invalidTimestamp) {
      return false;
    }
  }

  /**
   * Turns a page of action requests into catch-up entries for the viewer. The page must belong to
   * ownerUserId and hold at most 50 requests, or the method throws. Closed requests, blank ids and
   * repeated ids are skipped. Each remaining request adds at most one entry, and only when one of
   * its first 40 assignees is the viewer's own, active and pending.
   */
  public static ArrayList<CatchUpEntry> parseActionRequests(String ownerUserId, JSONObject page)
      throws JSONException {
    if (page == null || ownerUserId == null || ownerUserId.isEmpty()
        || !ownerUserId.equals(page.optString("viewerId"))) {
      throw new IllegalArgumentException("Action requests are unavailable for this account.");
    }
    JSONArray requests = page.getJSONArray("requests");
    if (requests.length() > 50) throw new IllegalArgumentException("Invalid action request page.");
    ArrayList<CatchUpEntry> items = new ArrayList<>();
    HashSet<String> seenRequests = new HashSet<>();
    for (int index = 0; index < requests.length(); index++) {
      JSONObject request = requests.getJSONObject(index);
      if (request.optBoolean("closed") || !JsonUtils.isNotBlank(request.optString("id"))
          || !seenRequests.add(request.optString("id"))) continue;
      JSONArray assignees = request.optJSONArray("assignees");
      if (assignees == null) continue;
      for (int assigneeIndex = 0; assigneeIndex < Math.min(40, assignees.length());
          assigneeIndex++) {
        JSONObject assignee = assignees.optJSONObject(assigneeIndex);
        if (assignee == null || !assignee.optBoolean("mine")
            || !assignee.optBoolean("active") || !"pending".equals(assignee.optString("status"))) {
          continue;
        }
        String messageId = request.optString("sourceMessageId");
        // A blank source message id is stored as empty.
        if (!JsonUtils.isNotBlank(messageId)) messageId = "";
        items.add(new CatchUpEntry(messageId,
            request.optString("title"), request.optString("creatorName"),
            request.optString("createdAt")));
        break;
      }
    }
    return items;
  }

  /**
   * 180,000,000 microseconds is 3 minutes; zero and negative lengths pass.
   */
  public static void validateVoiceLength(long durationMicros) {
    if (durationMicros > 180_000_000L) {
      throw new IllegalArgumentException("Voice notes must be 3 minutes or shorter.");
    }
  }

  /**
   * Swaps an item only with its neighbour above or below. Any other offset, or an index outside
   * the list, does nothing.
   */
  public static void moveItem(ArrayList<?> items, int index, int offset) {
    int targetIndex = index + offset;
    if (Math.abs(offset) != 1 || index < 0 || index >= items.size()
        || targetIndex < 0 || targetIndex >= items.size()) return;
    Collections.swap(items, index, targetIndex);
  }

  /**
   * Returns a content URI for a fresh capture file in the app's dw-avatars folder, deleting any
   * earlier capture first. The authority is the package name plus .files;
   * FileProvider.getUriForFile throws unless a provider with that authority is declared.
   */
  public static Uri captureCompanyIconUri(CompanySettingsActivity activity) throws IOException {
    File avatarDir = new File(activity.getFilesDir(), "dw-avatars");
    if (!avatarDir.exists() && !avatarDir.mkdirs()) throw new IOException("folder");
    File capturedAvatar = new File(avatarDir, "company-icon-capture.jpg");
    if (capturedAvatar.exists() && !capturedAvatar.delete()) throw new IOException("stale");
    return FileProvider.getUriForFile(activity,
        activity.getPackageName() + ".files", capturedAvatar);
  }

  /**
   * Decodes in two passes: bounds only first, then with the power-of-two sample size that brings
   * the longer side to 2048 px or less. For example, a 5000 by 3000 image tries a sample size of
   * 2, giving 2500, and then 4, giving 1250. Unreadable or undecodable images give null.
   */
  public static Bitmap decodeSampledBitmap(Context context, Uri uri) {
    if (uri == null) return null;
    BitmapFactory.Options sourceOptions = new BitmapFactory.Options();
    sourceOptions.inJustDecodeBounds = true;
    try (InputStream imageStream = context.getContentResolver().openInputStream(uri)) {
      BitmapFactory.decodeStream(imageStream, null, sourceOptions);
    } catch (Exception unreadable) {
      return null;
    }
    int sampleSize = 1;
    // If the bounds were not found the sizes are negative, and the sample size stays 1.
    while (Math.max(sourceOptions.outWidth, sourceOptions.outHeight) / sampleSize > 2048) {
      sampleSize *= 2;
    }
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    decodeOptions.inSampleSize = sampleSize;
    try (InputStream imageStream = context.getContentResolver().openInputStream(uri)) {
      return BitmapFactory.decodeStream(imageStream, null, decodeOptions);
    } catch (Exception decodeError) {
      return null;
    }
  }

  // Only multi-word, purely Latin text is offered a corrected English form.
  public static Payload correctEnglishText(String text) {
    if (text == null) {
      text = "";
    }
    // Blank text, or text over 4000 chars, is returned unchanged.
    if (!text.trim().isEmpty() && text.length() <= 4000) {
      int offset = 0;
      int words = 0;
      int latinLetters = 0;
      int otherLetters = 0;
      boolean inWord = false;
      // Walks code points, so a letter outside the basic plane counts once. A word is a run of
      // letters; digits, spaces and punctuation end it.
      while (offset < text.length()) {
        int codePoint = text.codePointAt(offset);
        offset += Character.charCount(codePoint);
        if (Character.isLetter(codePoint)) {
          if (!inWord) {
            words++;
          }
          if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.LATIN) {
            latinLetters++;
          } else {
            otherLetters++;
          }
          inWord = true;
          continue;
        }
        inWord = false;
      }
      // Needs at least two words, four Latin letters and no letter from any other script. For
      // example, "hello wrld" qualifies, "hi" has only one word, and a single Greek letter blocks
      // the whole text.
      if (words >= 2 && latinLetters >= 4 && otherLetters == 0) {
        String corrected = TextNormalizer.normalizeText(text, "English");
        // The normalized text is used only when it is non-empty, passes isSafeCorrection and
        // changedTerms finds nothing. Otherwise the text is offered unchanged.
        if (!corrected.isEmpty() && CorrectionCheck.isSafeCorrection(text, corrected)
            && CorrectionCheck.changedTerms(text, corrected).isEmpty()) {
          return new Payload(text, corrected, false);
        }
        return new Payload(text, text, false);
      }
    }
    return new Payload(text, text, false);
  }

  /**
   * Shows the group placeholder at once, then loads the icon on a new thread named
   * dw-circle-icon-load. The view's tag is set to the trimmed URL; a blank URL keeps only the
   * placeholder.
   */
  public static void loadCircleIcon(ImageView iconView, String iconUrl) {
    iconView.setImageResource(R.drawable.ic_dw_group);
    String trimmedUrl = iconUrl == null ? "" : iconUrl.trim();
    if (trimmedUrl.isEmpty()) return;
    iconView.setTag(trimmedUrl);
    new Thread(new CircleIconLoader(iconView, trimmedUrl), "dw-circle-icon-load").start();
  }

  /**
   * A request to create a company, from the name typed in the chooser. The company waits for
   * Super admin approval, with the requester as its admin. A blank name or one over 80
   * characters is refused with the message to show.
   */
  public static CompanyChoice parseCompanyRequest(String text) {
    String name = text == null ? "" : text.trim();
    if (name.isEmpty()) throw new IllegalArgumentException("Enter the company name.");
    if (name.length() > 80) throw new IllegalArgumentException("Company names can be up to 80 characters.");
    return new CompanyChoice(name, 2, name, "admin", "pending_company");
  }

  /**
   * Reads the saved company state JSON. When the path, role or status key is missing, the
   * GroupDraft default stays. Pending companies go to memberList and join requests to adminList,
   * and entries that are not objects are skipped. Broken JSON is ignored, which keeps whatever was
   * read before the error.
   */
  public static GroupDraft loadCompanyState(Context activity) {
    GroupDraft session = new GroupDraft();
    String saved = activity.getSharedPreferences("eagle_company_local_2_0", Context.MODE_PRIVATE)
        .getString("state", "");
    if (saved != null && !saved.isEmpty()) {
      try {
        JSONObject state = new JSONObject(saved);
        session.accountType = state.optString("myPath", session.accountType);
        session.displayName = state.optString("myCompanyId", "");
        session.description = state.optString("myCompanyName", "");
        session.memberRole = state.optString("myRole", session.memberRole);
        session.visibility = state.optString("myStatus", session.visibility);
        session.avatarUrl = state.optString("logoUrl", "");
        session.logoFileName = state.optString("logoFileName", "");
        JSONArray pendingCompanies = state.optJSONArray("pendingCompanies");
        if (pendingCompanies != null) {
          for (int index = 0; index < pendingCompanies.length(); index++) {
            JSONObject company = pendingCompanies.optJSONObject(index);
            if (company != null) {
              session.memberList.add(new AdminAccount(company.optString("id"), company.optString("name"),
                  company.optString("creatorId"), company.optString("creatorEmail"),
                  company.optString("creatorName"), company.optString("status")));
            }
          }
        }
        JSONArray joinRequests = state.optJSONArray("joinRequests");
        if (joinRequests != null) {
          for (int index = 0; index < joinRequests.length(); index++) {
            JSONObject request = joinRequests.optJSONObject(index);
            if (request != null) {
              session.adminList.add(new JoinRequest(request.optString("personId"),
                  request.optString("personName"), request.optString("email"),
                  request.optString("companyId"), request.optString("companyName"),
                  request.optString("status")));
            }
          }
        }
      } catch (Exception ignored) {}
    }
    return session;
  }

  /**
   * Writes the session as one JSON string under the same keys loadCompanyState reads. A null logo
   * URL or file name becomes empty, and any failure is ignored.
   */
  public static void saveCompanyState(Context context, GroupDraft session) {
    if (session == null) return;
    try {
      JSONObject state = new JSONObject();
      state.put("myPath", session.accountType);
      state.put("myCompanyId", session.displayName);
      state.put("myCompanyName", session.description);
      state.put("myRole", session.memberRole);
      state.put("myStatus", session.visibility);
      state.put("logoUrl", session.avatarUrl == null ? "" : session.avatarUrl);
      state.put("logoFileName", session.logoFileName != null ? session.logoFileName : "");
      JSONArray pendingCompanies = new JSONArray();
      for (AdminAccount company : session.memberList) {
        pendingCompanies.put(new JSONObject().put("id", company.companyId).put("name", company.companyName)
            .put("creatorId", company.role).put("creatorEmail", company.status)
            .put("creatorName", company.email).put("status", company.state));
      }
      state.put("pendingCompanies", pendingCompanies);
      JSONArray joinRequests = new JSONArray();
      for (JoinRequest request : session.adminList) {
        joinRequests.put(new JSONObject().put("personId", request.personId)
            .put("personName", request.personName).put("email", request.email)
            .put("companyId", request.companyId).put("companyName", request.companyName)
            .put("status", request.status));
      }
      state.put("joinRequests", joinRequests);
      context.getSharedPreferences("eagle_company_local_2_0", Context.MODE_PRIVATE).edit()
          .putString("state", state.toString()).apply();
    } catch (Exception ignored) {}
  }

  /**
   * Builds and shows a bottom sheet of actions, then returns the shown dialog. The sheet holds a
   * handle, a header with a close button, an optional subtitle, then the grid, the normal rows and
   * the persistent rows. Persistent items are drawn in the error colour and listed last, after a
   * divider.
   */
  public static Dialog buildMessageActionsDialog(Activity activity, String actionsTitle,
      String subtitle, ArrayList<ActionItem> actions) {
    Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(true);

    LinearLayout bottomSheet = new LinearLayout(activity);
    bottomSheet.setOrientation(LinearLayout.VERTICAL);
    bottomSheet.setBackground(
        UiStyles.createRoundedDrawable(activity, Color.WHITE, 8, 0, 0));
    bottomSheet.setClipToOutline(true);
    addHandle(activity, bottomSheet);
    addHeader(activity, dialog, bottomSheet, actionsTitle);

    LinearLayout contentLayout = new LinearLayout(activity);
    contentLayout.setOrientation(LinearLayout.VERTICAL);

    // A blank subtitle is left out.
    if (subtitle != null && !subtitle.trim().isEmpty()) {
      TextView subtitleLabel = UiStyles.createLabel(activity, subtitle, 13,
          UiStyles.mutedTextColor, Typeface.NORMAL);
      subtitleLabel.setMaxLines(2);
      subtitleLabel.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      subtitleParams.setMargins(UiStyles.dp(activity, 18), 0,
          UiStyles.dp(activity, 18), UiStyles.dp(activity, 10));
      contentLayout.addView(subtitleLabel, subtitleParams);
    }

    ArrayList<ActionItem> normalActions = new ArrayList<>();
    ArrayList<ActionItem> destructiveActions = new ArrayList<>();
    // Splits the actions by persistent, keeping the order within each group.
    for (ActionItem actionItem : actions) {
      (actionItem.persistent ? destructiveActions : normalActions).add(actionItem);
    }

    // Common row actions first, in a compact grid; the long tail below stays a list.
    int[] gridIcons = {
        R.drawable.ic_dw_reply, R.drawable.ic_dw_reaction,
        R.drawable.ic_dw_forward, R.drawable.ic_dw_copy};
    ArrayList<ActionItem> gridItems = new ArrayList<>();
    // For each grid icon in order, the first normal action with that code moves into the grid, and
    // later duplicates stay in the list. Iterating over a copy avoids changing the list being
    // iterated.
    for (int code : gridIcons) {
      for (ActionItem item : new ArrayList<>(normalActions)) {
        if (item.code == code) {
          gridItems.add(item);
          normalActions.remove(item);
          break;
        }
      }
    }
    buildActionGrid(activity, dialog, contentLayout, gridItems);
    // A divider separates the grid and the list only when both have items.
    if (!gridItems.isEmpty() && !normalActions.isEmpty()) addDivider(activity, contentLayout);

    String lastSectionTitle = "";
    for (ActionItem actionItem : normalActions) {
      String sectionTitle = actionItem.subtitle;
      // A header is added whenever the subtitle changes, so items that share a subtitle should be
      // adjacent. An empty subtitle adds no header but keeps the previous title, and subtitles
      // must not be null.
      if (!sectionTitle.isEmpty() && !sectionTitle.equals(lastSectionTitle)) {
        TextView sectionHeader = UiStyles.createLabel(activity, sectionTitle, 12,
            UiStyles.mutedTextColor, Typeface.BOLD);
        sectionHeader.setPadding(UiStyles.dp(activity, 18), UiStyles.dp(activity, 10),
            UiStyles.dp(activity, 18), UiStyles.dp(activity, 4));
        sectionHeader.setAllCaps(false);
        contentLayout.addView(sectionHeader, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lastSectionTitle = sectionTitle;
      }
      addActionRow(activity, dialog, contentLayout, actionItem);
    }
    // The persistent group gets a divider only when something comes before it.
    if (!destructiveActions.isEmpty() && (!normalActions.isEmpty() || !gridItems.isEmpty())) {
      addDivider(activity, contentLayout);
    }
    for (ActionItem actionItem : destructiveActions) {
      addActionRow(activity, dialog, contentLayout, actionItem);
    }

    showBottomSheet(activity, dialog, bottomSheet, contentLayout);
    return dialog;
  }

  /**
   * Adds one section for the items and does nothing for an empty list.
   */
  public static void addSection(ArrayList sections, String sectionKey, ArrayList items) {
    if (items.isEmpty()) return;
    for (int index = 0; index < 3; index++) {
      if (audienceKeys[index].equals(sectionKey)) {
        String sectionTitle = audienceLabels[index];
        break;
      }
    }
    sections.add(new ActionSection(items));
  }

  /**
   * Lays out grid items in rows of four when the screen is at least 360 dp wide and the font scale
   * is under 1.3, otherwise in rows of two. Each cell has an icon above a label, and a short last
   * row is filled with equal-weight spacers. For example, three items in two columns give [a, b]
   * and [c, spacer].
   */
  public static void buildActionGrid(final Activity act, final Dialog d,
      LinearLayout container, ArrayList<ActionItem> gridItems) {
    final int cols = (Math.round(act.getResources().getDisplayMetrics().widthPixels
        / act.getResources().getDisplayMetrics().density) >= 360
        && !(act.getResources().getConfiguration().fontScale >= 1.3f)) ? 4 : 2;
    for (int i = 0; i < gridItems.size(); i += cols) {
      LinearLayout row = new LinearLayout(act);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setPadding(UiStyles.dp(act, 8), 0, UiStyles.dp(act, 8), 0);
      for (int j = 0; j < cols; j++) {
        int idx = i + j;
        if (idx < gridItems.size()) {
          final ActionItem ai = gridItems.get(idx);
          final LinearLayout cell = new LinearLayout(act);
          cell.setOrientation(LinearLayout.VERTICAL);
          cell.setGravity(Gravity.CENTER);
          cell.setMinimumHeight(UiStyles.dp(act, 64));
          cell.setPadding(UiStyles.dp(act, 4), UiStyles.dp(act, 8),
              UiStyles.dp(act, 4), UiStyles.dp(act, 8));
          cell.setBackground(UiStyles.createRippleBackground(act, Color.TRANSPARENT, 8));
          final boolean destructive = ai.persistent;
          final String label = ai.label;
          final int tint = destructive ? UiStyles.errorColor : UiStyles.accentColor;
          ImageView icon = new ImageView(act);
          JsonUtils.setIcon(icon, ai.code);
          icon.setColorFilter(tint);
          icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
          // The icon and label are hidden from accessibility services, so the cell's content
          // description reads the label once.
          icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
          LinearLayout.LayoutParams iconP = new LinearLayout.LayoutParams(
              UiStyles.dp(act, 24), UiStyles.dp(act, 24));
          cell.addView(icon, iconP);
          TextView lbl = UiStyles.createLabel(act, label, 12,
              ai.persistent ? UiStyles.errorColor : UiStyles.textColor,
              Typeface.NORMAL);
          lbl.setGravity(Gravity.CENTER);
          lbl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          lp.topMargin = UiStyles.dp(act, 5);
          cell.addView(lbl, lp);
          cell.setContentDescription(label);
          cell.setFocusable(true);
          cell.setTooltipText(label);
          cell.setOnClickListener(new DismissClickListener2(d, ai, 0));
          StringFormatter.addWeightedChild(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f, row, cell);
        } else {
          View spacer = new View(act);
          LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(0,
              LinearLayout.LayoutParams.MATCH_PARENT, 1f);
          row.addView(spacer, sp);
        }
      }
      container.addView(row, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
  }

  /**
   * A full-width action row at least 48 dp high, with a 22 dp icon and a weighted label.
   * Persistent items use the error colour for both.
   */
  public static void addActionRow(final Activity act, final Dialog d, LinearLayout container,
      final ActionItem ai) {
    LinearLayout row = new LinearLayout(act);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setMinimumHeight(UiStyles.dp(act, 48));
    row.setPadding(UiStyles.dp(act, 18), UiStyles.dp(act, 10),
        UiStyles.dp(act, 18), UiStyles.dp(act, 10));
    row.setBackground(UiStyles.createRippleBackground(act, Color.WHITE, 0));
    final boolean destructive = ai.persistent;
    final String label = ai.label;
    final int iconRes = ai.code;
    final int textColor = destructive ? UiStyles.errorColor : UiStyles.textColor;
    final int tint = destructive ? UiStyles.errorColor : UiStyles.accentColor;
    ImageView icon = new ImageView(act);
    JsonUtils.setIcon(icon, iconRes);
    icon.setColorFilter(tint);
    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    LinearLayout.LayoutParams iconP = new LinearLayout.LayoutParams(
        UiStyles.dp(act, 22), UiStyles.dp(act, 22));
    row.addView(icon, iconP);
    TextView lbl = UiStyles.createLabel(act, label, 14, textColor, Typeface.NORMAL);
    lbl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    lp.leftMargin = UiStyles.dp(act, 14);
    row.addView(lbl, lp);
    row.setContentDescription(label);
    row.setFocusable(true);
    row.setOnClickListener(new DismissClickListener2(d, ai, 1));
    container.addView(row, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  /**
   * A 38 by 4 dp rounded bar, centred in a 14 dp strip at the top of the sheet.
   */
  public static void addHandle(Activity act, LinearLayout bottomSheet) {
    FrameLayout handleContainer = new FrameLayout(act);
    View handle = new View(act);
    handle.setBackground(UiStyles.createRoundedDrawable(act, Color.rgb(203, 209, 214), 2, 0, 0));
    FrameLayout.LayoutParams handleP = new FrameLayout.LayoutParams(
        UiStyles.dp(act, 38), UiStyles.dp(act, 4), Gravity.CENTER);
    handleContainer.addView(handle, handleP);
    LinearLayout.LayoutParams containerP = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, UiStyles.dp(act, 14));
    bottomSheet.addView(handleContainer, containerP);
  }

  /**
   * A 1 dp line inset 18 dp on each side.
   */
  public static void addDivider(Activity act, LinearLayout container) {
    View divider = new View(act);
    divider.setBackgroundColor(UiStyles.dividerColor);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, UiStyles.dp(act, 1));
    lp.setMargins(UiStyles.dp(act, 18), UiStyles.dp(act, 4),
        UiStyles.dp(act, 18), UiStyles.dp(act, 4));
    container.addView(divider, lp);
  }

  /**
   * Wraps the content in a scroll view, shows the dialog, and only then changes the window
   * attributes. The window sits at the bottom with a light dim, and its width is the screen width
   * less 16 dp, capped at 560 dp. For example, a screen 411 dp wide gives 395 dp, and one 900 dp
   * wide gives 560 dp.
   */
  public static void showBottomSheet(Activity act, Dialog d,
      LinearLayout bottomSheet, LinearLayout contentLayout) {
    ScrollView scrollView = new ScrollView(act);
    scrollView.setFillViewport(false);
    scrollView.setClipToPadding(false);
    scrollView.addView(contentLayout, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    bottomSheet.addView(scrollView, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    UiStyles.applyInsetPadding(bottomSheet, 8);
    d.setContentView(bottomSheet);
    d.show();
    Window window = d.getWindow();
    if (window == null) return;
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setGravity(Gravity.BOTTOM);
    WindowManager.LayoutParams lp = window.getAttributes();
    int maxDialogWidth = UiStyles.dp(d.getContext(), 560);
    int screenWidth = d.getContext().getResources().getDisplayMetrics().widthPixels - UiStyles.dp(d.getContext(), 16);
    lp.width = Math.min(screenWidth, maxDialogWidth);
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.dimAmount = 0.20f;
    window.setAttributes(lp);
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  }

  /**
   * Sends a profile request for the activity. No profile service is available here, so the
   * callback is told the update is not available.
   */
  public static void runRequest(Activity activity, JSONObject request, ActivityCallback callback) {
    callback.onFailure(new IOException("Profile updates are not available."));
  }

  /**
   * Saves only a known visibility key. pending_company_level is true exactly when the level is
   * company, and resolveVisibility prefers this saved level over the server's.
   */
  public static void saveDirectoryLevel(Context context, String level) {
    if (!isVisibilityKey(level)) return;
    SharedPreferences.Editor ed = context.getSharedPreferences(
        "eagle_directory_visibility_2_0", Context.MODE_PRIVATE).edit()
        .putString("level_2_0", level);
    if ("company".equals(level)) ed.putBoolean("pending_company_level", true);
    else ed.putBoolean("pending_company_level", false);
    ed.apply();
    if ("everyone".equals(level) || "hidden".equals(level)) {
    } else if ("friends".equals(level)) {
    }
  }

  /**
   * An exact, case-sensitive match against visibilityKeys.
   */
  public static boolean isVisibilityKey(String value) {
    if (value == null) return false;
    for (String key : visibilityKeys) if (key.equals(value)) return true;
    return false;
  }

  /**
   * Maps a value to a key: the three contact variants become friends, and unknown, empty or null
   * values give null.
   */
  public static String normalizeVisibility(String value) {
    if (value == null || value.isEmpty()) return null;
    switch (value) {
      case "everyone":
        return "everyone";
      case "company":
        return "company";
      case "phone_contacts":
      case "eagle_contacts":
      case "friends":
      case "contacts":
        return "friends";
      case "hidden":
        return "hidden";
      default:
        return null;
    }
  }

  /**
   * A valid local level wins. Otherwise the server value is normalized, falling back to everyone.
   */
  public static String resolveVisibility(Context context, String serverValue) {
    String localValue = context
        .getSharedPreferences("eagle_directory_visibility_2_0", Context.MODE_PRIVATE)
        .getString("level_2_0", null);
    if (isVisibilityKey(localValue)) return localValue;
    String normalizedServer = normalizeVisibility(serverValue);
    return normalizedServer != null ? normalizedServer : "everyone";
  }

  /**
   * Returns the text for each level; unknown levels give empty.
   */
  public static String visibilityDescription(String level) {
    if ("everyone".equals(level)) return "Anyone on Eagle can find you by name.";
    if ("company".equals(level)) return "Only people in your company can find you.";
    if ("friends".equals(level)) return "Only your contacts and connections can find you.";
    if ("hidden".equals(level)) return "You do not appear in People search.";
    return "";
  }

  /**
   * A saved element theme names the appearance; otherwise the style's label is used.
   */
  public static String elementThemeLabel(MainActivity activity) {
    String key = loadElementTheme(activity);
    for (int i = 0; i < elementThemeKeys.length; i++) {
      if (elementThemeKeys[i].equals(key)) return elementThemeLabels[i];
    }
    String style = loadStyle(activity);
    for (int i = 0; i < styleKeys.length; i++) {
      if (styleKeys[i].equals(style)) return styleLabels[i];
    }
    return styleLabels[0];
  }

  /**
   * With no saved motion, reduced motion gives Off and otherwise Lively.
   */
  public static String bubbleMotionLabel(MainActivity activity) {
    String value = resolveBubbleMotion(loadBubbleMotion(activity),
        JsonUtils.isReducedMotion(activity));
    for (int i = 0; i < bubbleMotionKeys.length; i++) {
      if (bubbleMotionKeys[i].equals(value)) return bubbleMotionLabels[i];
    }
    return bubbleMotionLabels[0];
  }

  public static boolean isModernStyle(Context context) {
    String style = loadStyle(context);
    return "fluid".equals(style) || "glass-bubble".equals(style);
  }

  /**
   * Motion runs only for the fluid and glass-bubble styles, and only when the resolved setting is
   * not off.
   */
  public static boolean isBubbleMotionEnabled(Context context) {
    return isModernStyle(context) && !"off".equals(resolveBubbleMotion(
        loadBubbleMotion(context), JsonUtils.isReducedMotion(context)));
  }

  /**
   * An unknown saved value reads as classic.
   */
  public static String loadStyle(Context context) {
    String saved = context.getSharedPreferences("eagle_appearance", Context.MODE_PRIVATE)
        .getString("style_v1", "classic");
    for (String key : styleKeys) if (key.equals(saved)) return key;
    return "classic";
  }

  /**
   * An unknown value is saved as classic.
   */
  public static void saveStyle(Context context, String value) {
    String selected = "classic";
    for (String key : styleKeys) if (key.equals(value)) { selected = key; break; }
    context.getSharedPreferences("eagle_appearance", Context.MODE_PRIVATE)
        .edit().putString("style_v1", selected).apply();
  }

  /**
   * Empty means no valid choice is saved, which resolveBubbleMotion turns into a default.
   */
  public static String loadBubbleMotion(Context context) {
    String saved = context.getSharedPreferences("eagle_appearance", Context.MODE_PRIVATE)
        .getString("bubble_motion_v1", "");
    for (String key : bubbleMotionKeys) if (key.equals(saved)) return key;
    return "";
  }

  /**
   * A known key is kept. Anything else becomes off with reduced motion and lively without it.
   */
  public static String resolveBubbleMotion(String preference, boolean reducedMotion) {
    for (String key : bubbleMotionKeys) if (key.equals(preference)) return key;
    return reducedMotion ? "off" : "lively";
  }

  /**
   * Empty when no known theme is saved.
   */
  public static String loadElementTheme(Context context) {
    String saved = context.getSharedPreferences("eagle_appearance", Context.MODE_PRIVATE)
        .getString("element_theme", "");
    for (String key : elementThemeKeys) if (key.equals(saved)) return key;
    return "";
  }

  /**
   * The glass-bubble style gets a diagonal gradient with a fixed 22 dp radius and ignores
   * fallbackRadius; its colours change in night mode. Every other style gets a vertical gradient
   * with the given radius. Both have a 1 dp border.
   */
  public static GradientDrawable buildBubbleBackground(Context context, int fallbackRadius) {
    if ("glass-bubble".equals(loadStyle(context))) {
      boolean darkMode = "glass-bubble".equals(loadStyle(context))
          && (context.getResources().getConfiguration().uiMode
          & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
      GradientDrawable glass = new GradientDrawable(
          GradientDrawable.Orientation.TL_BR,
          darkMode
              ? new int[] {0x7A0C0E14, 0x6B080A0E}
              : new int[] {0xCCFFFFFF, 0xB3F6FAFD});
      glass.setCornerRadius(UiStyles.dp(context, 22));
      glass.setStroke(UiStyles.dp(context, 1),
          darkMode ? 0x2EFFFFFF : 0x241F6FEB);
      return glass;
    }
    GradientDrawable gradient = new GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        new int[] {0xF2FFFFFF, 0xD9F1F7FC});
    gradient.setCornerRadius(UiStyles.dp(context, fallbackRadius));
    gradient.setStroke(UiStyles.dp(context, 1), 0x33086EA6);
    return gradient;
  }

  /**
   * Throws any Throwable, checked ones included, without wrapping; the unchecked cast to T lets
   * the compiler treat the throw as unchecked. The RuntimeException return type only lets callers
   * write throw sneakyThrow(e).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
