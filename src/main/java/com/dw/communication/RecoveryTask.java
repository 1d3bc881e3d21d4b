/*
 * Runs one document-recovery step off the UI thread, chosen by mode, against the activity's
 * recovery client and current document id, then posts a runnable to the UI thread with the result.
 * Modes 0, 2, 3 and the default each work through withLocalDocument with a handler or copy task
 * and, apart from mode 0, reread local metadata for display. Mode 4 probes the server's recovery
 * capabilities, registers this device, then either lists local recovery folders when no document
 * is selected or updates and reloads the selected one. Checked failures reach the caller of
 * runTask unless mode 4 turns them into an unavailable result.
 */
package com.dw.communication;

import app.remote.BackendClient;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecoveryTask implements ThrowingTask {
    public final int mode;
    public final DocumentRecoveryActivity activity;

    /**
     * Called from worker code; hands the progress values to the UI thread, where
     * ProgressTextUpdater applies them.
     */
    public void postProgress(long done, long total, String title, String detail) {
        int openCount = DocumentRecoveryActivity.openCount;
        DocumentRecoveryActivity current = activity;
        current.runOnUiThread(new ProgressTextUpdater(current, title, detail, done, total));
    }

    @Override
    public void runTask() throws CodedException, IOException, JSONException {
        switch (mode) {
            case 0: {
                DocumentRecoveryActivity current = activity;
                DocumentRecoveryClient doc = current.client;
                String recoveryId = current.documentId;
                // This throws NullPointerException when client is null, before any document
                // access.
                doc.getClass();
                // The result is cast to List<String>; generics are erased, so a wrong element type
                // would fail only where entries are read.
                List<String> entries = (List<String>) doc.withLocalDocument(recoveryId, true,
                        new DocumentResponseHandler(doc, recoveryId, 0));
                activity.runOnUiThread(new DispatchRunnable2(activity, entries, 15));
                return;
            }
            case 2: {
                DocumentRecoveryActivity current = activity;
                DocumentRecoveryClient doc = current.client;
                String recoveryId = current.documentId;
                doc.getClass();
                // A fresh random UUID names the copy, and requireValidId checks it before any
                // document access.
                String copyId = UUID.randomUUID().toString();
                RecoveryUtils.requireValidId(copyId);
                CopyRequestStatus copyResult = (CopyRequestStatus) doc.withLocalDocument(recoveryId, true,
                        new DocumentCopyTask(doc, copyId, recoveryId, 3));
                // Metadata is read again after the copy so the UI shows the state the copy left
                // behind.
                JSONObject metadata = activity.client.readLocalMetadata(activity.documentId);
                activity.runOnUiThread(new DocumentRecoveryRunnable(activity, metadata, 2));
                return;
            }
            case 3: {
                DocumentRecoveryActivity current = activity;
                DocumentRecoveryClient doc = current.client;
                String recoveryId = current.documentId;
                doc.getClass();
                JSONObject entries = (JSONObject) doc.withLocalDocument(recoveryId, true,
                        new DocumentResponseHandler(doc, recoveryId, 2));
                // optString returns an empty string when state is missing, so recoveryState
                // becomes empty rather than null.
                String status = entries.optString("state");
                current.recoveryState = status;
                JSONObject metadata = activity.client.readLocalMetadata(activity.documentId);
                activity.runOnUiThread(new DocumentRecoveryRunnable(activity, metadata, 7));
                return;
            }
            case 4: {
                DocumentRecoveryActivity current = activity;
                DocumentRecoveryClient doc = current.client;
                JSONObject entries;
                doc.ensureSessionActive();
                // Cleared up front so a failed probe or registration leaves the client not ready;
                // it becomes true only after the server confirms the device.
                doc.recoveryReady = false;
                try {
                    JSONObject payload = doc.postDocumentAction("capabilities", new JSONObject());
                    // optBoolean also accepts the string "true", so the instanceof test below
                    // requires a real JSON boolean; retentionEnabled must be present and exactly
                    // false, because a missing key gives null. For example a payload with
                    // available set to the string "true" passes optBoolean but fails the
                    // instanceof test and yields an unavailable result with no reason.
                    boolean available = payload.optBoolean("available", false);
                    // Recovery is only enabled when the server advertises exactly the expected contract.
                    if (available && payload.opt("available") instanceof Boolean && RecoveryUtils.toLong(payload.opt("version")) == 1L && "managed-supabase".equals(payload.optString("chatAuthority")) && RecoveryUtils.toLong(payload.opt("maxFileBytes")) == 100000000L && RecoveryUtils.toLong(payload.opt("chunkBytes")) == 0x40000L
                        && Boolean.FALSE.equals(payload.opt("retentionEnabled"))) {
                        // Credentials are loaded only after the server contract matches, and the
                        // session is checked again before registering.
                        doc.deviceCredentials = doc.store.loadDeviceIdentity();
                        doc.ensureSessionActive();
                        JSONObject response = doc.postDocumentAction("registerDevice", new JSONObject()
                                .put("deviceId", doc.deviceCredentials.getString("deviceId"))
                                .put("deviceSecret", doc.deviceCredentials.getString("deviceSecret")));
                        // Registration counts only when registered is the boolean true and the
                        // server echoes the same deviceId.
                        if (!Boolean.TRUE.equals(response.opt("registered"))
                                || !doc.deviceCredentials.getString("deviceId").equals(response.optString("deviceId"))) {
                            throw DocumentRecoveryClient.exception("device_unavailable", "Device registration was not confirmed.");
                        }
                        doc.recoveryReady = true;
                        JSONObject data = new JSONObject().put("available", true).put("retentionEnabled", false);
                        doc.store.getClass();
                        JSONObject durable = data.put("durable", true);
                        entries = durable;
                    } else {
                        entries = new JSONObject().put("available", false).put("retentionEnabled", false);
                    }
                } catch (CodedException error) {
                    // A session change is rethrown so the whole task stops; any other coded error
                    // becomes an unavailable result with its code as the reason.
                    doc.ensureSessionActive();
                    if ("session_changed".equals(error.code)) {
                        throw error;
                    }
                    JSONObject data = new JSONObject().put("available", false).put("retentionEnabled", false).put("reason", error.code);
                    entries = data;
                } catch (IOException | JSONException ignored) {
                    // I/O and JSON failures become an unavailable result whose reason is
                    // unavailable.
                    doc.ensureSessionActive();
                    JSONObject data = new JSONObject().put("available", false).put("retentionEnabled", false).put("reason", "unavailable");
                    entries = data;
                }
                // An unavailable result hands control to the UI and skips all document work.
                if (!entries.optBoolean("available")) {
                    activity.runOnUiThread(new DocumentRecoveryTask(activity, 2));
                    return;
                }
                String recoveryId = current.documentId;
                // With no document selected, this step lists candidate folders instead of touching
                // a document.
                if (recoveryId == null) {
                    List<String> found;
                    BackendClient accountStore = current.client.store;
                    accountStore.getClass();
                    List<String> uuids = new ArrayList<>();
                    // listFiles returns null when the path is not a directory or cannot be read;
                    // that case yields an empty list.
                    File[] list = ((File) accountStore.secondary).listFiles();
                    if (list != null) {
                        int length = list.length;
                        int idx = 0;
                        while (idx < length) {
                            File dir = list[idx];
                            // A folder qualifies only if its name is a UUID and it holds a
                            // metadata.json file; a folder with a UUID name but no metadata file
                            // is skipped.
                            if (dir.isDirectory() && RecoveryUtils.isUuid(dir.getName()) && new File(dir, "metadata.json").isFile()) {
                                uuids.add(dir.getName());
                            }
                            idx++;
                        }
                        found = uuids;
                    } else {
                        found = uuids;
                    }
                    activity.runOnUiThread(new DispatchRunnable2(activity, found, 14));
                    return;
                }
                // The activity's document name is saved before the state is fetched and the
                // metadata read again.
                doc.updateFileMetadata(recoveryId, activity.documentName, null);
                DocumentRecoveryClient refreshedStore = activity.client;
                String currentId = current.documentId;
                refreshedStore.getClass();
                JSONObject response = (JSONObject) refreshedStore.withLocalDocument(currentId, true,
                        new DocumentResponseHandler(refreshedStore, currentId, 2));
                String status = response.optString("state");
                current.recoveryState = status;
                JSONObject metadata = activity.client.readLocalMetadata(activity.documentId);
                activity.runOnUiThread(new DocumentRecoveryRunnable(activity, metadata, 0));
                return;
            }
            default: {
                DocumentRecoveryActivity current = activity;
                DocumentRecoveryClient doc = current.client;
                String recoveryId = current.documentId;
                doc.getClass();
                // Passes false where the other modes pass true, together with handler mode 1.
                JSONObject response = (JSONObject) doc.withLocalDocument(recoveryId, false,
                        new DocumentResponseHandler(doc, recoveryId, 1));
                JSONObject metadata = activity.client.readLocalMetadata(activity.documentId);
                activity.runOnUiThread(new DocumentRecoveryRunnable(activity, metadata, 9));
                return;
            }
        }
    }

    public RecoveryTask(DocumentRecoveryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
