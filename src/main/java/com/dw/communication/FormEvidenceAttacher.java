package com.dw.communication;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import app.bridge.MultiHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public final class FormEvidenceAttacher implements EmptyMarker {

    public static final AtomicInteger requestCodes =
        new AtomicInteger(14000);
    public final MainActivity activity;
    /** The guard that tells whether the form is still open. */
    public final FormGuard uploader;
    public final String formId;
    public final String sessionId;
    public final MultiHandler requestTracker;
    public final TranslationProgressUpdater permissions;
    /** The evidence files attached to each prompt. */
    public final LinkedHashMap<Object, Object> filesByTarget =
        new LinkedHashMap<>();
    public final ArrayList<QuestionView> targets =
        new ArrayList<>();
    public final File evidenceDir;
    /** The question that is waiting for a picker or camera result. */
    public QuestionView pendingPickTarget;
    /** The picker or camera request currently in progress. */
    public int pickRequestId;
    /** The question that is waiting for the camera permission. */
    public QuestionView pendingCameraTarget;
    /** The camera permission request currently in progress. */
    public int cameraRequestId;
    /** The photo file being captured for the camera request. */
    public File pendingPhoto;
    public Uri photoUri;
    public volatile boolean uploading;

    /** Builds the form attachments coordinator. */
    public FormEvidenceAttacher(MainActivity activity, String formId, String sessionId,
                                DialogVisibilityCheck dialogVisibilityCheck) {
        MultiHandler tracker = new MultiHandler(6);
        TranslationProgressUpdater permissions = new TranslationProgressUpdater(activity);
        this.activity = activity;
        this.formId = formId;
        this.sessionId = sessionId;
        this.requestTracker = tracker;
        this.permissions = permissions;
        this.uploader = new FormGuard(dialogVisibilityCheck);
        evidenceDir = new File(activity.getFilesDir(), "dw-media/form-evidence-" + UUID.randomUUID());
    }

    /** Opens the camera or the file picker for an attachment question. */
    public final void attach(QuestionView target, boolean camera) {
        if (!uploader.isOpen() || uploading || pendingPickTarget != null || pendingCameraTarget != null) {
            return;
        }
        if (filesByTarget.containsKey(target)) {
            target.setStatus("Retry or remove the selected files first.", false, true);
            return;
        }
        try {
            AppPrefs.requireInput("Attach up to 3 files for this question.", target.attachments.length() < AppPrefs.readAttachmentLimit(target.question));
            boolean ready = true;
            if (camera) {
                ready = permissions.activity.checkSelfPermission("android.permission.CAMERA") == 0;
            }
            if (camera && !ready) {
                int cameraRequestId = requestCodes.getAndIncrement();
                AppPrefs.requireInput("Reopen the app before choosing more files.", cameraRequestId < 65000);
                this.cameraRequestId = cameraRequestId;
                pendingCameraTarget = target;
                target.setStatus("", true, false);
                TranslationProgressUpdater translationProgressUpdater = permissions;
                int cameraRequestId2 = this.cameraRequestId;
                translationProgressUpdater.activity.requestPermissions(new String[]{"android.permission.CAMERA"}, cameraRequestId2);
                return;
            }
            Intent activity = null;
            if (camera) {
                AppPrefs.requireInput("Camera storage is unavailable.", evidenceDir.isDirectory() || evidenceDir.mkdirs());
                pendingPhoto = new File(evidenceDir, "photo-" + UUID.randomUUID() + ".jpg");
                photoUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".files", pendingPhoto);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", photoUri);
                intent.setClipData(ClipData.newRawUri("Photo", photoUri));
                intent.addFlags(3);
                activity = intent;
            } else {
                boolean image = "photo".equals(target.question.optString("type"));
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT")
                    .addCategory("android.intent.category.OPENABLE")
                    .setType("*/*");
                intent.putExtra("android.intent.extra.MIME_TYPES", AppPrefs.allowedMimeTypes(image));
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.addFlags(1);
                activity = intent;
            }
            int pickRequestId = requestCodes.getAndIncrement();
            AppPrefs.requireInput("Reopen the app before choosing more files.", pickRequestId < 65000);
            this.pickRequestId = pickRequestId;
            pendingPickTarget = target;
            target.setStatus("", true, false);
            TranslationProgressUpdater translationProgressUpdater = permissions;
            int pickRequestId2 = this.pickRequestId;
            translationProgressUpdater.activity.startActivityForResult(activity, pickRequestId2);
        } catch (SecurityException error) {
            failAttach(target, "Permission was not granted. Try choosing the file or photo again.");
        } catch (ActivityNotFoundException error) {
            String message;
            if (camera) {
                message = "No camera app is available. Choose a photo instead.";
            } else {
                message = "No document picker is available on this device.";
            }
            failAttach(target, message);
        } catch (Exception error) {
            failAttach(target, error.getMessage());
        }
    }

    /** Forgets every attached file. */
    public final void clearAll() {
        uploader.closed = true;
        pendingPickTarget = null;
        pickRequestId = 0;
        pendingCameraTarget = null;
        cameraRequestId = 0;
        revokeCurrentPhoto();
        Iterator<Object> groups = filesByTarget.values().iterator();
        while (groups.hasNext()) {
            List<DigestedPayload> rows =
                (List<DigestedPayload>) groups.next();
            for (DigestedPayload file : rows) {
                file.clearKey();
            }
        }
        filesByTarget.clear();
        for (QuestionView view : targets) {
            view.signaturePad.clear();
            view.attachments = new JSONArray();
            if (view.nameField != null) view.nameField.setText("");
            if (view.consentBox != null) view.consentBox.setChecked(false);
            view.setVisibility(View.GONE);
        }
        targets.clear();
        File[] leftovers = evidenceDir.listFiles();
        if (leftovers != null) {
            for (File file : leftovers) {
                try {
                    activity.revokeUriPermission(
                        FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".files", file),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (RuntimeException ignored) {}
                file.delete();
            }
        }
        evidenceDir.delete();
    }

    public final void revokeCurrentPhoto() {
        if (photoUri != null) {
            activity.revokeUriPermission(photoUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        if (pendingPhoto != null) pendingPhoto.delete();
        pendingPhoto = null;
        photoUri = null;
    }

    /** Uploads the pending evidence files. */
    public final void upload(QuestionView target) {
        List<Object> iterator =
            (List<Object>) filesByTarget.get(target);
        if (!uploader.isOpen() || uploading || iterator == null || iterator.isEmpty()) {
            return;
        }
        uploading = true;
        target.setStatus("Uploading...", true, false);
        DigestedPayload data = (DigestedPayload) iterator.get(0);
        new Thread(new TaskRunnable2(this, target, data, iterator, 4), "dw-form-evidence-upload").start();
    }

    /** Reports one attachment failure to the guarded question. */
    public final void failAttach(QuestionView target, String message) {
        pendingPickTarget = null;
        pickRequestId = 0;
        pendingCameraTarget = null;
        cameraRequestId = 0;
        revokeCurrentPhoto();
        if (uploader.isOpen()) {
            target.setStatus(message, false, false);
        } else {
            clearAll();
        }
    }
}
