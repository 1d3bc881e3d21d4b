/*
 * Runs one small callback chosen by kind, reading the two untyped arguments first and second and
 * casting them to whatever that branch needs. The callbacks do several kinds of work: stopping a
 * launcher's run token after ResultCache posts this object with kind 0, fanning a state or
 * completion event out to listeners, passing results or cancellation between futures, building a
 * scan-result intent with an optional saved JPEG, and running a command with a given thread
 * priority and policy. Where a branch touches shared state it locks on the passed objects' own
 * monitors or lock fields.
 */
package app.dispatch;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.os.StrictMode;
import android.util.Log;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import webview.WebViewAdapter;
import app.callback.ScanCallback;
import app.capture.CaptureController;
import app.capture.FrameData;
import app.capture.ImageData;
import app.capture.ScanResult;
import app.codec.HuffmanTables;
import app.concurrent.ObservableFuture;
import app.future.CancelMarker;
import app.future.ResultFuture;
import app.inject.ValueSource;
import app.listeners.StateListener;
import app.logging.ConstraintLog;
import app.net.ConnectionPool;
import app.provider.DeferredProvider;
import app.provider.LazySet;
import app.remote.TaskId;
import app.remote.TaskLauncher;
import app.results.RetryResult;
import app.scan.ActionHandler;
import app.scan.ChatScreen;
import app.state.ListState;
import app.tasks.CompletableTask;
import app.threads.DialogTask;
import app.threads.ThreadSettings;
import app.tracking.StateTracker;
import app.web.HttpClient;
import app.webview.ClickListener2;
import app.work.CompletionListener;
import app.work.JobRegistry;
import app.work.JobRunner;
import app.work.RunToken;
import app.workflow.RequestLock;

