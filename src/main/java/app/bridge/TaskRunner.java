/*
 * Runs one of many small jobs on demand through a single Runnable, choosing the job by the integer
 * kind fixed at construction and casting the shared target field to whatever type that job
 * expects. Several jobs form timed loops by posting this same instance again: auto-scrolling, the
 * attendance code refresh, the intro slide rotation, the space check and the nearby identity
 * refresh. The default job instead loops inside run() itself, evicting idle pooled connections and
 * sleeping between scans. Kind 28 reads invalidated table IDs through readInvalidatedTables() and
 * hands them to every registered observer.
 */
package app.bridge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;

import com.dw.communication.AttendanceActivity;
import com.dw.communication.AttestationTokens;
import com.dw.communication.ApprovalLayout;
import com.dw.communication.Binding;
import com.dw.communication.BluetoothPeerManager;
import com.dw.communication.ChatUtils;
import com.dw.communication.DeferredInvoker;
import com.dw.communication.LanguageEntry;
import com.dw.communication.IntroView;
import com.dw.communication.ConnectionState;
import com.dw.communication.IdentityCodec;
import com.dw.communication.OnboardingActivity;
import com.dw.communication.PrefixedLogger;
import com.dw.communication.PrivateApprovalsDialog;
import com.dw.communication.ProfessionalNetworkActivity;
import com.dw.communication.QuestionExtrasView;
import com.dw.communication.QuestionView;
import com.dw.communication.ResultDispatcher;
import com.dw.communication.ResultHandler;
import com.dw.communication.ScheduledRequest;
import com.dw.communication.ScheduledTask;
import com.dw.communication.SearchPanel;
import com.dw.communication.SecureStore;
import com.dw.communication.ServiceException;
import com.dw.communication.SiteInfo;
import com.dw.communication.SpaceView;
import com.dw.communication.TranscriptTask;
import com.dw.communication.VoiceModelManager;
import com.google.android.gms.internal.mlkit_genai_proofreading.l6_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.vh;

import f.p0_2;

import f2.r_2;
import f2.u_2;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.locks.Lock;

import translate.q_2;

import v6.t_2;
import v6.y_2;

import x.v_2;

/**
 * A kind and target are paired once and never change, so a mismatched pair only fails later with
 * ClassCastException inside run().
 */
public final class TaskRunner implements Runnable {
    /**
     * Kinds 0 to 28 each have their own case; any other value runs the default connection-pool
     * cleanup loop.
     */
    public final int kind;
    public final Object target;

    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind is fixed at 27; owner is only checked for null and is not stored, and target keeps
     * value.
     */
    public TaskRunner(f2.g_2 owner, u_2 value) {
        this.kind = 27;
        Objects.requireNonNull(owner);
        this.target = value;
    }

