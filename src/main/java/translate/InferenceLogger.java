/*
 * Runs as the completion callback of a translation task. It measures the time since the inference
 * started and records it to a latency metric. It then builds an inference event holding the
 * language options, input and output lengths, cache flag, error code and failure reason, and logs
 * it through the translator's TaskHelper. Last, it sends one telemetry record through the shared
 * TelemetrySampler, but only when the sampler has no recorded send or its last one is more than 30
 * minutes old.
 */
package translate;

import android.os.SystemClock;

import com.dw.communication.CallbackTask;
import com.google.android.gms.internal.mlkit_genai_proofreading.nk;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.metrics.TelemetrySampler;
import app.shared.EventType;
import app.shared.InferenceStats;
import app.shared.InferenceStatsBuilder;
import app.shared.LanguageOptions;
import app.shared.LatencyMetrics;
import app.shared.SystemClock2;
import app.tasks.TaskHelper;
import app.telemetry.TelemetryBatch;
import app.telemetry.TelemetryEvent;
import app.webview.PackTask;
import app.webview.SyncSource;

/** This class logs inference performed. */
public final class InferenceLogger implements SyncSource {

  public final TranslatorImpl translator;

  /* Input text to translate */
  public final String text;

  public final boolean fromCache;

  /* The timestamp of start of the inference in milliseconds */
  public final long startTime;

  public InferenceLogger(
      TranslatorImpl translator, String text, boolean fromCache, long startTime) {
    this.translator = translator;
    this.text = text;
    this.fromCache = fromCache;
    this.startTime = startTime;
  }

  @Override
  public final void onComplete(PackTask task) {
    // Latency is the difference between two elapsedRealtime readings, so startTime must come from
    // SystemClock.elapsedRealtime as well; for example, a start of 10,000 and a reading of 10,250
    // give 250 ms.
    long latencyMs = SystemClock.elapsedRealtime() - startTime;
    TaskHelper helper = translator.i;

    LatencyMetrics
        .forName("translate-inference")
        .record(latencyMs);
    SystemClock2 errorCode =
        task.isSuccessful()
            ? SystemClock2.NO_ERROR
            : SystemClock2.UNKNOWN_ERROR;

    InferenceStatsBuilder metadata =
        new InferenceStatsBuilder();
    // Clears the sign bit of the latency.
    metadata.latencyMs = 0x7fffffffffffffffL & latencyMs;
    metadata.fromCache = fromCache;
    metadata.errorCode = errorCode;

    InferenceStats stats =
        new InferenceStats(metadata);

    nk event =
        new nk(8);
    event.m = (LanguageOptions) helper.options;
    event.l = stats;
    event.i = text.length();
    // A failed task gets -1, which keeps it apart from a successful but empty translation of
    // length 0; the cast assumes a successful task yields a String.
    event.j = task.isSuccessful() ? ((String) task.getResult()).length() : -1;

    // If the task failed, record the cause of the exception.
    Exception failureException = task.getException();
    if (failureException != null) {
      // Only the direct cause is inspected: an ActionHandler reason goes to k, a RequestLock
      // reason goes to n, and any other cause leaves both unset.
      if (failureException.getCause() instanceof ActionHandler) {
        event.k =
            ((ActionHandler) failureException.getCause()).reason;
      } else if (failureException.getCause() instanceof RequestLock) {
        event.n =
            ((RequestLock) failureException.getCause()).reason;
      }
    }

    helper.logEvent(
        event,
        EventType.ON_DEVICE_TRANSLATOR_TRANSLATE);

    TelemetrySampler sampler = (TelemetrySampler) helper.sampler;
    long currentTimeMillis = System.currentTimeMillis();
    int code = errorCode.code;
    // Rebuilds the wall-clock start of the inference by subtracting the latency from the current
    // wall time; for example, 1,000,000 minus 250 gives 999,750.
    long eventTimeMs = currentTimeMillis - latencyMs;
    // The check of lastSent and the send happen while holding the sampler's monitor, so two
    // completions cannot interleave their check and their send.
    synchronized (sampler) {
      AtomicLong lastSent = sampler.lastSent;
      long elapsedRealtime = SystemClock.elapsedRealtime();
      // Sends at most one telemetry record every 30 minutes.
      if (lastSent.get() == -1L
          || elapsedRealtime - sampler.lastSent.get() > TimeUnit.MINUTES.toMillis(30L)) {
        sampler.client.send(new TelemetryBatch(0,
                Arrays.asList(new TelemetryEvent[] {
                    new TelemetryEvent(24605, code, 0, eventTimeMs, currentTimeMillis, null, null, 0, -1)
                })))
            .addListener(new CallbackTask(sampler, elapsedRealtime, 7));
        return;
      }
    }
  }
}
