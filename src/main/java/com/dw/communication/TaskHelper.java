/*
 * Bundles many unrelated roles into one class: the final `kind` set by each constructor picks the
 * role, and five untyped slots (`primary` to `quinary`) hold that role's collaborators, cast back
 * at each use. The roles include a dependency container that checks each request against declared
 * key sets before delegating, a comma-separated queue restored from SharedPreferences, an HTTP
 * request builder, parsing and validation of company-check and task JSON, button and text
 * callbacks for screens, factories for upload objects, and the quantization stages of an MP3
 * encoder. Apart from `toString`, no method checks `kind`. A method therefore works only on an
 * instance built by the constructor that filled its slots with the expected types; otherwise a
 * cast throws ClassCastException.
 */
package com.dw.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendRegistry;
import com.google.android.gms.internal.mlkit_genai_proofreading.ci;
import com.google.android.gms.internal.mlkit_genai_proofreading.nk;
import components.Component;
import components.ComponentContainer;
import components.ComponentDependency;
import components.Key;
import components.RestrictedPublisher;
import constants.Factory;
import constants.Registration;
import kotlin.DeprecationLevel;
import di.ObjectFactory;
import di.ObjectSource;
import errors.DependencyException;
import events.Publisher;
import app.webview.AssetResponseHandler;
import info.Metadata;
import injection.InstanceFactory;
import tasks.Job;
import kmetadata.KmVersion;
import kmetadata.VersionKind;
import kmetadata.VersionLevel;
import messaging.RpcClient;
import metadata.EntryKey;
import metadata.Listener;
import model.Task;
import mp3.BandTable;
import mp3.ChannelContext;
import audio.mp3.FrameTable;
import audio.mp3.GranuleInfo;
import mp3.HearingThreshold;
import mp3.Huffman;
import audio.mp3.Mp3Decoder;
import mp3.NoiseResult;
import mp3.PartitionReader;
import mp3.PsyState;
import protobuf.RequirementKind;
import registry.ComponentRegistrar;
import registry.ComponentRegistration;
import runtime.BackendLookup;
import runtime.EventStorage;
import runtime.JobPlanner;
import runtime.TimeSource;
import runtime.UploadRunner;
import scheduling.UploadScheduler;
import settings.Mode;
import settings.Setting;
import settings.Settings;
import state.Holder;
import store.EventStore;
import provider.InstanceProvider;
import sync.Guard;
import tasks.Dispatcher;
import util.Lists;
import versioning.Version;

import java.io.EOFException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each interface method reads the slots as the types its own constructor stored, so one instance
 * serves only the interfaces of its role.
 */