    /**
     * Kind is fixed at 26, so run() builds a result with code 4 and passes it to f() on the
     * callback's h field.
     */
    public TaskRunner(r_2 callback) {
        this.kind = 26;
        Objects.requireNonNull(callback);
        this.target = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        IntroView introView;
        switch (this.kind) {
            case 0:
                e_2 autoScroll = (e_2) this.target;
                p0_2 targetList = autoScroll.j;
                a_2 scroller = autoScroll.h;
                // The v flag gates the whole job; once it is false, run() returns without
                // reposting and the scroll loop ends.
                if (autoScroll.v) {
                    // On the first tick, t resets the scroller clock so that f, the last tick
                    // time, is nonzero before any delta is computed, and g = -1 means no end time
                    // is set yet.
                    if (autoScroll.t) {
                        autoScroll.t = false;
                        scroller.e = AnimationUtils.currentAnimationTimeMillis();
                        scroller.g = -1L;
                        long startTime = scroller.e;
                        scroller.f = startTime;
                        scroller.h = 0.5f;
                    }
                    // Scrolling continues while no end time is set, or the current time is still
                    // within i ms after g, and autoScroll.e() also returns true; otherwise v is
                    // cleared.
                    if ((scroller.g <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.g + ((long) scroller.i)) && autoScroll.e()) {
                        // A single cancel event (action 3) is sent to the list once, before
                        // programmatic scrolling starts, so the list drops any touch gesture it is
                        // tracking.
                        if (autoScroll.u) {
                            autoScroll.u = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            targetList.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        if (scroller.f == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.a(currentAnimationTimeMillis);
                        long elapsed = currentAnimationTimeMillis - scroller.f;
                        scroller.f = currentAnimationTimeMillis;
                        // The factor 4v(1-v) is 0 at v = 0 or 1 and peaks at 1 when v = 0.5; with
                        // v = 0.5, 16 ms elapsed and d = 2 the list scrolls 32 px, truncated
                        // toward zero.
                        int delta = (int) (((((-4.0f) * value) * value) + (4.0f * value)) * ((float) elapsed) * scroller.d);
                        autoScroll.x_3.scrollListBy(delta);
                        Field field = v_2.a;
                        targetList.postOnAnimation(this);
                        return;
                    }
                    autoScroll.v = false;
                    return;
                }
                return;
            case 1:
                ((androidx.fragment.app.d_2) this.target).l.onDismiss(null);
                return;
            case 2:
                ((h1.e_2) this.target).getClass();
                // This kind always throws once it has cast its target.
                throw new IllegalStateException("FragmentManager has not been attached to a host.");
            case 3:
                Object pendingValue;
                // The pending value is swapped out under lock a and f is reset to the sentinel k,
                // so a value posted later is held as a new pending value.
                synchronized (((LiveData) this.target).a) {
                    pendingValue = ((LiveData) this.target).f;
                    ((LiveData) this.target).f = LiveData.k;
                }
                LiveData liveData = (LiveData) this.target;
                Objects.requireNonNull(liveData);
                g.b_2.a().a.getClass();
                // The value may only be applied on the main looper thread; other threads get
                // IllegalStateException.
                if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    throw new IllegalStateException(ClickListener2.l("Cannot invoke ", "setValue", " on a background thread"));
                }
                // Each applied value raises the version counter g by one.
                liveData.g++;
                liveData.e = pendingValue;
                // h marks a dispatch in progress; a nested call only sets i, which makes the
                // running loop below restart with the newest value.
                if (!liveData.h) {
                    liveData.h = true;
                    while (true) {
                        liveData.i = false;
                        h.f_2 observers = liveData.b;
                        Objects.requireNonNull(observers);
                        h.d_2 observerIterator = new h.d_2(observers);
                        observers.j.put(observerIterator, Boolean.FALSE);
                        while (observerIterator.hasNext()) {
                            liveData.a((androidx.lifecycle.v_2) ((Map.Entry) observerIterator.next()).getValue());
                            // A restart request raised during an observer callback abandons this
                            // pass early.
                            if (liveData.i) {
                                break;
                            }
                        }
                        // The loop exits only after a complete pass over the observers with no
                        // restart requested.
                        if (!liveData.i) {
                            liveData.h = false;
                            return;
                        }
                    }
                } else {
                    liveData.i = true;
                    return;
                }
            case 4:
                // Moves model files from the legacy translate folder into the current model directories.
                q_2 migrator = (q_2) this.target;
                Context context = migrator.c;
                File legacyDir = new File(context.getNoBackupFilesDir(), "com.google.firebase.ml.translate.models");
                // listFiles() returns null when the legacy folder is missing, and then the case
                // goes straight to the final call on migrator.b.
                File[] pairDirs = legacyDir.listFiles();
                if (pairDirs != null) {
                    for (int pairIndex = 0; pairIndex < pairDirs.length; pairIndex++) {
                        File pairDir = pairDirs[pairIndex];
                        // A limit of -1 keeps trailing empty parts: "ab+cd" gives two parts, and
                        // "ab+" also gives two, with the second empty.
                        String[] parts = pairDir.getName().split("\\+", -1);
                        if (parts.length == 2) {
                            try {
                                String first = parts[0];
                                if (first != null) {
                                    // Flags 11 combine NO_PADDING, NO_WRAP and URL_SAFE; the
                                    // decoded bytes are discarded, so this only checks both
                                    // halves, and a folder that fails is skipped.
                                    Base64.decode(first, 11);
                                }
                                String second = parts[1];
                                if (second != null) {
                                    Base64.decode(second, 11);
                                }
                            } catch (IllegalArgumentException e) {
                                continue;
                            }
                            if (pairDir.isDirectory()) {
                                File[] modelDirs = pairDir.listFiles();
                                if (modelDirs != null) {
                                    for (int modelIndex = 0; modelIndex < modelDirs.length; modelIndex++) {
                                        File modelDir = modelDirs[modelIndex];
                                        String name = modelDir.getName();
                                        int nameParts;
                                        try {
                                            y2.b_2 defaultFiles = m5.c.a;
                                            // Model folders must look like two or three lowercase
                                            // letters, an underscore, then two or three more, such
                                            // as "en_de"; any match splits into exactly two parts.
                                            if (!name.matches("[a-z]{2,3}_[a-z]{2,3}")) {
                                                throw new IllegalArgumentException("Model name expected to be matching [a-z]{2,3}_[a-z]{2,3}");
                                            }
                                            nameParts = name.split("_", -1).length;
                                        } catch (IllegalArgumentException e) {
                                            continue;
                                        }
                                        if (nameParts == 2 && modelDir.isDirectory()) {
                                            File targetDir;
                                            try {
                                                // A failure to create the target directory is logged
                                                // and skips only this model folder.
                                                targetDir = migrator.a.c(name, b5.l_2.TRANSLATE, false);
                                            } catch (x4.a_2 e) {
                                                Log.e("TranslateMigrator", "Error creating model directory for ".concat(name), e);
                                                continue;
                                            }
                                            y2.b_2 modelFiles = m5.c.a(name);
                                            int fileCount = modelFiles.k;
                                            for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
                                                String fileName = (String) modelFiles.get(fileIndex);
                                                File oldFile = new File(modelDir, fileName);
                                                File newFile = new File(targetDir, fileName);
                                                if (oldFile.exists()) {
                                                    // A file is renamed only when the target does not
                                                    // exist yet, so an existing new file is kept.
                                                    if (!newFile.exists() && !oldFile.renameTo(newFile)) {
                                                        Log.e("MlKitLegacyMigration", "Error moving model file " + oldFile + " to " + newFile);
                                                    }
                                                    // The old file is deleted whenever it is still
                                                    // there, whether the rename failed or a newer copy
                                                    // already existed.
                                                    if (oldFile.exists() && !oldFile.delete()) {
                                                        Log.e("MlKitLegacyMigration", "Error deleting model file ".concat(String.valueOf(oldFile)));
                                                    }
                                                }
                                            }
                                            // Each model folder is handed to q_2.a after its
                                            // files, and the pair folder and legacy root are
                                            // handed over afterwards in the same way, innermost
                                            // first.
                                            q_2.a(modelDir);
                                        }
                                    }
                                    q_2.a(pairDir);
                                }
                            }
                        }
                    }
                    q_2.a(legacyDir);
                }
                // This call runs on every path out of the case, including when the legacy folder
                // is absent.
                migrator.b.b(null);
                return;
            case 5:
                AttendanceActivity attendanceActivity = (AttendanceActivity) this.target;
                // Without a site or an image view the loop stops and is not reposted.
                if (attendanceActivity.site != null && attendanceActivity.codeImage != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    try {
                        // Missing coordinates default to 0.0 and a missing radius defaults to 150,
                        // and the current time is passed in with the site fields and decoded key.
                        String token = AttestationTokens.buildToken(new SiteInfo(attendanceActivity.site.optString("id"), attendanceActivity.site.optString("name"), attendanceActivity.site.optBoolean("hasArea"), attendanceActivity.site.optDouble("lat", 0.0d), attendanceActivity.site.optDouble("lon", 0.0d), attendanceActivity.site.optInt("radius", 150)), AttendanceActivity.decodeKey(attendanceActivity.site.optString("key")), currentTimeMillis);
                        EnumMap hints = new EnumMap(com.google.zxing.EncodeHintType.class);
                        // The code is drawn with error correction level M and a quiet margin of 2
                        // modules.
                        hints.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M);
                        hints.put(com.google.zxing.EncodeHintType.MARGIN, Integer.valueOf(2));
                        Bitmap codeBitmap = vh.a(token, hints);
                        attendanceActivity.codeImage.setImageBitmap(codeBitmap);
                    } catch (Exception e) {
                        attendanceActivity.codeStatus.setText("Could not draw the code.");
                        return;
                    }
                    long seconds = currentTimeMillis / 1000;
                    // With seconds = 1000, 1000 % 30 = 10, so 20 s remain, and the code number is
                    // floorDiv(1000, 30) % 10000 = 33.
                    long remaining = 30 - (seconds % 30);
                    attendanceActivity.codeStatus.setText("Changes in " + remaining + " s \u00b7 code " + (Math.floorDiv(seconds, 30L) % 10000));
                    // The loop reposts every second, redrawing the code and the countdown each
                    // time.
                    attendanceActivity.handler.postDelayed(this, 1000L);
                    return;
                }
                return;
            case 6:
                ((PrivateApprovalsDialog) ((ApprovalLayout) this.target).owner).load(0);
                return;
            case 7:
                introView = (IntroView) this.target;
                List slides = introView.messages;
                // Rotation needs at least two slides and stops once the view is detached.
                if (!introView.detached && slides.size() >= 2) {
                    // The index wraps around, so with three slides page 2 moves on to page 0.
                    int nextIndex = (introView.currentPage + 1) % slides.size();
                    introView.currentPage = nextIndex;
                    introView.typeTitle((LanguageEntry) slides.get(nextIndex));
                    introView.postDelayed(this, 1200L);
                    return;
                }
                return;
            case 8:
                ((ResultDispatcher) this.target).accept(new Binding(null, true));
                return;
            case 9:
                QuestionView questionView = (QuestionView) this.target;
                // The signature pad is cleared and consent unchecked together, then the signature
                // view is redrawn.
                questionView.signaturePad.clear();
                questionView.consentBox.setChecked(false);
                questionView.signatureView.invalidate();
                return;
            case 10:
                ((QuestionExtrasView) this.target).refresh();
                return;
            case 11:
                SpaceView spaceView = (SpaceView) this.target;
                if (spaceView.ensureActive()) {
                    // Ticks every 500 ms until ensureActive() returns false.
                    spaceView.mainHandler.postDelayed(this, 500L);
                    return;
                }
                return;
            case 12:
                SearchPanel searchPanel = (SearchPanel) this.target;
                // The keyboard is requested only while the panel is open and isEnabled currently
                // returns true.
                if (!searchPanel.closed && searchPanel.isEnabled.getAsBoolean()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) searchPanel.getContext().getSystemService("input_method");
                    if (inputMethodManager != null) {
                        // Flag 1 is SHOW_IMPLICIT, asking for the keyboard without forcing it.
                        inputMethodManager.showSoftInput(searchPanel.queryField, 1);
                        return;
                    }
                    return;
                }
                return;
            case 13:
                BluetoothPeerManager bluetoothPeerManager = (BluetoothPeerManager) this.target;
                Handler handler = bluetoothPeerManager.handler;
                SecureStore secureStore = bluetoothPeerManager.listener;
                // The check happens only on entry, so the five-minute loop stops at the first tick
                // after active goes false or the key pair is null.
                if (bluetoothPeerManager.active && bluetoothPeerManager.identityKeyPair != null) {
                    try {
                        bluetoothPeerManager.identityBytes = IdentityCodec.signHandshake(bluetoothPeerManager.displayName, secureStore.getPublicKey(), secureStore.getPrivateKey(), bluetoothPeerManager.identityKeyPair.getPublic(), System.currentTimeMillis());
                        // The signed identity is rebuilt every 300000 ms, which is five minutes.
                        handler.postDelayed(this, 300000L);
                    } catch (Exception e) {
                        bluetoothPeerManager.reportError(BluetoothPeerManager.messageOf(e, "Nearby identity could not be refreshed."));
                        // A failed refresh is reported but still reposts, so one error does not
                        // end the loop.
                        handler.postDelayed(this, 300000L);
                    }
                }
                return;
            case 14:
                OnboardingActivity onboardingActivity = (OnboardingActivity) this.target;
                onboardingActivity.pager.showPage(onboardingActivity.currentPage);
                return;
            case 15:
                ((ScheduledRequest) this.target).complete(null);
                return;
            case 16:
                ((ProfessionalNetworkActivity) this.target).showMessage("Your session changed. Reopen your professional profile.");
                return;
            case 17:
                ((LinearLayout) this.target).requestApplyInsets();
                return;
            case 18:
                ((ProfessionalNetworkActivity) ((SecureStore) this.target).owner).finish();
                return;
            case 19:
                ConnectionState modelDownloader = (ConnectionState) this.target;
                ResultHandler resultHandler = null;
                try {
                    // Priority 10 is THREAD_PRIORITY_BACKGROUND, keeping this worker below UI
                    // work.
                    android.os.Process.setThreadPriority(10);
                    // Cancellation is checked between each stage (open, decode, download,
                    // transcribe), so a cancel surfaces as CancellationException before the next
                    // stage starts.
                    modelDownloader.throwIfCancelled();
                    modelDownloader.reportProgress(-1, "Opening audio");
                    resultHandler = modelDownloader.modelCheck.transcribeAudio(modelDownloader);
                    modelDownloader.throwIfCancelled();
                    modelDownloader.reportProgress(-1, "Decoding audio");
                    float[] samples = ChatUtils.decodeM4AAudio((File) resultHandler.owner, new MultiHandler(modelDownloader, 10));
                    modelDownloader.throwIfCancelled();
                    modelDownloader.downloadModels();
                    String transcript = modelDownloader.transcribe(samples);
                    modelDownloader.throwIfCancelled();
                    // The finished transcript reaches the UI only through mainHandler, never from
                    // this worker thread.
                    modelDownloader.mainHandler.post(new TranscriptTask(modelDownloader, transcript, 0));
                } catch (ServiceException e) {
                    modelDownloader.mainHandler.post(new ScheduledTask(modelDownloader, e, 17));
                } catch (CancellationException e) {
                    MultiHandler callback = modelDownloader.progressCallback;
                    Objects.requireNonNull(callback);
                    modelDownloader.mainHandler.post(new DeferredInvoker(callback, 0));
                } catch (Exception e) {
                    // While still active, an IllegalArgumentException shows its own message and
                    // any other failure shows a generic one; otherwise only the progress callback
                    // is told.
                    if (modelDownloader.isActive()) {
                        String message = e instanceof IllegalArgumentException ? e.getMessage() : "Transcription could not finish. The audio format or download may be unavailable.";
                        modelDownloader.mainHandler.post(new TranscriptTask(modelDownloader, message, 1));
                    } else {
                        MultiHandler callback = modelDownloader.progressCallback;
                        Objects.requireNonNull(callback);
                        modelDownloader.mainHandler.post(new DeferredInvoker(callback, 1));
                    }
                } catch (LinkageError e) {
                    modelDownloader.mainHandler.post(new TranscriptTask(modelDownloader, "Native transcription is unavailable on this device.", 1));
                } catch (OutOfMemoryError e) {
                    modelDownloader.mainHandler.post(new TranscriptTask(modelDownloader, "Not enough memory to transcribe this voice note.", 1));
                } finally {
                    // Cleanup runs on every outcome: the connection is closed and cleared, and the
                    // audio file is deleted when resultHandler.flag is set.
                    if (modelDownloader.connection != null) {
                        modelDownloader.connection.disconnect();
                    }
                    modelDownloader.connection = null;
                    if (resultHandler != null && resultHandler.flag) {
                        ((File) resultHandler.owner).delete();
                    }
                    // The cached model reference is cleared only if it still points at this
                    // instance.
                    ChatUtils.replaceIfCurrent(VoiceModelManager.cachedModel, modelDownloader, null);
                }
                return;
            case 20:
                d3.a_2 wakeLock = (d3.a_2) this.target;
                synchronized (wakeLock.a) {
                    // Under lock a, the timeout logs a warning and calls d() only if b() is true;
                    // if b() is still true afterwards, c_2 is forced to 1 before e() runs.
                    if (wakeLock.b()) {
                        Log.e("WakeLock", String.valueOf(wakeLock.j).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        wakeLock.d();
                        if (wakeLock.b()) {
                            wakeLock.c_2 = 1;
                            wakeLock.e();
                        }
                    }
                }
                return;
            case 21:
                e3.n_2 callbackHolder = (e3.n_2) this.target;
                // The callback is read and invoked under lock j, so it cannot be swapped in the
                // middle of the call; when no callback is set, nothing happens.
                synchronized (callbackHolder.j) {
                    e3.c callback = (e3.c) callbackHolder.k;
                    if (callback != null) {
                        callback.a();
                    }
                }
                return;
            case 22:
                p0_2 listView = (p0_2) this.target;
                // Clearing s before drawableStateChanged() makes the redraw use the cleared value.
                listView.s = null;
                listView.drawableStateChanged();
                return;
            case 23:
                ActionMenuView actionMenuView = ((Toolbar) this.target).h;
                // Either the menu view or its presenter may be absent, and then nothing happens.
                if (actionMenuView != null) {
                    f.h_2 menuPresenter = actionMenuView.z;
                    if (menuPresenter != null) {
                        menuPresenter.j();
                        return;
                    }
                    return;
                }
                return;
            case 24:
                ((f2.i_2) this.target).a();
                return;
            case 25:
                f2.i_2 apiManager = (f2.i_2) ((DialogTask) this.target).target;
                String clientName = apiManager.b.getClass().getName();
                e2.c client = apiManager.b;
                // The reason names the client class, for example "com.x.Client disconnecting
                // because it was signed out.".
                String disconnectReason = clientName.concat(" disconnecting because it was signed out.");
                ((com.google.android.gms.common.internal.a_2) client).e(disconnectReason);
                return;
            case 26:
                d2.a_2 connectionResult = new d2.a_2(4, null, null);
                ((r_2) this.target).h.f(connectionResult);
                return;
            case 27:
                throw null;
            case 28:
                notifyTablesChanged();
                return;
            default:
                // Closes idle connections and waits until the next cleanup is due.
                while (true) {
                    la.f_2 connectionPool = (la.f_2) this.target;
                    long now = System.nanoTime();
                    long waitNanos;
                    scan:
                    {
                        pa.a_2 longestIdleConnection;
                        synchronized (connectionPool) {
                            long longestIdleNanos = Long.MIN_VALUE;
                            int idleCount = 0;
                            int inUseCount = 0;
                            longestIdleConnection = null;
                            // A connection counts as in use when connectionPool.a returns more
                            // than 0; the others are idle and timed from their l field.
                            for (pa.a_2 connection : (ArrayDeque<pa.a_2>) connectionPool.d) {
                                if (connectionPool.a(connection, now) > 0) {
                                    inUseCount++;
                                    continue;
                                }
                                idleCount++;
                                long idleNanos = now - connection.l;
                                if (idleNanos > longestIdleNanos) {
                                    longestIdleNanos = idleNanos;
                                    longestIdleConnection = connection;
                                }
                            }
                            waitNanos = connectionPool.b;
                            // When the longest idle time is under limit b and the idle count is
                            // within a, nothing is evicted: with b = 300 s and a longest idle of
                            // 120 s, the loop waits 180 s.
                            if (longestIdleNanos < waitNanos && idleCount <= connectionPool.a) {
                                if (idleCount > 0) {
                                    waitNanos -= longestIdleNanos;
                                    break scan;
                                }
                                // With only busy connections the loop waits the full limit b.
                                if (inUseCount > 0) {
                                    break scan;
                                }
                                // An empty pool clears f and returns -1, which ends run().
                                connectionPool.f = false;
                                waitNanos = -1L;
                                break scan;
                            }
                            // Otherwise the longest-idle connection is removed under the pool
                            // lock, but its socket is closed only after the lock is released.
                            connectionPool.d.remove(longestIdleConnection);
                        }
                        ma.f_2.d(longestIdleConnection.c);
                        // After an eviction the pool is scanned again at once, with no wait.
                        waitNanos = 0L;
                    }
                    if (waitNanos == -1L) {
                        return;
                    }
                    if (waitNanos > 0L) {
                        // wait() takes milliseconds plus extra nanoseconds, so 1500000 ns becomes
                        // 1 ms and 500000 ns.
                        long waitMillis = waitNanos / 1000000L;
                        long extraNanos = waitNanos - 1000000L * waitMillis;
                        synchronized (connectionPool) {
                            try {
                                // An interrupt is ignored, and the loop simply rescans.
                                connectionPool.wait(waitMillis, (int) extraNanos);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                }
        }
    }

    /**
     * The read lock is held for the whole check and read, and the finally block releases it on
     * every path, including the early returns.
     */
    private final void notifyTablesChanged() {
        Lock lock = ((l0.f_2) this.target).a.h.readLock();
        j7.i_2.d(lock, "readWriteLock.readLock()");
        lock.lock();
        Set tableIds;
        try {
            if (!((l0.f_2) this.target).a()) {
                return;
            }
            // compareAndSet lets only one run consume a set flag e, so repeated posts produce one
            // read until the flag is set again.
            if (!((l0.f_2) this.target).e.compareAndSet(true, false)) {
                return;
            }
            if (((l0.f_2) this.target).a.h().F().J()) {
                return;
            }
            q0.c database = ((l0.f_2) this.target).a.h().F();
            // The read sits between c() and i() on the database; N() is reached only if
            // readInvalidatedTables() returns normally.
            database.c();
            try {
                tableIds = readInvalidatedTables();
                database.N();
            } finally {
                database.i();
            }
        } catch (IllegalStateException e) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
            // If the database throws IllegalStateException or SQLiteException, the error is logged
            // and t_2.h is used as the result.
            tableIds = t_2.h;
        } catch (SQLiteException e) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
            tableIds = t_2.h;
        } finally {
            lock.unlock();
        }
        // Observers are called only when at least one table ID was collected, and outside the read
        // lock.
        if (tableIds.isEmpty()) {
            return;
        }
        l0.f_2 tracker = (l0.f_2) this.target;
        // Each entry in tracker.i receives the same set of table IDs, called under tracker.i's own
        // lock.
        synchronized (tracker.i) {
            Iterator it = tracker.i.iterator();
            while (true) {
                h.b_2 entries = (h.b_2) it;
                if (entries.hasNext()) {
                    ((l0.e_2) ((Map.Entry) entries.next()).getValue()).a(tableIds);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Collects the first column of every row flagged invalidated = 1 as int table IDs, then
     * returns the set built from them by y_2.a.
     */
    public w6.i_2 readInvalidatedTables() {
        l0.f_2 tracker = (l0.f_2) this.target;
        w6.i_2 tableIds = new w6.i_2();
        Cursor cursor = tracker.a.m(new PrefixedLogger("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 5));
        try {
            while (cursor.moveToNext()) {
                tableIds.add(cursor.getInt(0));
            }
        } catch (Throwable th) {
            l6_2.a(cursor, th);
            throw th;
        }
        cursor.close();
        w6.i_2 invalidated = y_2.a(tableIds);
        // When any IDs were found, statement g must be present; its a() then runs before the set
        // is returned.
        if (!invalidated.h.isEmpty()) {
            if (((l0.f_2) this.target).g == null) {
                throw new IllegalStateException("Required value was null.");
            }
            q0.i_2 cleanupStatement = ((l0.f_2) this.target).g;
            if (cleanupStatement == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            cleanupStatement.a();
        }
        return invalidated;
    }
}