import com.dw.communication.WebViewWarmup;
import com.dw.communication.ResultQueue;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * Runs one of several small callbacks; {@code kind} picks which one and how
 * {@code first} and {@code second} are interpreted.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); values other than 0 to 13 and 29 take the default branch. first and
     * second must have the types that branch casts to, or run() throws ClassCastException.
     */
    public final int kind;
    /**
     * Arguments for the branch kind selects. They are stored as given, and no branch checks first
     * for null before using it.
     */
    public final Object first, second;

    /**
     * id becomes kind. The arguments are not checked here, so a type mismatch only surfaces when
     * run() casts them.
     */
    public DispatchRunnable(Object a, Object b, int id) {
        this.kind = id;
        this.first = a;
        this.second = b;
    }

    /** TaskRunnable's form; the flag is not used by any branch here. */
    public DispatchRunnable(Object a, Object b, boolean flag, int id) {
        this(a, b, id);
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object b = this.second;
        Object a = this.first;

        switch (kind) {
            case 0:
                // Created by ResultCache.scheduleRemoval and posted with a delay. owner must hold
                // a TaskLauncher, which only the scheduler constructor of ResultCache sets.
                ResultCache cache = (ResultCache) a;
                RunToken token = (RunToken) b;
                ((TaskLauncher) cache.owner).stop(token, 3);
                return;
            case 1:
                List listeners = (List) a;
                StateTracker tracker = (StateTracker) b;
                // currentState is read again on each pass, so a state change during the loop can
                // give later listeners a different value.
                for (StateListener stateListener : (Iterable<StateListener>) listeners) {
                    stateListener.onStateChanged(tracker.currentState);
                }
                return;
            case 2:
                ListState state = (ListState) a;
                ResultFuture future = (ResultFuture) b;
                // If the state's own result future already holds a CancelMarker, the downstream
                // future is cancelled and the task is never started. Otherwise future mirrors
                // whatever task.start() returns.
                if (state.resultFuture.value instanceof CancelMarker) {
                    future.cancel(true);
                    return;
                }
                future.setFrom(state.task.start());
                return;
            case 3:
                HuffmanTables tables = (HuffmanTables) a;
                ClickListener2 listener = (ClickListener2) b;
                // onResult sits inside the try, so an exception thrown by the listener itself is
                // also caught and reported to onError.
                try {
                    listener.onResult(tables.build());
                    return;
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
            case 4:
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) a;
                ObservableFuture r = (ObservableFuture) b;
                Object lock = worker.m;
                // Under the worker's lock, a set n flag completes the worker's future with a
                // RetryResult. Otherwise that future follows r.
                synchronized (lock) {
                    if (worker.n) {
                        ResultFuture completer = worker.o_2;
                        String tag = ConstraintLog.TAG;
                        completer.setValue(new RetryResult());
                    } else {
                        worker.o_2.setFrom(r);
                    }
                }
                return;
            case 5:
                // Builds the scan result intent, optionally with the frame saved as a JPEG.
                ScanCallback activity = (ScanCallback) a;
                ScanResult intentResult = (ScanResult) b;
                ChatScreen result = intentResult.result;
                CaptureActivity captureActivity = ((CaptureController) activity.owner).activity;
                String imagePath;
                // Without returnImage, no image work is done and the intent carries no image path.
                if (((CaptureController) activity.owner).returnImage) {
                    FrameData bitmap = intentResult.frame;
                    ImageData plane = bitmap.image;
                    int rotationDegrees = bitmap.rotation;
                    // The rectangle covers the whole frame, so the full YUV image is encoded at
                    // quality 90 as an intermediate JPEG.
                    Rect rect = new Rect(0, 0, plane.width, plane.height);
                    YuvImage yuv = new YuvImage(plane.data, bitmap.format, plane.width, plane.height, null);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    yuv.compressToJpeg(rect, 90, baos);
                    byte[] bytes = baos.toByteArray();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding with inSampleSize 2 halves each dimension, for example 1280x720
                    // becomes 640x360.
                    options.inSampleSize = 2;
                    Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                    // The rotation is applied only when it is nonzero. With 90, a 640x360 bitmap
                    // becomes 360x640.
                    if (rotationDegrees != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationDegrees);
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
                    }
                    try {
                        // The file goes into the activity's cache directory at quality 100. On
                        // IOException the path stays null and the result is still sent without it.
                        File file = File.createTempFile("barcodeimage", ".jpg", captureActivity.getCacheDir());
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        imagePath = file.getAbsolutePath();
                    } catch (IOException e2) {
                        Log.w("j", "Unable to create temporary file and store bitmap! " + e2);
                        imagePath = null;
                    }
                } else {
                    imagePath = null;
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", result.text);
                intent.putExtra("SCAN_RESULT_FORMAT", result.format.toString());
                byte[] rawBytes = result.rawBytes;
                // Raw bytes are added only when present and non-empty.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                // Each metadata entry is optional and is added only if its key maps to a value.
                Map map = result.metadata;
                if (map != null) {
                    ActionHandler extensionKey = ActionHandler.UPC_EAN_EXTENSION;
                    if (map.containsKey(extensionKey)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", map.get(extensionKey).toString());
                    }
                    // The orientation is stored as an int whatever Number type the map holds.
                    Number orientation = (Number) map.get(ActionHandler.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String errorCorrectionLevel = (String) map.get(ActionHandler.ERROR_CORRECTION_LEVEL);
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
                    }
                    Iterable segments = (Iterable) map.get(ActionHandler.BYTE_SEGMENTS);
                    if (segments != null) {
                        // Segments get consecutive suffixes from 0, so two segments become _0 and
                        // _1.
                        int index = 0;
                        for (byte[] segment : (Iterable<byte[]>) segments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + index, segment);
                            index++;
                        }
                    }
                }
                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                }
                // The result is set before the controller is closed, so it is in place when the
                // activity finishes.
                captureActivity.setResult(-1, intent);
                ((CaptureController) activity.owner).close();
                return;
            case 6:
                ((ResultQueue) a).applyTypeface((Typeface) b);
                return;
            case 7:
                DeferredProvider provider = (DeferredProvider) a;
                ValueSource delegate = (ValueSource) b;
                // A delegate other than EMPTY means provide already ran, so a second call fails
                // here.
                if (provider.delegate != DeferredProvider.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                ConnectionPool pool;
                // The pool is taken and cleared, and the delegate installed, under the provider's
                // lock, so each change happens under the same lock.
                synchronized (provider) {
                    pool = provider.pool;
                    provider.pool = null;
                    provider.delegate = delegate;
                }
                // getClass() on a null pool throws NullPointerException, so this fails if the pool
                // was already taken.
                pool.getClass();
                return;
            case 8:
                LazySet lazySet = (LazySet) a;
                ValueSource source = (ValueSource) b;
                synchronized (lazySet) {
                    // A null values set means the set is not built yet, so the source is queued in
                    // pending. Otherwise source.get() runs at once, under the lock, and its value
                    // is added.
                    if (lazySet.values == null) {
                        lazySet.pending.add(source);
                    } else {
                        lazySet.values.add(source.get());
                    }
                }
                return;
            case 9:
                ThreadSettings settings = (ThreadSettings) a;
                Runnable command = (Runnable) b;
                // The priority and policy are applied to whichever thread runs this and stay set
                // after command returns, since nothing restores them.
                android.os.Process.setThreadPriority(settings.priority);
                StrictMode.ThreadPolicy policy = settings.threadPolicy;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                command.run();
                return;
            case 10:
                Callable callable = (Callable) a;
                // b's target must be a DialogTask, or the cast throws before the callable runs.
                CompletableTask task = (DialogTask) ((WebViewAdapter) b).target;
                try {
                    // Any exception from the callable fails the task instead of reaching the
                    // caller.
                    task.complete(callable.call());
                    return;
                } catch (Exception e3) {
                    task.fail(e3);
                    return;
                }
            case 11:
                JobService service = (JobInfoSchedulerService) a;
                JobParameters params = (JobParameters) b;
                int i = JobInfoSchedulerService.h;
                // The job is reported finished with no reschedule request.
                service.jobFinished(params, false);
                return;
            case 12:
                HttpClient client = (HttpClient) a;
                RequestLock failure = (RequestLock) b;
                // getClass() only forces a NullPointerException when client is null.
                client.getClass();
                String message = "async start-up failed, falling back to lazy start-up";
                Log.w("WebViewWarmup", message, failure);
                // After the failure is logged, the pending warmup work is flushed.
                WebViewWarmup.flushPending();
                return;
            // TaskRunnable posts the result of a call to its consumer on the handler's thread.
            case 29:
                ((Consumer) a).accept(b);
                return;
            case 13:
                JobRegistry registry = (JobRegistry) a;
                TaskId taskId = (TaskId) b;
                // Every listener is told the task did not succeed, while the registry lock is held
                // for the whole loop.
                synchronized (registry.lock) {
                    Iterator it = registry.listeners.iterator();
                    while (it.hasNext()) {
                        CompletionListener completionListener = (CompletionListener) it.next();
                        completionListener.onCompleted(taskId, false);
                    }
                }
                return;
            default:
                JobRunner runner = (JobRunner) a;
                Future workFuture = (ObservableFuture) b;
                // Only a CancelMarker in the runner's result future leads to cancelling
                // workFuture. In every other case this branch does nothing.
                if (runner.resultFuture.value instanceof CancelMarker) {
                    workFuture.cancel(true);
                    return;
                }
                return;
        }
    }
}