public final class TaskHelper
    implements RemoteCallback, ResultListener, ObjectFactory, ComponentRegistrar,
        ComponentContainer, InstanceFactory {
  /**
   * Fixed at construction. Values set here are 0, 2, 3, 7, 8, 9, 11, 12 and 14; the first two
   * constructors take any value. `toString` switches on it.
   */
  public final int kind;
  public Object secondary;
  public Object tertiary;
  /**
   * The meaning of each slot depends on the role, so read the constructor for that `kind` before
   * changing any method that casts a slot.
   */
  public Object primary;
  public Object quaternary;
  public Object quinary;

  /**
   * Leaves every slot null. A request builder of this form needs `setUrl` to fill `primary` before
   * `buildRequest`, and `setMethod` fills `secondary` and `quaternary`.
   */
  public TaskHelper(int kind) {
    this.kind = kind;
  }

  /**
   * Stores the slots exactly as given. For `kind` 5, `toString` expects a VersionKind in
   * `primary`, the message in `secondary`, a VersionLevel in `tertiary`, the Integer error code in
   * `quaternary` and a KmVersion in `quinary`.
   */
  public TaskHelper(
      Object primary, Object secondary, Object tertiary, Object quaternary, Object quinary, int kind) {
    this.kind = kind;
    this.primary = primary;
    this.secondary = secondary;
    this.tertiary = tertiary;
    this.quaternary = quaternary;
    this.quinary = quinary;
  }

  /**
   * The flag is ignored. Unlike the no-argument constructor, this one sets no method string and no
   * header handler, although it uses the same `kind`.
   */
  public TaskHelper(boolean unused) { this.kind = 9; }

  /**
   * The RPC client is built from the default setting, mode and dispatcher.
   * `isInstallationIdEnabled` reads `secondary` back as the app object stored here.
   */
  public TaskHelper(
      Context context, p3.f_2 app, Metadata metadata, InstanceProvider versions, NoiseData noiseData) {
    this.kind = 7;
    Setting setting = Settings.DEFAULT;
    Mode mode = Mode.DEFAULT;
    Dispatcher dispatcher = RpcClient.DEFAULT_DISPATCHER;
    RpcClient rpc = new RpcClient(context, dispatcher, setting, mode);
    this.primary = rpc;
    this.secondary = app;
    this.tertiary = metadata;
    this.quaternary = versions;
    this.quinary = noiseData;
  }

  /**
   * `toString` for `kind` 14 prints the version, level, error code and message. The requirement
   * kind is stored in `tertiary` but is not printed.
   */
  public TaskHelper(
      Version version, RequirementKind requirementKind, DeprecationLevel level, Integer errorCode, String message) {
    this.kind = 14;
    this.primary = version;
    this.tertiary = requirementKind;
    this.quaternary = level;
    this.quinary = errorCode;
    this.secondary = message;
  }

  /**
   * Sorts each dependency of the component by its injection and type codes. Direct keys go to
   * `primary` for `getInstance`, provider keys to `secondary` for `getProvider`, set keys to
   * `tertiary` for `getInstanceSet`, and provider-of-set keys to `quaternary` for
   * `getProviderSet`. Every request is then checked against its set before it reaches the
   * container in `quinary`.
   */
  public TaskHelper(Component component, ComponentContainer container) {
    this.kind = 12;
    final HashSet hashSet = new HashSet<>();
    final HashSet providerKeys = new HashSet<>();
    final HashSet encodedPaths = new HashSet<>();
    final HashSet setKeys = new HashSet<>();
    final HashSet setProviderKeys = new HashSet<>();
    final Set dependencies = component.dependencies;
    final Set publishedEvents = component.publishedEvents;
    // Example: injection 0 with type 2 is a direct set key; injection 0 with any other type is a
    // plain direct key; injection 1 with type 2 is a provider-of-set key; injection 1 with another
    // type is a plain provider key.
    for (final ComponentDependency dependency : (Set<ComponentDependency>) dependencies) {
      final int injection = dependency.injection;
      final int scope = dependency.type;
      final boolean direct = injection == 0;
      final Key key = Key.of(dependency.anInterface);
      if (direct) {
        if (scope == 2) {
          setKeys.add(key);
        } else {
          hashSet.add(key);
        }
      } else if (injection == 2) {
        encodedPaths.add(key);
      } else if (scope == 2) {
        setProviderKeys.add(key);
      } else {
        providerKeys.add(key);
      }
    }
    // A component that publishes events may request Publisher without declaring it, because its
    // key is added to the direct set here.
    if (!publishedEvents.isEmpty()) {
      hashSet.add(Key.of(Publisher.class));
    }
    // Wrapping the sets as unmodifiable keeps the declared keys fixed for the container's
    // lifetime.
    this.primary = Collections.unmodifiableSet((Set<?>) hashSet);
    this.secondary = Collections.unmodifiableSet((Set<?>) providerKeys);
    Collections.unmodifiableSet((Set<?>) encodedPaths);
    this.tertiary = Collections.unmodifiableSet((Set<?>) setKeys);
    this.quaternary = Collections.unmodifiableSet((Set<?>) setProviderKeys);
    this.quinary = container;
  }

  /**
   * The queue is stored under a fixed preference key, with items joined by a comma. `quaternary`
   * holds the in-memory deque, and `loadQueue` fills it from the stored string.
   */
  public TaskHelper(SharedPreferences preferences, ScheduledThreadPoolExecutor executor) {
    this.kind = 8;
    this.quaternary = new ArrayDeque<>();
    this.primary = preferences;
    this.secondary = "topic_operation_queue";
    this.tertiary = ",";
    this.quinary = executor;
  }

  /**
   * A new task draft for one source message. Each draft gets its own random request id. Assignees
   * go in a LinkedHashSet, so they keep insertion order and drop duplicates. The due date in
   * `primary` stays null until set.
   */
  public TaskHelper(String sourceMessageId) {
    this.kind = 0;
    this.quaternary = UUID.randomUUID().toString();
    this.quinary = new LinkedHashSet<>();
    this.secondary = sourceMessageId;
    // The title starts empty, capped at 240 code points.
    this.tertiary = "".substring(0, "".offsetByCodePoints(0, Math.min(240, "".codePointCount(0, "".length()))));
  }

  /**
   * A request builder that starts with method GET. `store` and `storeString` change headers
   * through the handler kept in `tertiary`.
   */
  public TaskHelper() {
    this.kind = 9;
    this.secondary = "GET";
    this.tertiary = new AssetResponseHandler();
  }

  /**
   * `primary` and `secondary` both hold the visitor. The forwarding methods go through `primary`,
   * while `register` reads `secondary`, `tertiary`, `quaternary` and `quinary`.
   */
  public TaskHelper(nk visitor, nk owner, EntryKey name, ArrayList elements) {
    this.kind = 11;
    this.secondary = visitor;
    this.tertiary = owner;
    this.quaternary = name;
    this.quinary = elements;
    this.primary = visitor;
  }

  /**
   * Parses a company-check response. When an exact company is present, the check id is empty and
   * `primary` (the expiry) is null. Otherwise the response must carry a UUID check id and a
   * parseable ISO-8601 `expiresAt`. Suggestions are parsed in both cases.
   */
  public TaskHelper(JSONObject json) {
    this.kind = 3;
    // A null object is rejected here, before any field is read.
    CommunicatorUtils.requireInput("Invalid company check.", json != null);
    // The name is read through a helper that takes a length limit of 160.
    this.tertiary = JsonUtils.readLimited(json, "name", 160);
    Instant expiresAt = null;
    Company company;
    // `isNull` is true both for a missing key and for a JSON null, so either case counts as "no
    // exact match".
    if (json.isNull("exactCompany")) {
      company = null;
    } else {
      company = new Company(json.optJSONObject("exactCompany"));
    }
    this.quaternary = company;
    this.quinary = CommunicatorUtils.parseCompanyResults(json.optJSONArray("suggestions"));
    String checkId = company == null ? json.optString("checkId") : "";
    this.secondary = checkId;
    if (company == null) {
      CommunicatorUtils.requireInput("Check the company name again.", StreamUtils.isUuid(checkId));
      try {
        // An empty or malformed `expiresAt` makes `Instant.parse` throw a RuntimeException. It is
        // turned into the same user-facing message as a bad check id.
        expiresAt = Instant.parse(json.optString("expiresAt"));
      } catch (RuntimeException e) {
        throw new IllegalArgumentException("Check the company name again.");
      }
    }
    this.primary = expiresAt;
  }

  /**
   * Holds the views and texts used by `onResult` and `onCancel`: the activity, the button, the
   * status view, the summary and the tier.
   */
  public TaskHelper(MainActivity activity, Button button, TextView status, String summary, String tier) {
    this.kind = 2;
    this.quinary = activity;
    this.primary = button;
    this.quaternary = status;
    this.secondary = summary;
    this.tertiary = tier;
  }

  /**
   * Builds the request from this builder's current state. `setUrl` must have succeeded first,
   * because `primary` holds the parsed URL.
   */
  public la.q_2 buildRequest() {
    if ((la.k_2) primary == null) throw new IllegalStateException("url == null");
    return new la.q_2(this);
  }

  public void setUrl(String taskContext) throws EOFException {
    if (taskContext == null) throw new IllegalArgumentException("url == null");

    // Silently replace web socket URLs with HTTP URLs.
    if (taskContext.regionMatches(true, 0, "ws:", 0, 3)) {
      taskContext = "http:" + taskContext.substring(3);
    } else if (taskContext.regionMatches(true, 0, "wss:", 0, 4)) {
      taskContext = "https:" + taskContext.substring(4);
    }
    la.k_2 parsed = null;
    la.j_2 promptBuilder =
        new la.j_2();
    // Only a parser result of 1 yields a URL; any other result leaves `parsed` null and the input
    // is rejected. `primary` changes only after a successful parse.
    if (promptBuilder.c(null, taskContext) == 1) parsed = promptBuilder.a();
    if (parsed == null) throw new IllegalArgumentException("unexpected url: " + taskContext);
    primary = parsed;
  }

  /**
   * The two `ci` checks decide whether this method may carry a body and whether it must have one.
   * Both checks run before any field changes, so a rejected call leaves the builder as it was.
   */
  public void setMethod(String s, Object body) {
    if (s == null || s.length() == 0) {
      throw new IllegalArgumentException("method == null || method.length() == 0");
    }
    if (body != null && !ci.a(s)) {
      throw new IllegalArgumentException("method " + s + " must not have a request body.");
    }
    if (body == null && ci.b(s)) {
      throw new IllegalArgumentException("method " + s + " must have a request body.");
    }
    secondary = s;
    quaternary = body;
  }

  /**
   * Reads a boolean from the app manifest's meta-data; flag 128 is PackageManager.GET_META_DATA.
   * The result is false when there is no package manager, no meta-data, no such key, or the
   * package is not found.
   */
  public boolean isInstallationIdEnabled() {
    p3.f_2 context = (p3.f_2) this.secondary;
    context.a();
    Context context2 = context.a;
    try {
      PackageManager taskContext = context2.getPackageManager();
      if (taskContext != null) {
        ApplicationInfo applicationInfo = taskContext.getApplicationInfo(context2.getPackageName(), 128);
        if (applicationInfo.metaData != null
            && applicationInfo.metaData.containsKey("firebase_messaging_installation_id_enabled")) {
          return applicationInfo.metaData.getBoolean("firebase_messaging_installation_id_enabled");
        }
      }
    } catch (PackageManager.NameNotFoundException unused) {
    }
    return false;
  }

  /**
   * Rejects any class whose key was not declared as a direct dependency. Instances of other types
   * pass through from the container unchanged.
   */
  @Override
  public Object getInstance(Class type) {
    if (!((Set) primary).contains(Key.of(type))) {
      String message = "Attempting to request an undeclared dependency " + type + ".";
      throw new DependencyException(message);
    }
    Object instance = ((ComponentContainer) quinary).getInstance(type);
    if (!type.equals(Publisher.class)) {
      return instance;
    }
    Publisher publisher = (Publisher) instance;
    return new RestrictedPublisher();
  }

  /**
   * Converts the class to a Key, so the check uses the declared provider keys in `secondary`.
   */
  @Override
  public InstanceProvider getProvider(Class type) {
    return getProvider(Key.of(type));
  }

  /**
   * Checks the key against the direct keys in `primary` before delegating.
   */
  @Override
  public Object getInstance(Key plainAdapterBuilderTaskPair) {
    if (!((Set) primary).contains(plainAdapterBuilderTaskPair)) {
      throw new DependencyException(
          "Attempting to request an undeclared dependency " + plainAdapterBuilderTaskPair + ".");
    }
    return ((ComponentContainer) quinary).getInstance(plainAdapterBuilderTaskPair);
  }

  /**
   * Set requests are checked against the set keys in `tertiary`, which are separate from the
   * direct keys, so a key declared only one way fails the other check.
   */
  @Override
  public Set getInstanceSet(Key plainAdapterBuilderTaskPair) {
    if (!((Set) tertiary).contains(plainAdapterBuilderTaskPair)) {
      throw new DependencyException(
          "Attempting to request an undeclared dependency Set<" + plainAdapterBuilderTaskPair + ">.");
    }
    return ((ComponentContainer) quinary).getInstanceSet(plainAdapterBuilderTaskPair);
  }

  // Converts a left/right spectrum pair into mid/side.
  public static void mixSubbands(FrameTable riffDataChunk, int granule) {
    // One granule holds 576 spectral lines in each channel.
    int subbandCount =
            576;
    for (int i = 0; i < subbandCount; i++) {
      // The arrays of channel 0 and channel 1 are changed in place: channel 0 ends up with the
      // scaled sum and channel 1 with the scaled difference.
      GranuleInfo granuleInfo0 = riffDataChunk.granules[granule][0];
      GranuleInfo granuleInfo1 = riffDataChunk.granules[granule][1];
      float left = granuleInfo0.spectrum[i];
      float right = granuleInfo1.spectrum[i];
      float sum = left + right;
      float difference = left - right;
      // Example: left 1.0 and right 1.0 give channel 0 about 1.414 (2 × 0.70710677) and channel 1
      // exactly 0.
      float riffHeader = 0.70710677f;
      granuleInfo0.spectrum[i] = sum * riffHeader;
      granuleInfo1.spectrum[i] = difference * riffHeader;
    }
  }

  /**
   * Builds a kind-8 queue and fills its deque from preferences. Callers that change the deque
   * should lock the same deque object.
   */
  public static TaskHelper loadQueue(SharedPreferences preferences, ScheduledThreadPoolExecutor executor) {
    TaskHelper queue = new TaskHelper(preferences, executor);
    synchronized ((ArrayDeque) queue.quaternary) {
      ((ArrayDeque) queue.quaternary).clear();
      String string = ((SharedPreferences) queue.primary).getString((String) queue.secondary, "");
      // An empty value, or one with no separator at all, leaves the queue empty. A lone item
      // stored without a comma is therefore not loaded.
      if (TextUtils.isEmpty(string) || !string.contains((String) queue.tertiary)) {
        return queue;
      }
      // A limit of -1 keeps trailing empty strings, which the loop then skips. Example: "a,b,"
      // gives ["a","b",""], and the queue becomes a, b.
      String[] items = string.split((String) queue.tertiary, -1);
      if (items.length == 0) {
        Log.e("FirebaseMessaging",
            "Corrupted queue. Please check the queue contents and item separator provided");
      }
      for (String item : items) {
        if (!TextUtils.isEmpty(item)) {
          ((ArrayDeque) queue.quaternary).add(item);
        }
      }
    }
    return queue;
  }

  /**
   * Fills `powers` with |x|^0.75 for each line up to `maxNonzero`, zeroes the rest, and records
   * the peak in `maxPow`. It returns false, with all quantized values cleared, when the spectrum
   * is practically silent.
   */
  public static boolean initSpectrumPowers(Mp3Decoder flags, GranuleInfo granule, float[] powers) {
    int upper = granule.maxNonzero;
    float sum = 0.0F;
    granule.maxPow = 0.0F;
    // Lines above `maxNonzero` are cleared so later bit counts don't read stale values; the loop
    // below rewrites index `upper` itself.
    Arrays.fill(powers, upper, 576, 0.0F);
    int band = 0;
    for (int i = 0; i <= upper; i++) {
      float abs = Math.abs(granule.spectrum[i]);
      sum += abs;
      double value = abs;
      // sqrt(sqrt(x)·x) equals x^0.75. Example: x = 16 gives sqrt(4·16) = 8.
      float pow = (float) Math.sqrt(Math.sqrt(value) * value);
      powers[i] = pow;
      if (pow > granule.maxPow) {
        granule.maxPow = pow;
      }
    }
    // A practically silent spectrum has nothing to quantize.
    if (sum > 1e-20F) {
      // Every psychoacoustic band starts its half-step toggle at 1 when bit 2 of `substepShaping`
      // is set, and at 0 otherwise; `outerLoop` toggles these entries later.
      int half = (flags.substepShaping & 2) != 0 ? 1 : 0;
      for (; band < granule.psyBandCount; band++) {
        flags.pseudoHalf[band] = half;
      }
      return true;
    }
    Arrays.fill(granule.quantized, 0, 576, 0);
    return false;
  }

  /**
   * Writes the granule through the Huffman coder, resets it when `frameIndex` is 1, and then
   * subtracts the granule's total bits from `lineCount`. That total is the data bits stored by
   * `outerLoop` in `blockTypeCode` plus `huffBits`.
   */
  public void adjustBits(Mp3Decoder str, int i2, int granule) {
    FrameTable frameInfo = str.frameInfo;
    GranuleInfo mP3DecoderChannel = frameInfo.granules[i2][granule];
    ((Huffman) quinary)
        .writeGranule(str, i2, granule, frameInfo);
    boolean z = str.frameIndex == 1;
    if (z) {
      ((Huffman) quinary).resetGranule(str, mP3DecoderChannel);
    }
    str.lineCount -= mP3DecoderChannel.blockTypeCode + mP3DecoderChannel.huffBits;
  }

  /** Searches the global gain and scale factors that keep the granule within its bit budget. */
  public int outerLoop(
      ChannelContext context, GranuleInfo granule, float[] thresholds, float[] powers, int channel, int targetBits) {
    // The search starts from this channel's previous gain (`currentStep`) and step size
    // (`oldStep`), so consecutive granules begin near the last result.
    Mp3Decoder flags = context.decoder;
    GranuleInfo trial = new GranuleInfo();
    float[] savedPowers = new float[576];
    float[] distortion = new float[39];
    NoiseResult best = new NoiseResult();
    NoiseData noiseData = new NoiseData();
    noiseData.steps = new int[39];
    noiseData.noise = new float[39];
    noiseData.noiseLog = new float[39];
    int step = flags.oldStep[channel];
    int[] currentSteps = flags.currentStep;
    int startGain = granule.globalGain = currentSteps[channel];
    // `huffBits` is already charged to the granule, so the quantized data may use only what
    // remains of `targetBits`.
    int budget = targetBits - granule.huffBits;
    int direction = 1;
    int overshoot = 0;
    int bits;
    // Binary search for the global gain that meets the budget.
    while (true) {
      bits = ((Huffman) quinary).countBits(flags, powers, granule, null);
      // In this loop a higher global gain is treated as using fewer bits. It stops at an exact
      // match, or once the step has shrunk to 1.
      if (step == 1 || bits == budget) {
        break;
      }
      // `direction` 2 means the last move raised the gain and 3 means it lowered it. Once the
      // direction reverses, or the gain hits 0 or 255, `overshoot` is set and the step halves on
      // each move. Example: step 4 from gain 210, too many bits twice gives 214 then 218; too few
      // gives step 2 and gain 216; too many again gives step 1 and gain 217, and the loop ends.
      int nextStep;
      if (bits > budget) {
        if (direction == 3) {
          overshoot = 1;
        }
        if (overshoot != 0) {
          step /= 2;
        }
        nextStep = step;
        direction = 2;
      } else {
        if (direction == 2) {
          overshoot = 1;
        }
        if (overshoot != 0) {
          step /= 2;
        }
        direction = 3;
        nextStep = step;
        step = -step;
      }
      if ((granule.globalGain += step) < 0) {
        granule.globalGain = 0;
        overshoot = 1;
      }
      if (granule.globalGain > 255) {
        granule.globalGain = 255;
        overshoot = 1;
      }
      step = nextStep;
    }
    // The search can end one step short of the budget, so the gain is raised one unit at a time
    // until the bits fit or the gain reaches 255.
    for (; bits > budget; bits = ((Huffman) quinary).countBits(flags, powers, granule, null)) {
      int raised = granule.globalGain;
      if (raised >= 255) {
        break;
      }
      raised++;
      granule.globalGain = raised;
    }
    int[] oldSteps = flags.oldStep;
    int gain = granule.globalGain;
    // The next granule starts with step 4 when the gain fell by 4 or more from where this one
    // started, and with step 2 otherwise. Example: start 210, end 205 gives 4; start 210, end 216
    // gives 2.
    oldSteps[channel] = startGain - gain >= 4 ? 4 : 2;
    currentSteps[channel] = gain;
    // From here on `blockTypeCode` holds the bit count of the quantized data.
    granule.blockTypeCode = bits;
    // With noise shaping off, the gain found above is final and the fixed value 100 is returned.
    if (flags.noiseShaping == 0) {
      return 100;
    }
    ((Quantizer) tertiary).calcNoise(granule, thresholds, distortion, best, noiseData);
    best.bits = granule.blockTypeCode;
    trial.copyFrom(granule);
    System.arraycopy(powers, 0, savedPowers, 0, 576);
    // A very large bestBits means the first bit limit applied when the best has no over-threshold
    // bands does not bind.
    int bestBits = 9999999;
    int age = 0;
    int restartGain = 0;
    int done = 0;
    int secondPass = 0;
    while (done == 0) {
      do {
        NoiseResult candidate = new NoiseResult();
        int maxAge;
        // `maxAge` is how many tries in a row may fail to improve on the best before the pass
        // stops.
        if ((flags.substepShaping & 2) != 0) {
          maxAge = 20;
        } else {
          maxAge = 3;
        }
        // With the extra band enabled, the pass stops once the band just past the coded bands is
        // distorted; for short blocks the next two entries are checked as well.
        if (flags.bandExtra) {
          int bandIndex = trial.bandCount;
          if (distortion[bandIndex] > 1.0) {
            break;
          }
          if (trial.blockType == 2) {
            if (distortion[bandIndex + 1] > 1.0) {
              break;
            }
            bandIndex += 2;
            if (distortion[bandIndex] > 1.0) {
              break;
            }
          }
        }
        Mp3Decoder innerFlags = context.decoder;
        // The factor that each amplification multiplies a band's powers by is larger when
        // `scaleShift` is set.
        float amplifier = trial.scaleShift == 0 ? 1.2968396F : 1.6817929F;
        float maxDistortion = 0.0F;
        for (int sfb = 0; sfb < trial.bandCount; sfb++) {
          float value = distortion[sfb];
          if (maxDistortion < value) {
            maxDistortion = value;
          }
        }
        // The threshold sets which bands get amplified. Mode 3 acts as mode 1 on the first pass
        // and as mode 2 on the second. Mode 1 uses sqrt(max) when the max exceeds 1; mode 2 keeps
        // the max itself; other modes cap it at 1.0. Below 1 these use 0.95 × max. Example: max 4
        // gives 2 in mode 1 and 1.0 in the other modes.
        int amplifyMode = innerFlags.noiseShapingAmp;
        int[] pseudoHalf = innerFlags.pseudoHalf;
        if (amplifyMode == 3) {
          if (secondPass != 0) {
            amplifyMode = 2;
          } else {
            amplifyMode = 1;
          }
        }
        if (amplifyMode != 1) {
          if (amplifyMode != 2) {
            double value = maxDistortion;
            if (value > 1.0) {
              maxDistortion = 1.0F;
            } else {
              maxDistortion = (float) (value * 0.95);
            }
          }
        } else {
          double value = maxDistortion;
          if (value > 1.0) {
            maxDistortion = (float) Math.pow(value, 0.5);
          } else {
            maxDistortion = (float) (value * 0.95);
          }
        }
        int end = 0;
        // Each band at or above the threshold gets its scalefactor raised by one and its powers
        // multiplied. When `noiseShapingAmp` is 2, only the first such band is changed. With bit 2
        // of `substepShaping` set, the band's half-step flag is toggled first, and in mode 2 a
        // band toggled back to 0 is left unchanged.
        for (int sfb = 0; sfb < trial.bandCount; sfb++) {
          int width = trial.bandWidths[sfb];
          end += width;
          if (!(distortion[sfb] < maxDistortion)) {
            if ((innerFlags.substepShaping & 2) != 0) {
              int toggled;
              if (pseudoHalf[sfb] == 0) {
                toggled = 1;
              } else {
                toggled = 0;
              }
              pseudoHalf[sfb] = toggled;
              if (toggled == 0 && innerFlags.noiseShapingAmp == 2) {
                break;
              }
            }
            trial.scaleFactors[sfb]++;
            for (int offset = -width; offset < 0; offset++) {
              int index = end + offset;
              float value = powers[index] * amplifier;
              powers[index] = value;
              if (value > trial.maxPow) {
                trial.maxPow = value;
              }
            }
            if (innerFlags.noiseShapingAmp == 2) {
              break;
            }
          }
        }
        // Looks for a band whose scalefactor plus its window's subblock gain is still 0. If every
        // band has been amplified, the pass ends. Otherwise the scalefactors must fit their bit
        // fields; when they don't, a rescaling is tried before giving up.
        int band = 0;
        boolean balanced;
        while (true) {
          if (band >= trial.bandCount) {
            balanced = false;
            break;
          }
          if (trial.scaleFactors[band] + trial.subblockGain[trial.bandWindows[band]] != 0) {
            band++;
            continue;
          }
          boolean overflow;
          // `granuleMode` 2 uses one scalefactor bit counter and other modes use the other; each
          // returns true when the factors don't fit.
          if (innerFlags.granuleMode == 2) {
            overflow = ((Huffman) quinary).scaleBitcount(trial);
          } else {
            overflow = ((Huffman) quinary).scaleBitcountLsf(trial);
          }
          if (!overflow) {
            balanced = true;
          } else {
            noiseCheck: {
              if (innerFlags.noiseShaping > 1) {
                Arrays.fill(pseudoHalf, 0);
                amplified: {
                  // With `scaleShift` already set, only short blocks that use subblock gain can be
                  // rescaled further; every other case keeps the overflow.
                  if (trial.scaleShift != 0) {
                    if (trial.blockType == 2 && innerFlags.useSubblockGain > 0) {
                      int[] factors = trial.scaleFactors;
                      int index = 0;
                      // Any band before `longBandEnd` with a factor of 16 or more keeps the
                      // overflow. After that, each window whose factors reach 16 in the bands
                      // before `bandDivide`, or 8 in the bands after, gets its subblock gain
                      // raised by one; a gain already at 7 keeps the overflow.
                      subblockSearch: while (true) {
                        if (index >= trial.longBandEnd) {
                          for (int window = 0; window < 3; window++) {
                            int sfb = trial.longBandEnd + window;
                            int longMax = 0;
                            for (; sfb < trial.bandDivide; sfb += 3) {
                              int value = factors[sfb];
                              if (longMax < value) {
                                longMax = value;
                              }
                            }
                            int shortMax = 0;
                            for (; sfb < trial.bandCount; sfb += 3) {
                              int value = factors[sfb];
                              if (shortMax < value) {
                                shortMax = value;
                              }
                            }
                            if (longMax >= 16 || shortMax >= 8) {
                              int[] gains = trial.subblockGain;
                              int gainValue = gains[window];
                              if (gainValue >= 7) {
                                break subblockSearch;
                              }
                              gainValue++;
                              gains[window] = gainValue;
                              int[] longBands = (int[]) innerFlags.bandTable.longBands;
                              int start = trial.longBandEnd;
                              int position = longBands[start];
                              int s;
                              for (s = start + window; s < trial.bandCount; s += 3) {
                                int width = trial.bandWidths[s];
                                int factor = factors[s];
                                int shift = trial.scaleShift;
                                // Raising the subblock gain takes 4 >> `scaleShift` off each
                                // factor in that window. A factor that would go negative is set to
                                // 0, and the band's powers are multiplied by a table value indexed
                                // from the shortfall.
                                int reduced = factor - (4 >> shift);
                                if (reduced >= 0) {
                                  factors[s] = reduced;
                                  position = width * 3 + position;
                                } else {
                                  factors[s] = 0;
                                  shift++;
                                  float amp = ((float[]) ((Quantizer) tertiary).ipowTable)[(reduced << shift) + 210];
                                  int bandEnd = (window + 1) * width + position;
                                  for (int offset = -width; offset < 0; offset++) {
                                    int idx = bandEnd + offset;
                                    float value = powers[idx] * amp;
                                    powers[idx] = value;
                                    if (value > trial.maxPow) {
                                      trial.maxPow = value;
                                    }
                                  }
                                  position = (2 - window) * width + bandEnd;
                                }
                              }
                              float amp = ((float[]) ((Quantizer) tertiary).ipowTable)[202];
                              int width = trial.bandWidths[s];
                              int bandEnd = (window + 1) * width + position;
                              for (int offset = -width; offset < 0; offset++) {
                                int idx = bandEnd + offset;
                                float value = powers[idx] * amp;
                                powers[idx] = value;
                                if (value > trial.maxPow) {
                                  trial.maxPow = value;
                                }
                              }
                            }
                          }
                          // The rescale counts as a success only if some band still has a zero
                          // scalefactor plus gain; otherwise the overflow stays.
                          for (int check = 0; check < trial.bandCount; check++) {
                            if (trial.scaleFactors[check] + trial.subblockGain[trial.bandWindows[check]] == 0) {
                              break amplified;
                            }
                          }
                          break;
                        }
                        if (factors[index] >= 16) {
                          break;
                        }
                        index++;
                      }
                      overflow = true;
                    }
                    break noiseCheck;
                  }
                  // First rescale: each factor, plus the pre-table value when `preflag` is set, is
                  // halved. An odd factor is rounded up and its band's powers are multiplied to
                  // match. Example: a factor of 5 becomes 6, then 3. Afterwards `scaleShift` is 1
                  // and `preflag` is 0.
                  int offsetEnd = 0;
                  for (int sfb = 0; sfb < trial.bandCount; sfb++) {
                    int width = trial.bandWidths[sfb];
                    int factor = trial.scaleFactors[sfb];
                    if (trial.preflag != 0) {
                      factor += ((int[]) ((Quantizer) tertiary).preTable)[sfb];
                    }
                    offsetEnd += width;
                    if ((factor & 1) != 0) {
                      factor++;
                      for (int offset = -width; offset < 0; offset++) {
                        int idx = offsetEnd + offset;
                        float value = powers[idx] * 1.2968396F;
                        powers[idx] = value;
                        if (value > trial.maxPow) {
                          trial.maxPow = value;
                        }
                      }
                    }
                    trial.scaleFactors[sfb] = factor >> 1;
                  }
                  trial.preflag = 0;
                  trial.scaleShift = 1;
                }
                overflow = false;
              }
            }
            // Any successful rescaling is confirmed by counting the scalefactor bits again.
            if (!overflow) {
              if (innerFlags.granuleMode == 2) {
                overflow = ((Huffman) quinary).scaleBitcount(trial);
              } else {
                overflow = ((Huffman) quinary).scaleBitcountLsf(trial);
              }
            }
            balanced = !overflow;
          }
          break;
        }
        if (!balanced) {
          break;
        }
        // `scaleShift` lowers the gain ceiling by one, which matches the loop's test that
        // `globalGain + scaleShift` stays below 255.
        int maxGain;
        if (trial.scaleShift != 0) {
          maxGain = 254;
        } else {
          maxGain = 255;
        }
        int available = targetBits - trial.huffBits;
        if (available <= 0) {
          break;
        }
        // Raises the trial gain until its data fits the bits left. A gain pushed past the ceiling
        // ends the pass.
        while ((trial.blockTypeCode = ((Huffman) quinary).countBits(flags, powers, trial, noiseData)) > available) {
          int nextGain = trial.globalGain;
          if (nextGain > maxGain) {
            break;
          }
          nextGain++;
          trial.globalGain = nextGain;
        }
        if (trial.globalGain > maxGain) {
          break;
        }
        // While the best has no over-threshold bands, the trial must also fit within `bestBits`.
        if (best.overCount == 0) {
          while ((trial.blockTypeCode = ((Huffman) quinary).countBits(flags, powers, trial, noiseData)) > bestBits) {
            int nextGain = trial.globalGain;
            if (nextGain > maxGain) {
              break;
            }
            nextGain++;
            trial.globalGain = nextGain;
          }
          if (trial.globalGain > maxGain) {
            break;
          }
        }
        ((Quantizer) tertiary).calcNoise(trial, thresholds, distortion, candidate, noiseData);
        int trialBits = trial.blockTypeCode;
        candidate.bits = trialBits;
        int better;
        // The comparison rule comes from the long-block or short-block setting. Rule 0 prefers
        // fewer over-threshold bands, then less over-threshold noise, then less total noise when
        // that noise is nearly equal.
        switch (granule.blockType != 2 ? context.quantCompare : context.shortQuantCompare) {
          case 0:
            {
              int candidateOver = candidate.overCount;
              int bestOver = best.overCount;
              if (candidateOver >= bestOver && (candidateOver != bestOver || !(candidate.overNoise < best.overNoise))
                  && (candidateOver != bestOver || !ChatResult.nearlyEqual(candidate.overNoise, best.overNoise)
                      || !(candidate.totalNoise < best.totalNoise))) {
                better = 0;
                break;
              }
              better = 1;
              break;
            }
          case 8:
            {
              // Rule 8 turns the distortions into a summed log value and then falls through to
              // rule 1's max-noise test. A band with distortion 1 adds log10(0.632 + 0.368) = 0.
              double noise = 1e-37;
              for (int sfb = 0; sfb < trial.psyBandCount; sfb++) {
                double value = distortion[sfb];
                noise += (double) (float) Math.log10((float) (0.632 * value * value * value + 0.368));
              }
              candidate.maxNoise = (float) Math.max(1e-20, noise);
            }
          case 1:
            if (candidate.maxNoise < best.maxNoise) {
              better = 1;
              break;
            }
            better = 0;
            break;
          case 2:
            if (candidate.totalNoise < best.totalNoise) {
              better = 1;
              break;
            }
            better = 0;
            break;
          case 3:
            if (candidate.totalNoise < best.totalNoise && candidate.maxNoise < best.maxNoise) {
              better = 1;
              break;
            }
            better = 0;
            break;
          // Rule 4 tries, in order, tiers based on the sign of the candidate's max noise, each
          // allowing a slightly worse max noise (by 0.2, 0.1 or 0.15) in exchange for less total
          // or weighted noise.
          case 4:
            {
              double candidateMax = candidate.maxNoise;
              if (candidateMax <= 0.0 && best.maxNoise > 0.2) {
                better = 1;
                break;
              }
              if (candidateMax <= 0.0) {
                double bestMax = best.maxNoise;
                if (bestMax < 0.0 && bestMax > candidateMax - 0.2 && candidate.totalNoise < best.totalNoise) {
                  better = 1;
                  break;
                }
              }
              if (candidateMax <= 0.0) {
                double bestMax = best.maxNoise;
                if (bestMax > 0.0 && bestMax > candidateMax - 0.2
                    && candidate.totalNoise < best.totalNoise + best.overNoise) {
                  better = 1;
                  break;
                }
              }
              if (candidateMax > 0.0) {
                double bestMax = best.maxNoise;
                if (bestMax > -0.05 && bestMax > candidateMax - 0.1
                    && candidate.totalNoise + candidate.overNoise < best.totalNoise + best.overNoise) {
                  better = 1;
                  break;
                }
              }
              if (candidateMax > 0.0) {
                double bestMax = best.maxNoise;
                if (bestMax > -0.1 && bestMax > candidateMax - 0.15) {
                  float candidateTotal = candidate.totalNoise;
                  float candidateOver = candidate.overNoise;
                  float bestTotal = best.totalNoise;
                  float bestOver = best.overNoise;
                  if (candidateTotal + candidateOver + candidateOver < bestTotal + bestOver + bestOver) {
                    better = 1;
                    break;
                  }
                }
              }
              better = 0;
              break;
            }
          case 5:
            {
              float candidateOver = candidate.overNoise;
              float bestOver = best.overNoise;
              if (!(candidateOver < bestOver)
                  && (!ChatResult.nearlyEqual(candidateOver, bestOver) || !(candidate.totalNoise < best.totalNoise))) {
                better = 0;
                break;
              }
              better = 1;
              break;
            }
          case 6:
            {
              float candidateOver = candidate.overNoise;
              float bestOver = best.overNoise;
              if (!(candidateOver < bestOver)) {
                if (!ChatResult.nearlyEqual(candidateOver, bestOver)) {
                  better = 0;
                  break;
                }
                float candidateMax = candidate.maxNoise;
                float bestMax = best.maxNoise;
                if (!(candidateMax < bestMax)
                    && (!ChatResult.nearlyEqual(candidateMax, bestMax) || !(candidate.totalNoise <= best.totalNoise))) {
                  better = 0;
                  break;
                }
              }
              better = 1;
              break;
            }
          case 7:
            if (candidate.overCount >= best.overCount && !(candidate.overNoise < best.overNoise)) {
              better = 0;
              break;
            }
            better = 1;
            break;
          // Any other rule value: while the best has over-threshold bands, a smaller `overSsd`
          // wins and a tie goes to fewer bits. Otherwise the candidate needs negative max noise
          // and a value of maxNoise × 10 + bits no greater than the best's.
          default:
            if (best.overCount > 0) {
              int candidateSsd = candidate.overSsd;
              int bestSsd = best.overSsd;
              better = candidateSsd <= bestSsd ? 1 : 0;
              if (candidateSsd != bestSsd) {
                break;
              }
              if (trialBits >= best.bits) {
                better = 0;
              } else {
                better = 1;
              }
            } else {
              float candidateMax = candidate.maxNoise;
              if (!(candidateMax < 0.0F) || !(candidateMax * 10.0F + trialBits <= best.maxNoise * 10.0F + best.bits)) {
                better = 0;
              } else {
                better = 1;
              }
            }
            break;
        }
        // While the best has no over-threshold bands, a candidate must also use fewer bits than
        // the best, whatever the rule says.
        int overCount = best.overCount;
        if (overCount == 0) {
          if (better != 0 && candidate.bits < best.bits) {
            better = 1;
          } else {
            better = 0;
          }
        }
        // A rejected try adds to `age`. The search goes on while `age` is at most `maxAge`, or
        // while the best has over-threshold bands. In mode 3's second pass it also stops after 30
        // failed tries or once the gain has risen more than 15 above `restartGain`. `continue`
        // still checks the loop's gain condition.
        if (better == 0) {
          age++;
          if (age <= maxAge || overCount != 0) {
            int shapingAmp = flags.noiseShapingAmp;
            if ((shapingAmp != 3 || secondPass == 0 || age <= 30)
                && (shapingAmp != 3 || secondPass == 0 || trial.globalGain - restartGain <= 15)) {
              continue;
            }
          }
          break;
        }
        bestBits = granule.blockTypeCode;
        // The trial becomes the new best, and its powers are saved so a restart or the final
        // restore can return to them.
        granule.copyFrom(trial);
        System.arraycopy(powers, 0, savedPowers, 0, 576);
        best = candidate;
        age = 0;
      } while (trial.globalGain + trial.scaleShift < 255);
      // Mode 3 runs a second pass from the best result, with its powers restored and `age` reset.
      if (flags.noiseShapingAmp == 3 && secondPass == 0) {
        trial.copyFrom(granule);
        System.arraycopy(savedPowers, 0, powers, 0, 576);
        restartGain = trial.globalGain;
        age = 0;
        secondPass = 1;
      } else {
        done = 1;
      }
    }
    // VBR modes 3 and 5 get back the powers of the best result. Other modes keep the last trial's
    // powers, and with bit 1 of `substepShaping` set they use them as scratch space for
    // truncation.
    int vbrMode = context.vbrMode;
    if (vbrMode != 3 && vbrMode != 5) {
      if ((flags.substepShaping & 1) != 0) {
        truncateSmallSpectrums(flags, granule, thresholds, powers);
      }
    } else {
      System.arraycopy(savedPowers, 0, powers, 0, 576);
    }
    return best.overCount;
  }

  /**
   * Validates the draft before building JSON and throws the message of the first failing check.
   * The checks are a valid source message id; a trimmed title of 1–240 code points; a due date, if
   * set, strictly after `locationHint` and no more than one UTC year later; and 1–40 assignees,
   * each a valid key present in `store`.
   */
  public JSONObject buildTaskJson(
      String context, Instant locationHint, LinkedHashSet store) throws JSONException {
    Set sets = (LinkedHashSet) quinary;
    String channelMode = (String) secondary;
    String chatSettings;
    String promptBuilder =
        (String) tertiary;
    Instant cacheFullCount = (Instant) primary;
    // The labelled block lets the assignee loop leave with its message as soon as one member
    // fails.
    loopProtected:
    {
      if (!LocalChatStore.isValidKey(channelMode)) {
        chatSettings = "Wait for this message to finish sending.";
      } else {
        String stringId = promptBuilder == null ? "" : promptBuilder.trim();
        // Length is counted in code points, so "  ab  " counts as 2, and an emoji outside the
        // basic plane counts as one.
        int header =
            stringId.codePointCount(0, stringId.length());
        if (header < 1 || header > 240) {
          chatSettings = "Use a title of 1 to 240 characters.";
        } else if (cacheFullCount != null
            && (!cacheFullCount.isAfter(locationHint)
            || cacheFullCount.isAfter(locationHint.atOffset(ZoneOffset.UTC).plusYears(1L).toInstant()))) {
          chatSettings = "Choose a future due date within one year.";
        } else if (!sets.isEmpty() && sets.size() <= 40) {
          for (Object protectedHeaders2 : sets) {
            if (!LocalChatStore.isValidKey((String) protectedHeaders2) || !store.contains(protectedHeaders2)) {
              chatSettings = "An assigned member is no longer available.";
              break loopProtected;
            }
          }
          chatSettings = "";
        } else {
          chatSettings = "Choose 1 to 40 group members.";
        }
      }
    }
    if (!chatSettings.isEmpty()) {
      throw new IllegalArgumentException(chatSettings);
    }
    // The fields are added to the object parsed from `context`. `dueAt` is written as an ISO-8601
    // string only when a due date is set.
    JSONObject map = JsonUtils.parseQuery(context);
    map.put("requestId", (String) quaternary);
    map.put("sourceMessageId", channelMode);
    map.put(
        "title",
        promptBuilder.trim());
    if (cacheFullCount != null) {
      map.put("dueAt", cacheFullCount.toString());
    }
    // The JSON array keeps the LinkedHashSet's insertion order.
    map.put("assigneeIds", new JSONArray(sets));
    return map;
  }

  /**
   * Removes the named header through the handler of the kind-9 request builder.
   */
  public void store(String str) {
    ((AssetResponseHandler) this.tertiary).removeHeader(str);
  }

  /** Drops small quantized values whose noise stays within the allowed threshold. */
  public void truncateSmallSpectrums(Mp3Decoder flags, GranuleInfo granule, float[] thresholds, float[] work) {
    float[] distortion = new float[39];
    int shaping = flags.substepShaping;
    // Short blocks are skipped unless bit 4 of `substepShaping` is set, and bit 0x80 turns
    // truncation off entirely.
    if ((shaping & 4) == 0 && granule.blockType == 2 || (shaping & 0x80) != 0) {
      return;
    }
    ((Quantizer) tertiary).calcNoise(granule, thresholds, distortion, new NoiseResult(), null);
    // `work` gets the magnitude of each line that quantized to a nonzero value, and 0 for the
    // others, so only coded lines can be dropped.
    int i = 0;
    while (true) {
      float value = 0.0F;
      if (i >= 576) {
        break;
      }
      if (granule.quantized[i] != 0) {
        value = Math.abs(granule.spectrum[i]);
      }
      work[i] = value;
      i++;
    }
    int sfb;
    // The lowest bands are never truncated: scanning starts at band 6 for short blocks and band 8
    // otherwise.
    if (granule.blockType == 2) {
      sfb = 6;
    } else {
      sfb = 8;
    }
    int end = 0;
    do {
      int width = granule.bandWidths[sfb];
      end += width;
      // Only bands whose noise is still below the allowed threshold are handled. Their magnitudes
      // are sorted in place in `work`, while the spectrum itself stays in its original order.
      if (!(distortion[sfb] >= 1.0)) {
        Arrays.sort(work, end - width, end);
        if (!ChatResult.nearlyEqual(work[end - 1], 0.0F)) {
          // The noise headroom left in the band is spent on runs of equal values, smallest first.
          // Each run costs value² × count. The limit becomes the largest fully paid value.
          // Example: headroom 10 with values 1, 1, 2, 3 pays 2, then 4; the 3 costs 9, which is
          // more than the 4 left, so lines with |x| ≤ 2 are zeroed.
          float allowed = (1.0F - distortion[sfb]) * thresholds[sfb];
          int start = 0;
          while (true) {
            int run = 1;
            int next;
            while (true) {
              next = start + run;
              if (next >= width) {
                break;
              }
              int base = start + end;
              if (ChatResult.notNearlyEqual(work[base - width], work[base + run - width])) {
                break;
              }
              run++;
            }
            int index = start + end - width;
            float value = work[index];
            float energy = value * value * run;
            float limit;
            if (allowed < energy) {
              if (start != 0) {
                index--;
                limit = work[index];
              } else {
                limit = 0.0F;
              }
            } else {
              allowed -= energy;
              if (next < width) {
                start = next;
                continue;
              }
              limit = 0.0F;
            }
            // A limit of 0 changes nothing in the band. That happens when the first run already
            // costs too much, and also when every run fits.
            if (ChatResult.nearlyEqual(limit, 0.0F)) {
              break;
            }
            // `width` counts down, so the loop visits every line of the band from `end - width` to
            // `end - 1`.
            do {
              float[] spectrum = granule.spectrum;
              int position = end - width;
              if (Math.abs(spectrum[position]) <= limit) {
                granule.quantized[position] = 0;
              }
            } while (--width > 0);
            break;
          }
        }
      }
      sfb++;
    } while (sfb < granule.psyBandCount);
    // Bits are counted again, because truncation changed the quantized values.
    granule.blockTypeCode = ((Huffman) quinary).countBitsUnquantized(flags, granule, null);
  }

  @Override
  public Object create() {
    // The context comes from the Holder's delegate. Each of the four sources is asked for a value
    // on every call, and a new UploadRunner is built each time.
    Context context = ((androidx.emoji2.text.o) ((Holder) primary).delegate).a;
    Object backends = ((ObjectSource) secondary).provide();
    Object events = ((ObjectSource) tertiary).provide();
    Object planner = ((ObjectSource) quaternary).provide();
    Object clock = ((ObjectSource) quinary).provide();
    return new UploadRunner(
        context, (BackendLookup) backends, (EventStorage) events, (JobPlanner) planner, (TimeSource) clock);
  }

  /**
   * A null message clears the view; any other message is formatted by the operator in `tertiary`
   * before it is shown.
   */
  @Override
  public void onMessage(String str) {
    ((TextView) this.secondary).setText(
            str == null
                    ? ""
                    : (CharSequence) ((UnaryOperator) this.tertiary).apply(str));
  }

  /**
   * Checks the key against the provider-of-set keys in `quaternary` before delegating.
   */
  @Override
  public InstanceProvider getProviderSet(Key plainAdapterBuilderTaskPair) {
    if (!((Set) quaternary).contains(plainAdapterBuilderTaskPair)) {
      throw new DependencyException(
          "Attempting to request an undeclared dependency Provider<Set<" + plainAdapterBuilderTaskPair + ">>.");
    }
    return ((ComponentContainer) quinary).getProviderSet(plainAdapterBuilderTaskPair);
  }

  /**
   * Nothing changes when `displayText` is true. Otherwise the button is re-enabled as "Retry", and
   * the localized text is shown in the warning color.
   */
  @Override
  public void onResult(String text, boolean displayText) {
    TextView textView = (TextView) quaternary;
    Button button = (Button) primary;
    MainActivity heavyTasks = (MainActivity) quinary;
    if (displayText) return;
    button.setEnabled(true);
    button.setText(heavyTasks.localize("Retry"));
    textView.setText(heavyTasks.localize(text));
    textView.setTextColor(heavyTasks.warningColor);
  }

  /**
   * Builds a new UploadScheduler from the values of the five providers, taken in slot order.
   */
  @Override
  public Object get() {
    Executor executor = (Executor) ((InstanceProvider) primary).get();
    BackendRegistry registry = (BackendRegistry) ((InstanceProvider) secondary).get();
    Job jobScheduler = (Job) ((InstanceProvider) tertiary).get();
    EventStore eventStore = (EventStore) ((InstanceProvider) quaternary).get();
    Guard guard = (Guard) ((InstanceProvider) quinary).get();
    return new UploadScheduler(executor, registry, jobScheduler, eventStore, guard);
  }

  /**
   * The registrar in `secondary` registers first. Then the first task of the list is registered
   * under `severity`, and `HashMap.put` replaces any earlier entry for that key.
   */
  @Override
  public void register() {
    ComponentRegistrar componentRunnerExecutor =
            (ComponentRegistrar) this.secondary;
    componentRunnerExecutor.register();
    nk componentManager =
            (nk) this.tertiary;
    EntryKey severity =
            (EntryKey) this.quaternary;
    Registration registration = new Registration((Task) Lists.first((ArrayList) this.quinary));
    ((HashMap) componentManager.j).put(severity, registration);
  }

  /**
   * This method and the registrar methods below pass straight through to the registrar in
   * `primary`.
   */
  @Override
  public void bindListener(EntryKey adapterBuilder, Listener plainAdapterBuilderTaskPair, EntryKey headerSectionContainer) {
    ((ComponentRegistrar) primary).bindListener(adapterBuilder, plainAdapterBuilderTaskPair, headerSectionContainer);
  }

  @Override
  public void putValue(EntryKey adapterBuilder, Object mergedInstance) {
    ((ComponentRegistrar) primary).putValue(adapterBuilder, mergedInstance);
  }

  @Override
  public void putFactory(EntryKey adapterBuilder, Factory plainAdapterBuilderTaskPair) {
    ((ComponentRegistrar) primary).putFactory(adapterBuilder, plainAdapterBuilderTaskPair);
  }

  @Override
  public ComponentRegistration getRegistration(EntryKey plainAdapterBuilderTaskPair) {
    return ((ComponentRegistrar) primary).getRegistration(plainAdapterBuilderTaskPair);
  }

  /**
   * Re-enables the button as "Test again", shows the summary with "Voice passed." on a new line,
   * and colors the text by the tier.
   */
  @Override
  public void onCancel() {
    Button button = (Button) primary;
    button.setEnabled(true);
    MainActivity activity =
        (MainActivity) quinary;
    button.setText(activity.localize("Test again"));
    TextView textData = (TextView) quaternary;
    textData.setText((String) secondary + "\n" + activity.localize("Voice passed."));
    textData.setTextColor(activity.translationTierColor((String) tertiary));
  }

  /**
   * Checks the key against the provider keys in `secondary` before delegating.
   */
  @Override
  public InstanceProvider getProvider(Key adapterBuilder) {
    if (!((Set) secondary).contains(adapterBuilder)) {
      throw new DependencyException(
          "Attempting to request an undeclared dependency Provider<" + adapterBuilder + ">.");
    }
    return ((ComponentContainer) quinary).getProvider(adapterBuilder);
  }

  @Override
  public ComponentRegistrar createRegistration(Listener plainAdapterBuilderTaskPair, EntryKey taskId) {
    return ((ComponentRegistrar) primary).createRegistration(plainAdapterBuilderTaskPair, taskId);
  }

  // Shows the drafted text, or an error message when generation failed.
  @Override
  public void onEvent(String linearLayout, String extra, String preview) {
    // `primary` and `quinary` are one-element arrays used as output cells. The runnable in
    // `quaternary` runs last on both paths, after the text view is updated.
    ContactListUpdater runnable = (ContactListUpdater) this.quaternary;
    UnaryOperator unaryOperator =
            (UnaryOperator)
                    this.tertiary;
    TextView accessTimeMs = (TextView) this.secondary;
    String[] outputs =
            (String[]) this.primary;
    GenerationResult mediaCodecPlayerDataflow = ThinkTagStripper.stripThinkTags(linearLayout, false);
    // On success the stripped text is stored, and `extra` replaces the second cell only when it is
    // non-empty, so an empty value keeps the earlier one. A null preview clears the view.
    if (mediaCodecPlayerDataflow.ok) {
      outputs[0] = mediaCodecPlayerDataflow.text;
      if (extra != null && !extra.isEmpty()) {
        ((String[]) this.quinary)[0] = extra;
      }
      accessTimeMs.setText(
              preview != null
                          ? (CharSequence) unaryOperator.apply(preview)
                          : "");
    } else {
      // On failure the output cell is cleared and the result's message is shown; an empty message
      // is replaced by a fixed retry prompt.
      outputs[0] = "";
      String str = mediaCodecPlayerDataflow.message;
      accessTimeMs.setText(
                              (CharSequence) unaryOperator.apply(
                      str.isEmpty()
                                  ? "Nimbus Assistant couldn't draft that just now. Try again."
                                  : str));
    }
    runnable.run();
  }

  @Override
  public String toString() {
    // Only kinds 5 and 14 have custom text; every other kind uses Object's default. Example for
    // kind 14: error code 3 and message "x" give "since <version> <level> error 3: x".
    switch (kind) {
      case 5:
        {
          StringBuilder builder = new StringBuilder("KmVersionRequirement(kind=");
          VersionKind versionKind = (VersionKind) primary;
          StringBuilder withKind = builder.append(versionKind).append(", level=");
          VersionLevel level = (VersionLevel) tertiary;
          StringBuilder withLevel = withKind.append(level).append(", version=");
          KmVersion version = (KmVersion) quinary;
          return withLevel.append(version).append(", errorCode=").append((Integer) quaternary).append(", message=")
              .append((String) secondary).append(')').toString();
        }
      case 14:
        {
          String message = (String) secondary;
          StringBuilder builder = new StringBuilder("since ").append((Version) primary).append(' ')
              .append((DeprecationLevel) quaternary);
          Integer errorCode = (Integer) quinary;
          return builder.append(errorCode != null ? " error " + errorCode.intValue() : "")
              .append(message != null ? ": " + message : "")
              .toString();
        }
      default:
        return super.toString();
    }
  }

  public void computeScaleFactors(ChannelContext mP3DecoderConfig, int[] ns) {
    // Counts regions once with `windowShape` set to `lengthLimit`, discarding the result, and then
    // once with `windowShape` 1 to get the starting value.
    Mp3Decoder getDesiredFrameLength =
          mP3DecoderConfig.decoder;
    getDesiredFrameLength.windowShape = getDesiredFrameLength.lengthLimit;
    ((ChatResult) this.primary).countRegions(mP3DecoderConfig);
    int index = 1;
    getDesiredFrameLength.windowShape = 1;
    int meanBits = ((ChatResult) this.primary).countRegions(mP3DecoderConfig);
    // For each shape from 1 to `spectrumWidth`, reads a partition seeded with the value carried
    // from the previous step and stores the result in `ns[index]`. `ns[0]` is not written, and
    // `ns` must have more than `spectrumWidth` entries.
    for (; index <= getDesiredFrameLength.spectrumWidth; index++) {
      getDesiredFrameLength.windowShape = index;
      IndexedPropertyDelegate mP3DecoderLayer2 = new IndexedPropertyDelegate(meanBits);
      ns[index] = ((PartitionReader) secondary).readPartition(mP3DecoderConfig, mP3DecoderLayer2);
      meanBits = mP3DecoderLayer2.index;
    }
  }

  /**
   * Sets a header through the handler of the kind-9 request builder.
   */
  public void storeString(String str, String str2) {
    ((AssetResponseHandler) this.tertiary).setHeader(str, str2);
  }

  /** Resets the granule's coding state and zeroes the inaudible upper spectrum. */
  public void prepareGranule(Mp3Decoder flags, GranuleInfo granule) {
    int found = 0;
    granule.blockTypeCode = 0;
    granule.bigValues = 0;
    granule.count1 = 0;
    // The global gain starts at 210, the fixed value used for every granule before any bit search.
    granule.globalGain = 210;
    granule.scaleCompress = 0;
    int[] tableSelect = granule.tableSelect;
    tableSelect[0] = 0;
    tableSelect[1] = 0;
    tableSelect[2] = 0;
    int[] subblockGain = granule.subblockGain;
    subblockGain[0] = 0;
    subblockGain[1] = 0;
    subblockGain[2] = 0;
    subblockGain[3] = 0;
    granule.region0Count = 0;
    granule.region1Count = 0;
    granule.preflag = 0;
    granule.scaleShift = 0;
    granule.count1Table = 0;
    granule.huffBits = 0;
    granule.longBandEnd = 21;
    granule.shortBandStart = 12;
    boolean extra = flags.bandExtra;
    BandTable bands = flags.bandTable;
    int psyLimit;
    if (extra) {
      psyLimit = 22;
    } else {
      psyLimit = 21;
    }
    granule.psyLongEnd = psyLimit;
    granule.psyBandCount = psyLimit;
    granule.bandCount = 21;
    granule.bandDivide = 11;
    int next;
    // Long-block layout: 22 band widths taken as differences of neighbouring `longBands` entries,
    // so that table needs at least 23 entries. Window code 3 marks a long band.
    for (int sfb = 0; sfb < 22; sfb = next) {
      int[] widths = granule.bandWidths;
      int[] longBands = (int[]) bands.longBands;
      next = sfb + 1;
      widths[sfb] = longBands[next] - longBands[sfb];
      granule.bandWindows[sfb] = 3;
    }
    if (granule.blockType == 2) {
      float[] copy = new float[576];
      granule.shortBandStart = 0;
      granule.longBandEnd = 0;
      // Short blocks use 12 bands × 3 windows = 36 coded bands, with `bandDivide` at 18; with the
      // extra band, 13 × 3 = 39 bands are used for psychoacoustic analysis.
      granule.psyBandCount = (flags.bandExtra ? 13 : 12) * 3;
      granule.bandDivide = (granule.bandCount = 12 * 3) - 18;
      granule.psyLongEnd = 0;
      int[] longBands = (int[]) bands.longBands;
      int[] shortBands = (int[]) bands.shortBands;
      int index = longBands[0];
      System.arraycopy(granule.spectrum, 0, copy, 0, 576);
      int sfb = granule.shortBandStart;
      // Regroup the interleaved short-block lines window by window.
      while (sfb < 13) {
        int start = shortBands[sfb];
        sfb++;
        int stop = shortBands[sfb];
        for (int window = 0; window < 3; window++) {
          int line = start;
          while (line < stop) {
            granule.spectrum[index] = copy[line * 3 + window];
            line++;
            index++;
          }
        }
      }
      int bandIndex = granule.longBandEnd;
      int nextSfb;
      // Each short band fills three entries of equal width, one for each window code 0, 1 and 2,
      // in the order the regrouping above lays out the lines.
      for (int shortSfb = granule.shortBandStart; shortSfb < 13; shortSfb = nextSfb) {
        int[] widths = granule.bandWidths;
        int second = bandIndex + 1;
        int third = bandIndex + 2;
        nextSfb = shortSfb + 1;
        int width = shortBands[nextSfb] - shortBands[shortSfb];
        widths[third] = width;
        widths[second] = width;
        widths[bandIndex] = width;
        int[] windows = granule.bandWindows;
        windows[bandIndex] = 0;
        windows[second] = 1;
        windows[third] = 2;
        bandIndex += 3;
      }
    }
    granule.count1Bits = 0;
    granule.partitionTable = ((int[][][]) ((Quantizer) tertiary).blockPartitions)[0][0];
    int[] lengths = granule.scaleLengths;
    lengths[0] = 0;
    lengths[1] = 0;
    lengths[2] = 0;
    lengths[3] = 0;
    // `maxNonzero` is reset to the last line, so `initSpectrumPowers` covers the full spectrum.
    granule.maxNonzero = 575;
    Arrays.fill(granule.scaleFactors, 0);
    HearingThreshold threshold = flags.threshold;
    PsyState psy = flags.psy;
    float[] spectrum = granule.spectrum;
    int type = granule.blockType;
    // Scans the top tail bands from 5 down to 0, moving downward from each band's last line, and
    // zeroes lines below the adjusted hearing threshold. The scan stops at the first line that
    // reaches the threshold. A nonzero psychoacoustic factor scales that threshold.
    int sfb = 5;
    if (type != 2) {
      for (; sfb >= 0 && found == 0; sfb--) {
        int[] tail = (int[]) bands.longTail;
        int start = tail[sfb];
        int stop = tail[sfb + 1];
        float adjust = threshold.adjust;
        float level = threshold.longTail[sfb];
        float floor = threshold.floor;
        float limit = ((Quantizer) tertiary).adjustThreshold(adjust, level, floor);
        float factor = psy.longFactors[21];
        if (factor > 1e-12F) {
          limit *= factor;
        }
        stop--;
        for (; stop >= start; stop--) {
          if (!(Math.abs(spectrum[stop]) < limit)) {
            found = 1;
            break;
          }
          spectrum[stop] = 0.0F;
        }
      }
    } else {
      // Short blocks scan each window separately, since regrouping gave each window its own slice
      // of the top bands.
      for (int window = 0; window < 3; window++) {
        int stopped = 0;
        for (int band = 5; band >= 0 && stopped == 0; band--) {
          int[] shortBands = (int[]) bands.shortBands;
          int base = shortBands[12];
          // In the regrouped layout, the top region begins at `shortBands[12] * 3`, after the
          // earlier bands of all three windows. Each window's slice is one band-12 width further
          // along.
          int offset = (shortBands[13] - base) * window + base * 3;
          int[] tail = (int[]) bands.shortTail;
          int tailStart = tail[band];
          int start = tailStart - tail[0] + offset;
          int stop = tail[band + 1] - tailStart + start;
          float adjust = threshold.adjust;
          float level = threshold.shortTail[band];
          float floor = threshold.floor;
          float limit = ((Quantizer) tertiary).adjustThreshold(adjust, level, floor);
          float factor = psy.shortFactors[12];
          if (factor > 1e-12F) {
            limit *= factor;
          }
          stop--;
          for (; stop >= start; stop--) {
            if (!(Math.abs(spectrum[stop]) < limit)) {
              stopped = 1;
              break;
            }
            spectrum[stop] = 0.0F;
          }
        }
      }
    }
  }
}
