/*
 * Bundles many unrelated callbacks into one class: each interface method casts the stored context
 * and argument fields to the pair of types it expects, so an instance only works for the one
 * method it was built for. Its methods write a document to a content URI, send a space save
 * request, pick the company a manager may act for, report backup progress, obtain an audio file
 * for transcription, resolve a visibility key, share an invitation through a chosen channel, and
 * collect ready translation languages. Failures surface as exceptions, toasts, dialogs or
 * messages, depending on the method.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

import app.languages.LanguageModel;
import util.StringFormatter;
import app.webview.ActionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityCallbacks
        implements JsonResultCallback, AttendanceCallback, BackupWriter, ThrowingTask, JsonLoader, PairListener, ProgressListener3, StringPairCallback, ActionCallback {
    /**
     * Untyped on purpose of reuse: a wrong pair is only detected as a ClassCastException when the
     * method that casts it runs.
     */
    public final Object context;
    public final Object argument;

    @Override
    public void runTask() throws CodedException, IOException, JSONException {
        DocumentRecoveryActivity activity = (DocumentRecoveryActivity) this.context;
        Uri destination = (Uri) this.argument;
        // Mode "wt" opens for writing and truncates, so shorter new content leaves no tail of the
        // old file; the stream is closed as soon as withLocalDocument returns.
        try (OutputStream output = activity.getContentResolver().openOutputStream(destination, "wt")) {
            // openOutputStream can return null for a provider that yields no stream, which is
            // turned into an IOException here.
            if (output == null) {
                throw new IOException("unwritable");
            }
            DocumentRecoveryClient store = activity.client;
            String documentId = activity.documentId;
            store.withLocalDocument(documentId, false, new BoundTaskCallback(store, documentId, output));
        }
        // Runs only after the stream is closed without an exception; any failure above skips this
        // UI update.
        activity.runOnUiThread(new DocumentRecoveryTask(activity, 1));
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        SpaceView controller = (SpaceView) this.context;
        JSONObject body = (JSONObject) this.argument;
        // Returns the response of a "saveSpace" request carrying the given body unchanged.
        return controller.context.sendRequest("saveSpace", body);
    }

    public ActivityCallbacks(Object context, Object argument) {
        this.context = context;
        this.argument = argument;
    }

    @Override
    public void onResult(JSONObject request) {
        AttendanceActivity activity = (AttendanceActivity) this.context;
        JsonResultCallback callback = (JsonResultCallback) this.argument;
        JSONArray companiesJson = request.optJSONArray("companies");
        java.util.List<JSONObject> companies = new java.util.ArrayList<>();
        // A missing "companies" array gives null, which the loop condition turns into an empty
        // list.
        for (int i = 0; companiesJson != null && i < companiesJson.length(); i++) {
            if (companiesJson.optJSONObject(i).optBoolean("manager")) {
                companies.add(companiesJson.optJSONObject(i));
            }
        }
        // Zero manager companies shows a toast, exactly one is passed straight to the callback,
        // and two or more open a picker, e.g. three entries with two managers give a two-name
        // dialog.
        if (companies.isEmpty()) {
            activity.showToast("Only company HR or administrators can manage company sites.");
        } else if (companies.size() == 1) {
            callback.onResult(companies.get(0));
        } else {
            String[] names = new String[companies.size()];
            for (int i = 0; i < names.length; i++) names[i] = companies.get(i).optString("name");
            // ApplyCallback receives the same list whose order matches the names array shown in
            // the dialog.
            new AlertDialog.Builder(activity).setTitle("Choose a company").setItems(names, new ApplyCallback(callback, companies, 2)).show();
        }
    }

    @Override
    public void onProgress(long received, long total) {
        BackupTask task = (BackupTask) this.context;
        ModelPack entry = (ModelPack) this.argument;
        // Throwing from the progress callback aborts the transfer once a cancel has been
        // requested.
        if (task.cancelRequested.get()) throw new IllegalStateException("Paused - progress saved");
        // Progress is scaled to at most 97; e.g. 50 of 200 bytes gives 50*97/200 = 24, an unknown
        // or zero total gives 0, and receiving more than the total stays capped at 97.
        task.progressPercent = total <= 0L ? 0 : (int) Math.min(97L, received * 97L / total);
        task.statusMessages.put(entry.id, "Receiving secure backup");
        task.postStatus(task.buildStatus(entry));
    }

    /**
     * Returns the audio file to transcribe: an existing local file with the flag false, or a
     * freshly downloaded temporary file with the flag true. Every Throwable, checked or not,
     * leaves through rethrow unchanged.
     */
    public ResultHandler transcribeAudio(ConnectionState task) {
        try {
            MainActivity activity = (MainActivity) this.context;
            ChatMessage message = (ChatMessage) this.argument;
            task.throwIfCancelled();
            if (!AppPrefs.isVoiceNote(message, activity.session.isOnDeviceTranslationEnabled())) throw new IllegalArgumentException("Protected voice notes cannot be transcribed.");
            if (message.fileSize > 20_000_000L) throw new IllegalArgumentException("Choose an audio file up to 20 MB.");
            // A non-blank local path is accepted only inside the app's files, cache or external
            // files directory; outside them it fails, and inside but not a regular file falls
            // through to the download.
            if (message.reference != null && !message.reference.trim().isEmpty()) {
                File local = new File(message.reference);
                if (FileVerifier.isInside(activity.getFilesDir(), local)
                        || FileVerifier.isInside(activity.getCacheDir(), local)
                        || FileVerifier.isInside(activity.getExternalFilesDir(null), local)) {
                    if (local.isFile()) {
                        AppPrefs.validateAudioSize(local.length());
                        task.throwIfCancelled();
                        return new ResultHandler(5, local, false);
                    }
                } else {
                    throw new IllegalArgumentException("This local audio file is unavailable to transcription.");
                }
            }
            // Downloading needs a visible message whose statusDetail is an https URL.
            if (message.hidden || message.statusDetail == null || !message.statusDetail.startsWith("https://")) {
                throw new IllegalArgumentException("The original audio is not available on this phone or through a secure download.");
            }
            File directory = new File(activity.getCacheDir(), "voice-note-transcription");
            if (!directory.isDirectory() && !directory.mkdirs()) throw new IllegalStateException("Audio storage unavailable.");
            File temporary = File.createTempFile("voice-", ".audio", directory);
            boolean success = false;
            HttpURLConnection connection = null;
            try {
                task.throwIfCancelled();
                connection = activity.openConnection2(12000, 20000, message.statusDetail, message.channel, false);
                // The connection is published on the task; if cancellation was already flagged, it
                // is disconnected here and the next check throws.
                task.connection = connection;
                if (task.cancelled) connection.disconnect();
                task.throwIfCancelled();
                if (!"https".equals(connection.getURL().getProtocol())) throw new IllegalArgumentException("A secure audio download is required.");
                // A header of -1 (unknown length) passes this check; the byte count in the loop
                // still enforces the limit.
                if (connection.getContentLengthLong() > 20_000_000L) throw new IllegalArgumentException("Choose an audio file up to 20 MB.");
                // The two-minute deadline is checked only between reads, so one blocking read can
                // run past it.
                long deadline = SystemClock.elapsedRealtime() + 120_000L;
                try (InputStream input = connection.getInputStream();
                        FileOutputStream output = new FileOutputStream(temporary)) {
                    byte[] buffer = new byte[32_768];
                    long total = 0;
                    int read;
                    while (true) {
                        task.throwIfCancelled();
                        if (SystemClock.elapsedRealtime() > deadline) throw new IllegalStateException("Audio download timed out.");
                        read = input.read(buffer);
                        if (read < 0) break;
                        if (read != 0) {
                            total += read;
                            // Counts bytes actually received, so a missing or false length header
                            // cannot bypass the limit; 20,000,001 bytes fails.
                            if (total > 20_000_000L) throw new IOException("Download exceeds the permitted size.");
                            output.write(buffer, 0, read);
                            // Progress is reported with -1 instead of a percentage on each
                            // non-empty read.
                            task.reportProgress(-1, "Downloading original audio");
                        }
                    }
                    task.throwIfCancelled();
                    if (SystemClock.elapsedRealtime() > deadline) throw new IllegalStateException("Audio download timed out.");
                    AppPrefs.validateAudioSize(total);
                }
                task.throwIfCancelled();
                // Set only after every check passes; the finally block then keeps the file, while
                // any earlier throw deletes it. The connection is disconnected on both paths.
                success = true;
                return new ResultHandler(5, temporary, true);
            } finally {
                if (connection != null) connection.disconnect();
                if (!success) temporary.delete();
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    @Override
    public boolean accepts(String value) {
        String visibility = (String) this.context;
        // The fallback is the context value if it is already a key, else its normalized form, and
        // "everyone" when normalizing gives null.
        String fallback = AppPrefs.isVisibilityKey(visibility) ? visibility : AppPrefs.normalizeVisibility(visibility);
        ((MainActivityCallbacks) this.argument).accepts(AppPrefs.isVisibilityKey(value) ? value : (fallback == null ? "everyone" : fallback));
        return true;
    }

    @Override
    public void onResult(String value, String token) {
        MainActivity activity = (MainActivity) this.context;
        String channel = (String) this.argument;
        Intent request;
        // After a failed SMS, WhatsApp or WeChat launch the message is shown and control falls
        // through to the generic chooser below; only unknown channels go there without a message.
        if ("sms".equals(channel)) {
            request = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            request.putExtra("sms_body", value);
            try {
                activity.startActivity(request);
                return;
            } catch (ActivityNotFoundException | SecurityException ignored) {
            }
            StringFormatter.showMessage(activity, "No SMS app is available. Choose another app.", activity, 0);
        } else if ("whatsapp".equals(channel)) {
            // Tries the consumer package first and the business package second, stopping at the
            // first that starts.
            for (String packageName : new String[]{"com.whatsapp", "com.whatsapp.w4b"}) {
                request = activity.buildShareIntent(value);
                request.setPackage(packageName);
                try {
                    activity.startActivity(request);
                    return;
                } catch (ActivityNotFoundException | SecurityException ignored) {
                }
            }
            StringFormatter.showMessage(activity, "WhatsApp is not installed. Choose another app.", activity, 0);
        } else if ("wechat".equals(channel)) {
            String packageName = new String[]{"com.tencent.mm"}[0];
            request = activity.buildShareIntent(value);
            request.setPackage(packageName);
            try {
                activity.startActivity(request);
                return;
            } catch (ActivityNotFoundException | SecurityException ignored) {
            }
            StringFormatter.showMessage(activity, "WeChat is not installed. Choose another app.", activity, 0);
        }
        // Reached for any other channel or after a specific app could not be started.
        request = activity.buildShareIntent(value);
        try {
            activity.startActivity(Intent.createChooser(request, activity.localize("Invite someone")));
            return;
        } catch (ActivityNotFoundException | SecurityException failure) {
        }
        // When no chooser can start, the invitation is copied to the clipboard; a message is shown
        // only if the clipboard service is unavailable too.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.localize("Invitation"), value));
            Toast.makeText(activity, activity.localize("Invitation copied."), Toast.LENGTH_SHORT).show();
            return;
        }
        StringFormatter.showMessage(activity, "No sharing app is available.", activity, 1);
    }

    @Override
    public void deliverPair(String first, String second) {
        BoundTaskCallback request = (BoundTaskCallback) this.context;
        TranslationManager manager = (TranslationManager) this.argument;
        try {
            // The manager is closed even if delivering the pair throws.
            request.deliverPair(first, second);
        } finally {
            manager.close();
        }
    }

    @Override
    public void onSuccess(Object value) {
        TranslationManager manager = (TranslationManager) this.context;
        TranslationCallback callback = (TranslationCallback) this.argument;
        // A null set yields an empty target set rather than an error.
        Set<LanguageModel> source = (Set<LanguageModel>) value;
        HashSet<String> targets = new HashSet<>();
        if (source != null) {
            for (LanguageModel value2 : source) {
                if (value2 != null && value2.language != null) {
                    // Entries are trimmed and lowercased with Locale.US, so " EN " and "en"
                    // collapse into one target; blank or null languages are skipped.
                    String language = value2.language.trim().toLowerCase(Locale.US);
                    if (!language.isEmpty()) {
                        targets.add(language);
                        manager.setLanguageReady(language, true);
                    }
                }
            }
        }
        // Every collected language has already been marked ready in the manager before the
        // callback receives the set.
        callback.collectTargetLanguages(targets);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original exception is thrown as is; the return type only lets callers write throw
        // rethrow(error).
        throw (T) thrown;
    }
}
