/*
 * Runs one of many unrelated actions, picked by the integer kind, with subject and payload as its
 * two operands, each cast to the type that kind expects. Some kinds only update UI state. Others
 * do blocking file, network or backend work and hand their result back through a Handler,
 * View.post or runOnUiThread, sometimes by building another instance of this class with a
 * different kind (16 hands errors to 13, 26 hands upload failures to 28). Kinds 0 to 28 each have
 * a branch. Any other value reaches the default branch.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.remote.BackendClient;
import app.async.CallTask;
import util.StringFormatter;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Chooses the branch in run. Any value outside 0 to 28 falls to the default branch, which
     * expects a MainActivity subject and a BooleanSupplier payload.
     */
    public final int kind;
    /**
     * Its type depends on kind and is cast in run. A mismatch fails with ClassCastException only
     * when run executes, not at construction.
     */
    public final Object payload;
    public final Object subject;

    /**
     * Fixes kind 11: loads the image at url, from the network or from a local Uri, into imageView.
     */
    public DispatchRunnable2(ImageView imageView, String url) {
        kind = 11;
        this.payload = url;
        this.subject = imageView;
    }

    /**
     * Fixes kind 4 with the activity as subject and the LocationManager as payload. The
     * cancellation that run acts on is read from activity.locationCancel when run executes.
     */
    public DispatchRunnable2(AttendanceActivity activity, LocationManager locationManager, CancellationSignal token) {
        kind = 4;
        this.subject = activity;
        this.payload = locationManager;
    }

    /**
     * General form for every other kind. The caller must pass the subject and payload types that
     * the kind's branch casts to.
     */
    public DispatchRunnable2(Object subject, Object payload, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Reports a failed translated voice note: the pending file held in
                // client.secondary is removed, then a toast shows the error, or a default text
                // when the error is null or blank.
                BackendClient client = (BackendClient) this.subject;
                String error = (String) this.payload;
                File pendingFile = (File) client.secondary;
                if (pendingFile.exists()) {
                    pendingFile.delete();
                }
                MainActivity activity = (MainActivity) client.tertiary;
                StringFormatter.showToast(activity,
                        error == null || error.trim().isEmpty() ? "Could not create the translated voice note." : error,
                        activity, 1);
                return;
            }
            case 1: {
                TtsProgressListener listener = (TtsProgressListener) this.subject;
                StorageLocation job = (StorageLocation) this.payload;
                AppStore engine = (AppStore) listener.owner;
                // Only finish the note if no newer request replaced it and the engine is still open.
                if (job.version == engine.requestId.get() && !engine.closed) {
                    try {
                        // The duration is read from the source file before encoding, and only the
                        // MP3 goes to backupFile.
                        long duration = AppStore.readDurationMs(job.file);
                        CommunicatorUtils.encodeMp3(job.file, job.backupFile);
                        BackendClient descriptor = job.descriptor;
                        File output = job.backupFile;
                        // Keeps at least one second of delay: a 400 ms note gives 1000, a 2500 ms
                        // note gives 2500.
                        long delay = Math.max(1000L, duration);
                        // With no descriptor, the MP3 is encoded but nothing is posted and
                        // backupFile is left in place.
                        if (descriptor != null) {
                            engine.mainHandler.post(new SaveAudioTask(descriptor, output, delay, 3));
                        }
                    } catch (Exception e) {
                        // Any failure while reading or encoding removes the partial MP3 and
                        // reports the error, with a fallback text when the exception has no
                        // message.
                        AppStore.deleteQuietly(job.backupFile);
                        engine.postVoiceNoteError(job.descriptor,
                                e.getMessage() == null ? "Could not create the MP3 voice note" : e.getMessage());
                    } finally {
                        // The source recording is removed whether encoding succeeded or failed.
                        AppStore.deleteQuietly(job.file);
                    }
                } else {
                    // A stale job, or one finishing after the engine closed, produces nothing, so
                    // both of its files are removed.
                    AppStore.deleteQuietly(job.file);
                    AppStore.deleteQuietly(job.backupFile);
                }
                return;
            }
            case 2: {
                // Handles the result of APK verification, where a null file means verification
                // failed.
                AppUpdateManager updateManager = (AppUpdateManager) this.subject;
                File apk = (File) this.payload;
                Activity activity = updateManager.activity;
                // The verifying flag is cleared before the released check, so it resets even for a
                // released manager.
                updateManager.verifying = false;
                if (!updateManager.released) {
                    if (apk == null) {
                        // The pending update record is cleared on failure, so the next update
                        // check has to download again.
                        updateManager.settings.clearPendingUpdate();
                        Toast.makeText(activity,
                                "Update verification failed. Nothing was installed. Check for updates to download again.",
                                1).show();
                    } else if (updateManager.resumed && activity.hasWindowFocus()
                            && !AppUpdateManager.isCallActive(activity)) {
                        updateManager.installPendingApk(apk);
                    } else {
                        // Install is put off when the manager is not resumed, the window lacks focus, or
                        // a call is active.
                        updateManager.checkingPending = false;
                    }
                }
                return;
            }
            case 3: {
                // Ends a BLE scan. A null bleScanCallback makes the whole branch a no-op, and the
                // callback is nulled below, so a second run for the same scan changes nothing.
                AttendanceActivity activity = (AttendanceActivity) this.subject;
                HashSet seenDevices = (HashSet) this.payload;
                BleScanCallback callback = activity.bleScanCallback;
                if (callback != null) {
                    BluetoothLeScanner scanner = activity.bleScanner;
                    if (scanner != null && callback != null) {
                        try {
                            // Exceptions from stopScan are ignored so the count and status still
                            // reset.
                            scanner.stopScan(callback);
                        } catch (Exception e) {
                        }
                    }
                    activity.bleScanCallback = null;
                    // The count is taken before the shared set is cleared: three devices seen give
                    // nearbyCount 3, and the set is then empty for the next scan.
                    activity.nearbyCount = seenDevices.size();
                    seenDevices.clear();
                    activity.scanStatus = "";
                    activity.refreshStatus();
                }
                return;
            }
            case 4: {
                // Handles a location fix that did not arrive. It cancels the pending request,
                // removes the listener and sets a status text.
                AttendanceActivity activity = (AttendanceActivity) this.subject;
                LocationManager locationManager = (LocationManager) this.payload;
                CancellationSignal cancellation = activity.locationCancel;
                if (cancellation != null) {
                    cancellation.cancel();
                }
                activity.locationCancel = null;
                AttendanceLocationListener locationListener = activity.locationListener;
                if (locationListener != null) {
                    // The listener is unregistered from the manager and dropped only when one is
                    // present.
                    locationManager.removeUpdates(locationListener);
                    activity.locationListener = null;
                }
                activity.locationStatus = "Could not get a location fix. Try near a window or outdoors.";
                // Only a check-in that was waiting gets the error dialog. The status refresh below
                // runs when no scan is pending.
                if (activity.pendingCheckIn != null) {
                    activity.pendingCheckIn = null;
                    activity.showError("Could not get a location fix. Try near a window or outdoors.");
                }
                if (activity.pendingScan == null && activity.pendingCheckIn == null) {
                    activity.refreshStatus();
                }
                return;
            }
            case 5: {
                AttendanceActivity activity = (AttendanceActivity) this.subject;
                String message = (String) this.payload;
                activity.showError(message);
                return;
            }
            case 6: {
                CallActivity activity = (CallActivity) this.subject;
                // Fires a DOM event with this name inside the call page's WebView, if the WebView
                // exists.
                String eventName = (String) this.payload;
                WebView webView = activity.webView;
                if (webView != null) {
                    webView.evaluateJavascript(
                            "window.dispatchEvent(new Event(" + JSONObject.quote(eventName) + "))", null);
                }
                return;
            }
            case 7: {
                // Answers a WebView permission request from the call page.
                CallWebChromeClient chromeClient = (CallWebChromeClient) this.subject;
                PermissionRequest request = (PermissionRequest) this.payload;
                Context context = chromeClient.context;
                Uri origin = request.getOrigin();
                // Only the bundled call page may use the microphone or camera.
                if (origin != null && "appassets.androidplatform.net".equalsIgnoreCase(origin.getHost())) {
                    ArrayList<String> granted = new ArrayList<>();
                    // Each requested resource is checked on its own against the matching app
                    // permission, where 0 is PERMISSION_GRANTED. If audio and video are requested
                    // but only RECORD_AUDIO is held, only audio is granted. Any other resource
                    // type is never granted.
                    for (String resource : request.getResources()) {
                        if ("android.webkit.resource.AUDIO_CAPTURE".equals(resource)
                                && context.checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
                            granted.add(resource);
                        }
                        if ("android.webkit.resource.VIDEO_CAPTURE".equals(resource)
                                && context.checkSelfPermission("android.permission.CAMERA") == 0) {
                            granted.add(resource);
                        }
                    }
                    // A request that passes none of the checks is denied outright instead of
                    // granted with an empty array.
                    if (granted.isEmpty()) {
                        request.deny();
                    } else {
                        request.grant(granted.toArray(new String[0]));
                    }
                } else {
                    request.deny();
                }
                return;
            }
            case 8:
                ((ModelDataCallback) this.subject).onModelListReceived((ArrayList) this.payload);
                return;
            case 9: {
                // Fades both text views to full opacity together, each over 500 ms.
                View first = (TextView) this.subject;
                View second = (TextView) this.payload;
                first.animate().alpha(1.0F).setDuration(500L).start();
                second.animate().alpha(1.0F).setDuration(500L).start();
                return;
            }
            case 10: {
                IntroView introView = (IntroView) this.subject;
                String text = (String) this.payload;
                // Replaces the intro subtitle text with the payload string.
                introView.subtitleView.setText(text);
                return;
            }
            case 11: {
                String url = (String) this.payload;
                ImageView imageView = (ImageView) this.subject;
                Bitmap bitmap = null;
                try {
                    // Anything that is not an http or https URL, such as a content or file Uri
                    // string, is decoded through AppPrefs.decodeSampledBitmap.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        bitmap = AppPrefs.decodeSampledBitmap(imageView.getContext(), Uri.parse(url));
                    } else {
                        // This path blocks on network I/O. The bitmap reaches the view only
                        // through the post at the end of this branch, which runs on the view's UI
                        // thread.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // Connect and read each give up after 8 seconds.
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        // try-with-resources closes the stream, and the finally then disconnects,
                        // whether decoding succeeded or threw.
                        try (InputStream inputStream = connection.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                }
                // Any failure above leaves bitmap null, and the null is still posted together with
                // the url.
                imageView.post(new ImageSetRunnable(url, imageView, bitmap, 0));
                return;
            }
            case 12: {
                CompanySettingsActivity activity = (CompanySettingsActivity) this.subject;
                LabeledValue result = (LabeledValue) this.payload;
                // A result arriving after the settings screen is finishing or destroyed is
                // dropped.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    boolean enabled = result.enabled;
                    String value = result.value;
                    // A disabled result is an error shown with a fallback text when its value is
                    // null or blank. An enabled one saves its key and label as the company icon.
                    if (!enabled) {
                        activity.showMessage(value == null || value.trim().isEmpty()
                                ? "The company icon could not be updated. Try again." : value);
                    } else {
                        activity.saveCompanyIcon(result.key, result.label);
                    }
                }
                return;
            }
            case 13: {
                DocumentRecoveryActivity activity = (DocumentRecoveryActivity) this.subject;
                CodedException error = (CodedException) this.payload;
                // Shows the detail carried by the coded error. Kind 16 posts this from its
                // CodedException handler.
                activity.showFailure(error.detail);
                return;
            }
            case 14: {
                DocumentRecoveryActivity activity = (DocumentRecoveryActivity) this.subject;
                ArrayList copies = (ArrayList) this.payload;
                // The container is emptied first, so repeated runs rebuild the list instead of
                // appending duplicate rows.
                activity.rowsContainer.removeAllViews();
                activity.addNote(
                        "Copies you keep stay in Eagle's private storage on this phone. They are not backed up and are shared only when you approve a colleague's request.",
                        14, UiStyles.mutedTextColor, 0);
                // An empty list shows only the explanatory note plus the empty-state hint.
                if (copies.isEmpty()) {
                    activity.addNote("No document copies yet. Long-press a document in a chat and choose Peer copies.",
                            15, UiStyles.mutedTextColor, 0);
                } else {
                    for (String copyId : (ArrayList<String>) copies) {
                        JSONObject meta;
                        try {
                            // A copy whose metadata cannot be read is skipped, and the rest still
                            // get rows.
                            meta = activity.client.store.readMetadata(copyId);
                        } catch (Exception e) {
                            continue;
                        }
                        String fileName = meta.optString("fileName", "Document");
                        // Each row reads as the file name, a middle dot, then the formatted local
                        // value. A missing name shows as Document.
                        activity.addRow(StringFormatter.startBuilder(fileName, " \u00b7 ")
                                .append(DocumentLabels.format(meta.optString("local"))).toString(), false,
                                new RowAction(activity, copyId, fileName, 2));
                    }
                }
                return;
            }
            case 15: {
                DocumentRecoveryActivity activity = (DocumentRecoveryActivity) this.subject;
                List requests = (List) this.payload;
                // With no waiting requests there is nothing to choose, so a notice appears instead
                // of a dialog.
                if (requests.isEmpty()) {
                    activity.showNotice(
                            "No colleague is waiting for this document. Turn on sharing so colleagues can ask.");
                } else {
                    int size = requests.size();
                    String[] labels = new String[size];
                    for (int index = 0; index < size; index++) {
                        // Labels are numbered from 1: the first request becomes Request 1, a
                        // middle dot, then its formatted requestId.
                        labels[index] = "Request " + (index + 1) + " \u00b7 "
                                + DocumentLabels.format(((CopyRequestStatus) requests.get(index)).requestId);
                    }
                    // The choice handler gets the same list, so the tapped index maps back to the
                    // matching request.
                    new AlertDialog.Builder(activity).setTitle("Share a copy with a colleague?")
                            .setItems(labels, new DialogChoice(activity, requests, 5))
                            .setNegativeButton("Close", null).show();
                }
                return;
            }
            case 16: {
                DocumentRecoveryActivity activity = (DocumentRecoveryActivity) this.subject;
                // The task runs on the current thread, and results go to the UI thread through
                // runOnUiThread.
                ThrowingTask task = (ThrowingTask) this.payload;
                AtomicBoolean busy = activity.busy;
                try {
                    task.runTask();
                } catch (CodedException error) {
                    // Coded failures show their own detail through kind 13. Any other exception
                    // goes to DocumentRecoveryTask instead.
                    activity.runOnUiThread(new DispatchRunnable2(activity, error, 13));
                } catch (Exception e) {
                    activity.runOnUiThread(new DocumentRecoveryTask(activity, 0));
                } finally {
                    // The busy flag is released in every outcome, including a thrown task, so the
                    // next action is not blocked.
                    busy.set(false);
                }
                return;
            }
            case 17: {
                boolean[] scheduled = (boolean[]) this.subject;
                LinearLayout list = (LinearLayout) this.payload;
                // The shared one-element flag is reset before the pass, marking that no restyle is
                // queued any more.
                scheduled[0] = false;
                float density = list.getResources().getDisplayMetrics().density;
                int childCount = list.getChildCount();
                // Group consecutive messages from the same sender into one visual block.
                for (int index = 0; index < childCount; index++) {
                    View child = list.getChildAt(index);
                    Object tag = child.getTag();
                    if (tag instanceof ChatMessage) {
                        ChatMessage message = (ChatMessage) tag;
                        boolean outgoing = message.mine;
                        // A neighbour counts only when its tag is a ChatMessage. Any other child
                        // between two messages breaks the group.
                        int previousIndex = index - 1;
                        ChatMessage previous;
                        Object previousTag;
                        if (previousIndex >= 0 && previousIndex < list.getChildCount()
                                && (previousTag = list.getChildAt(previousIndex).getTag()) instanceof ChatMessage) {
                            previous = (ChatMessage) previousTag;
                        } else {
                            previous = null;
                        }
                        int nextIndex = index + 1;
                        ChatMessage next;
                        Object nextTag;
                        if (nextIndex >= 0 && nextIndex < list.getChildCount()
                                && (nextTag = list.getChildAt(nextIndex).getTag()) instanceof ChatMessage) {
                            next = (ChatMessage) nextTag;
                        } else {
                            next = null;
                        }
                        // Grouping with the message above hides the sender label. Grouping with
                        // the message below shrinks the bottom gap. Both flags shape the bubble
                        // corners.
                        boolean joinsPrevious = AppPrefs.isSameSenderGroup(previous, message);
                        boolean joinsNext = AppPrefs.isSameSenderGroup(message, next);
                        View sender = child.findViewWithTag("eg-sender");
                        if (sender != null) {
                            // 8 is View.GONE and 0 is View.VISIBLE.
                            sender.setVisibility(joinsPrevious ? 8 : 0);
                        }
                        if (child instanceof BubbleView) {
                            BubbleView bubble = (BubbleView) child;
                            int color = bubble.bubbleColor;
                            // A bubbleColor of 0 means no custom colour, so outgoing bubbles take
                            // the light accent and incoming ones the surface colour.
                            if (color == 0) {
                                if (outgoing) {
                                    color = UiStyles.accentLightColor;
                                } else {
                                    color = UiStyles.surfaceColor;
                                }
                            }
                            ChatBubbles.styleBubble(bubble, color, outgoing, joinsPrevious, joinsNext);
                        }
                        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                            // Margins are in dp scaled by density: at density 2.0, a grouped
                            // message gets 6 px below it and a group's last message gets 20 px.
                            int bottomMargin = (int) ((joinsNext ? 3 : 10) * density);
                            // Layout params are reassigned only when the margin changes, so an
                            // unchanged list does not trigger layout requests.
                            if (params.bottomMargin != bottomMargin) {
                                params.bottomMargin = bottomMargin;
                                child.setLayoutParams(params);
                            }
                        }
                    }
                }
                return;
            }
            case 18: {
                Context context = (Context) this.subject;
                Runnable onChanged = (Runnable) this.payload;
                try {
                    // The old list is captured before replacement so the new result can be
                    // compared with it.
                    List previous = MiniAppCatalog2.visibleApps;
                    List defaults = MiniAppCatalog2.catalog;
                    // The downloader argument is unused; the catalog URLs are fixed. Mode 0 points the
                    // store at the cached last-good catalog.
                    ListPage result = MiniAppCatalog.loadCatalog(defaults, null,
                            new VoiceProfileStore(context.getFilesDir(), 0));
                    List items = result.items;
                    if (items == null) {
                        // With no items, the built-in catalog becomes the visible list.
                        MiniAppCatalog2.visibleApps = defaults;
                    } else {
                        // Loaded items are copied and wrapped read-only, so later changes to the
                        // result list do not show through.
                        MiniAppCatalog2.visibleApps = Collections.unmodifiableList(new ArrayList<>(items));
                    }
                    // The callback runs on the main handler only when the result reports more
                    // pages or its entries differ from the previous list. Any exception ends the
                    // pass silently.
                    if (result.hasMore || !MiniAppCatalog.isSameEntries(previous, result.items)) {
                        CatalogLoader.mainHandler.post(onChanged);
                    }
                } catch (Exception e) {
                }
                return;
            }
            case 19: {
                View view = (View) this.subject;
                AnimationEndAction endAction = (AnimationEndAction) this.payload;
                // Resets the view after an animation: 0 is LAYER_TYPE_NONE, scale and alpha return
                // to 1, and only then does the end action run.
                view.setLayerType(0, null);
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                view.setAlpha(1.0F);
                endAction.run();
                return;
            }
            case 20:
                ((RemoteCallback) this.subject).onMessage((String) this.payload);
                return;
            case 21: {
                File target = (File) this.subject;
                JatayuSettings request = (JatayuSettings) this.payload;
                CallTask result;
                try {
                    result = CommunicatorUtils.downloadModel(target, request, new ConnectionPool(7),
                            new CallbackDispatcher(request, 5));
                } catch (RuntimeException e) {
                    // A RuntimeException whose message is exactly cancel reads as a user stop. Any
                    // other RuntimeException reads as a pause. Both are reported with resumable
                    // wording.
                    String message = "cancel".equals(e.getMessage())
                            ? "The download was stopped. You can resume it later from where it left off."
                            : "The download is paused. You can resume it from where it left off.";
                    result = new CallTask(false, null, "", message);
                } catch (Throwable e) {
                    String message = e.getMessage();
                    // Other failures pass on their own message, or a fallback when it is null or
                    // empty.
                    result = new CallTask(false, null, "",
                            message == null || message.isEmpty() ? "Could not download the on-device model." : message);
                }
                // The downloading flag is cleared on every path before the result is posted to the
                // main handler.
                PackDownloader.isDownloading = false;
                PackDownloader.mainHandler.post(new ServiceTaskRunnable(result, request));
                return;
            }
            case 22: {
                BackupTask manager = (BackupTask) this.subject;
                ModelPack pack = (ModelPack) this.payload;
                try {
                    try {
                        BackupTask.ensureDirectory(manager.packsDir);
                        File packDir = manager.getDownloadDir(pack);
                        BackupTask.ensureDirectory(packDir);
                        // The files are fetched in catalogue order, each taking its expected size,
                        // running offset, destination in packDir and SHA-256.
                        Iterator iterator = pack.files().iterator();
                        long offset = 0L;
                        while (iterator.hasNext()) {
                            VoiceFile packFile = (VoiceFile) iterator.next();
                            String url = packFile.url;
                            long size = packFile.size;
                            String checksum = packFile.sha256;
                            // The catalogue's url is the file's path in its repository; the mirrors give its full URLs.
                            manager.downloadFromMirrors(size, offset, pack, new File(packDir, packFile.name), checksum, url);
                            // The offset sums the sizes of earlier files: with files of 100 and
                            // 250 bytes, the second starts at 100 and the pack totals 350.
                            offset += packFile.size;
                        }
                        // One last cancellation check runs after all downloads and before the
                        // install steps begin.
                        manager.checkCancelled();
                        manager.statusMessages.put(pack.id, "Preparing voice on this phone");
                        // Progress is pinned at 98 while the runtime and voice install, and the
                        // status is posted before that work starts.
                        manager.progressPercent = 98;
                        manager.postStatus(manager.buildStatus(pack));
                        manager.installRuntime();
                        manager.installVoice(pack, packDir);
                        // The download folder is removed only after a successful install.
                        BackupTask.deleteRecursively(packDir);
                        manager.statusMessages.put(pack.id, "Ready on this phone");
                    } catch (CancelledVoiceDownload e) {
                        manager.statusMessages.put(pack.id, "Paused - progress saved");
                    } catch (Exception e) {
                        // A failure that happened while cancelling counts as a pause, not an
                        // error. A real error first tries the backup source.
                        if (!manager.cancelRequested.get() && !manager.cancelled) {
                            String message;
                            if (e.getMessage() == null) {
                                message = "Download could not finish";
                            } else {
                                message = e.getMessage();
                            }
                            if (manager.downloadFromBackup(pack).enabled) {
                                manager.statusMessages.put(pack.id, "Ready from a secure backup source");
                            } else {
                                // Error text is cut to at most 120 characters: a 300-character
                                // message keeps its first 120.
                                manager.statusMessages.put(pack.id,
                                        message.length() > 120 ? message.substring(0, 120) : message);
                            }
                        } else {
                            manager.statusMessages.put(pack.id, "Paused - progress saved");
                        }
                    }
                } finally {
                    // Every outcome releases the pack and posts a final status. If the manager was
                    // cancelled, its executor is also shut down and its listener cleared.
                    manager.releaseDownload(pack);
                    manager.postStatus(manager.buildStatus(pack));
                    if (manager.cancelled) {
                        manager.active = false;
                        manager.listener = null;
                        manager.executor.shutdown();
                    }
                }
                return;
            }
            case 23: {
                BackupTask manager = (BackupTask) this.subject;
                ImportOptions options = (ImportOptions) this.payload;
                // The listener is read once into a local, so the null check and the call use the
                // same reference even if the field is cleared elsewhere.
                ResultListener2 listener = manager.listener;
                if (listener != null) {
                    listener.onResult(options);
                }
                return;
            }
            case 24: {
                MainActivity activity = (MainActivity) this.subject;
                // AuthoringTask hands its ActivityStateCheck here: the toast only shows while it still holds.
                java.util.function.BooleanSupplier check = (java.util.function.BooleanSupplier) this.payload;
                if (check.getAsBoolean()) {
                    StringFormatter.showToast(activity, "This team could not be opened. Refresh Work and try again.",
                            activity, 1);
                }
                return;
            }
            case 25: {
                MainActivity activity = (MainActivity) this.subject;
                // Shows the failure message in a long toast, where 1 is Toast.LENGTH_LONG.
                Throwable error = (Exception) this.payload;
                Toast.makeText(activity, "Download failed: " + error.getMessage(), 1).show();
                return;
            }
            case 26: {
                MainActivity activity = (MainActivity) this.subject;
                byte[] imageBytes = (byte[]) this.payload;
                // An empty image hands off to MainActivityTask2 on the UI thread, and nothing is
                // cached or uploaded.
                if (imageBytes.length == 0) {
                    activity.runOnUiThread(new MainActivityTask2(activity, 4));
                } else {
                    // The cache file and the upload get names from separate currentTimeMillis
                    // calls, so the two names may differ.
                    File file = activity.saveToCache(imageBytes, "dw-avatars",
                            "avatar-" + System.currentTimeMillis() + ".jpg");
                    LabeledValue upload = activity.backend.uploadFile(
                            "dw-avatar-" + System.currentTimeMillis() + ".jpg", "image/jpeg", imageBytes,
                            activity.activeSession);
                    // A failed upload is reported through kind 28, which shows upload.value.
                    if (!upload.enabled) {
                        activity.runOnUiThread(new DispatchRunnable2(activity, upload, 28));
                    } else {
                        BackendClient backend = activity.backend;
                        Session session = activity.activeSession;
                        String host = session.backendProvider;
                        String authToken = session.sessionToken;
                        String key = upload.key;
                        String label = upload.label;
                        String memberId = session.objectId;
                        // The uploaded file's key and label are sent as the member's avatar using
                        // the active session's host, token, member and organization. The result,
                        // the upload and the cached file then go to the UI thread.
                        androidx.fragment.app.a_2 update = backend.updateAvatar(host, authToken, key, label,
                                memberId, session.organizationId, session);
                        activity.runOnUiThread(new ContactListUpdater(activity, update, upload, file, 16));
                    }
                }
                return;
            }
            case 27: {
                MainActivity activity = (MainActivity) this.subject;
                CallEvent call = (CallEvent) this.payload;
                // Declines an incoming call: it sends a hangup signal with reason declined and
                // then ends the call, through the relay endpoints when transport is relay.
                try {
                    JSONObject reason = new JSONObject();
                    reason.put("reason", "declined");
                    String transport = call.transport;
                    String callId = call.objectId;
                    if ("relay".equals(transport)) {
                        activity.backend.sendRelaySignal(activity.activeSession, callId, "hangup", reason);
                        activity.backend.endRelayCall(activity.activeSession, callId);
                    } else {
                        activity.backend.sendSignal(activity.activeSession, callId, "hangup", reason);
                        activity.backend.endCall(activity.activeSession, callId);
                    }
                } catch (Exception e) {
                }
                return;
            }
            case 28: {
                MainActivity activity = (MainActivity) this.subject;
                LabeledValue upload = (LabeledValue) this.payload;
                // The failure text comes from the upload result's value.
                Toast.makeText(activity, "Avatar upload failed: " + upload.value, 1).show();
                return;
            }
            default: {
                // Reached by any kind outside 0 to 28. When the check holds, it loads the saved
                // form, applies the workflow preset and opens the form builder.
                MainActivity activity = (MainActivity) this.subject;
                java.util.function.BooleanSupplier check = (java.util.function.BooleanSupplier) this.payload;
                if (check.getAsBoolean()) {
                    FormState form = activity.loadForm("form");
                    MainActivity.applyPreset(form, "workflow");
                    activity.showFormBuilder(form);
                }
                return;
            }
        }
    }
}
