/*
 * Gathers many unrelated callback roles into one class: the constructor picks the object stored in
 * target, and each method casts target to the type its role needs. No method reads kind, so
 * calling a method on an instance built around a different target fails with a ClassCastException.
 * The network roles check private form evidence on upload and download, comparing sizes and
 * SHA-256 digests and keeping to a lifecycle guard, and send model transfer RPCs through
 * BackendApi. Other roles handle messages from a WebView page, post progress tasks to an executor,
 * relay menu callbacks, hold a compare-and-set state, and append declaration text to a
 * StringBuilder.
 */
package app.bridge;

import a9.s;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.emoji2.text.o;

import com.dw.communication.BackendApi;
import com.dw.communication.Action;
import com.dw.communication.AppPrefs;
import com.dw.communication.BackgroundTask4;
import com.dw.communication.ChatUtils;
import com.dw.communication.ClosableProgressListener;
import com.dw.communication.CompanyChoice;
import com.dw.communication.CompanyPeopleActivity;
import com.dw.communication.CompanyPeopleBridge;
import com.dw.communication.DataAccessor;
import com.dw.communication.DigestedPayload;
import com.dw.communication.CaptionRunnable;
import com.dw.communication.DownloadProgressTask;
import com.dw.communication.DownloadStarter;
import com.dw.communication.FormGuard;
import com.dw.communication.StreamUtils;
import com.dw.communication.JsonPayload;
import com.dw.communication.LanguageDetector;
import com.dw.communication.ConnectionState;
import com.dw.communication.PeerModelInfo;
import com.dw.communication.TextPayload;
import com.dw.communication.Session;
import com.dw.communication.SignalMessage;
import com.dw.communication.StatusIOException;
import com.dw.communication.CommunicatorUtils;
import com.dw.communication.TaskRunnable2;
import com.dw.communication.TranscribeDialog;
import com.dw.communication.TransferRequest2;
import com.dw.communication.UiStyles;
import com.dw.communication.VoiceModelManager;

import com.google.android.gms.internal.mlkit_genai_proofreading.b5_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.d1_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.fl;
import com.google.android.gms.internal.mlkit_genai_proofreading.i1_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.zk;

import d0.b1_2;
import d0.c1_2;
import d0.s0_2;
import d0.u0_2;

import app.webview.q_2;

import f.a1_2;
import f.x_2;

import fa.u_2;

import app.remote.r_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import m7.v_2;

import m8.p_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import v7.k0_2;
import v7.p0_2;
import v7.t_2;

import y7.b0_2;
import y7.f0_2;
import y7.h0_2;
import y7.i0_2;
import y7.j0_2;
import y7.q0_2;
import y7.w_2;
import y7.y_2;
import y7.z;

/**
 * Every interface method below ignores kind and relies only on the runtime type of target, so one
 * instance can serve several interfaces only when those interfaces expect the same target type.
 */
public class MultiHandler
        implements v7.m_2,
        w0.d_2,
        Action,
        a1_2,
        e3.f_2,
        i1_2,
        e.m_2,
        x_2,
        g3.c {

    /**
     * Role selector set by the constructors. 8 wraps an BackendApi, 16 wraps an a0.h_2
     * token, 17 wraps another handler, 23 wraps h0.d_2, and 29 wraps an AtomicBoolean.
     */
    public final int kind;

    /**
     * Set exactly once by a constructor and never replaced; methods cast it again on each call
     * instead of caching a typed copy.
     */
    public final Object target;

    /**
     * Stores target and kind without checking that they fit together, so the caller must pass an
     * object whose type matches the methods that will later be invoked.
     */
    public MultiHandler(Object target, int kind) {

        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object a_4() {

        // Reads field a of the target, which must be an instance of the imported type o; any other
        // target throws a ClassCastException here.
        return ((o) target).a;
    }

    /**
     * Builds the kind-17 pairing that method l relies on: l casts target to MultiHandler and then
     * casts that inner handler's own target.
     */
    public MultiHandler(MultiHandler outer, MultiHandler inner) {
        kind = 17;

        this.target = inner;
        // The outer handler is not stored; calling getClass only makes a null outer throw a
        // NullPointerException during construction.
        outer.getClass();
    }

    /**
     * Creates a fresh target for the given kind instead of taking one from the caller; kinds with
     * no case of their own fall to the default branch.
     */
    public MultiHandler(int kind) {

        this.kind = kind;

        switch (kind) {
            case 12:
                // A counter that starts at zero; the AtomicInteger allows threads to update it
                // without a lock.
                this.target = new AtomicInteger(0);

                break;
            case 13:
                // Seeds the holder with c1_2.b, which updateState treats as a start value that any
                // new state may replace.
                this.target = new u_2(c1_2.b);

                break;
            case 16:
                // The token that work started through this handler checks; resetSession calls it off.
                this.target = new a0.h_2(this, 18);

                break;
            case 18:
                this.target = new q_2();

                break;
            case 26:
                // Wrapping the map in Collections.synchronizedMap makes each single call on it run
                // under the map's own lock, so threads can share the instance.
                this.target = Collections.synchronizedMap(new i.e_2(0));

                break;
            default:
                // The evidence methods cast target to d2.g_2 and pass it to
                // ChatUtils.postFormsAction, so they need an instance built here with a kind that
                // has no case of its own.
                this.target = new d2.g_2(7);

                break;
        }
    }

    /**
     * Does no work on the calling thread; it posts a BackgroundTask4 with tag 4 to the detector's
     * resultListener executor, together with the choice's index, label and listener.
     */
    @Override
    public void a_3() {

        CompanyChoice companyChoice = (CompanyChoice) this.target;
        ((LanguageDetector) companyChoice.detector)
                .resultListener.execute(
                        new BackgroundTask4(
                                companyChoice,
                                companyChoice.index,
                                (String) companyChoice.label,
                                (ClosableProgressListener) companyChoice.listener,
                                4));
    }

    /**
     * Kind 29; the AtomicBoolean begins at the given value and supports atomic reads and
     * compare-and-set.
     */
    public MultiHandler(boolean initialValue) {

        this.kind = 29;

        this.target = new AtomicBoolean(initialValue);
    }

    /**
     * wrapKeyListener and setEmojiEnabled both cast target to h0.d_2, so they work only on
     * instances built here.
     */
    public MultiHandler(f.l_2 editText) {

        this.kind = 23;

        this.target = new h0.d_2(editText);
    }

    /**
     * The RPC methods and hasUsableSession cast target to BackendApi; this constructor is the one
     * that supplies it, built over a BackendClient made from the context with argument 6.
     */
    public MultiHandler(Context context) {

        this.kind = 8;

        this.target = new BackendApi(new app.remote.BackendClient(context, 6));
    }

    /**
     * Checks that a server attachment record matches the attachment id, belongs to the form and,
     * when questionId is not null, to that question, then checks its name, MIME type and size.
     * With questionId null, as downloadAttachment passes, the record's questionId is not compared
     * at all.
     */
    public static void checkEvidence(
            final String formId,
            final String questionId,
            final String attachmentId,
            final JSONObject attachment) {
        final String evidenceKey = "id";
        final String formKey = "formId";
        final String questionKey = "questionId";

        // The UUID test comes first, so a malformed id fails before any field is compared; &&
        // stops at the first false term.
        final boolean acceptable =
                StreamUtils.isUuid(attachmentId)
                        && attachmentId.equals(attachment.optString(evidenceKey))
                        && formId.equals(attachment.optString(formKey))
                        && (questionId == null
                                || questionId.equals(attachment.optString(questionKey)));

        final String invalidAttachmentError =
                "Evidence does not belong to this form question.";

        // The result goes to AppPrefs.requireInput along with the message shown to the user, so
        // callers receive this text when the check fails.
        AppPrefs.requireInput(invalidAttachmentError, acceptable);

        final String name = attachment.optString("name");
        final String mime = attachment.optString("mime");
        // optLong returns 0 when size is missing, so a record without a size is validated as zero
        // bytes.
        final long size = attachment.optLong("size");
        // The attachment is always validated with the photo flag set to false, whatever type the
        // record declares.
        final boolean photo = false;

        AppPrefs.validateAttachment(size, name, mime, photo);
    }

    /**
     * Scans the array in order and stops at the first entry equal to value; for ["file","photo"]
     * and "photo" it returns true at index 1. A null array returns false without scanning, and
     * value must not be null once the array has entries.
     */
    public static boolean containsString(final String value, final JSONArray values) {
        for (int index = 0; values != null && index < values.length(); index++) {
            if (value.equals(values.optString(index))) return true;
        }
        return false;
    }

    /**
     * Produces the lowercase hex SHA-256 of data, two characters per digest byte, so 32 bytes give
     * 64 characters.
     */
    public static String sha256Hex(final byte[] data) throws NoSuchAlgorithmException {
        final StringBuilder hex = new StringBuilder();

        for (final byte value : MessageDigest.getInstance("SHA-256").digest(data)) {
            // Masking with 0xff makes the byte unsigned before formatting; a byte of -1 becomes
            // 255 and prints as "ff" instead of a sign-extended value. Locale.ROOT keeps the
            // digits ASCII on every device.
            hex.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        return hex.toString();
    }

    /**
     * Accepts a JSON object as it is, or takes the first element of a non-empty array when that
     * element is an object. [{"a":1},{"b":2}] gives {"a":1}; [], [5] and null all throw.
     */
    public static JSONObject requireJsonObject(final Object value) {
        if (value instanceof JSONObject) return (JSONObject) value;

        if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray) value;

            if (array.length() > 0) {
                final JSONObject first = array.optJSONObject(0);

                if (first != null) return first;
            }
        }

        throw new IllegalStateException("The model signaling response was incomplete.");
    }

    /**
     * Turns an RPC result into its body. A null response and a response whose ok flag is false
     * both throw IllegalStateException; the second carries the server's message. The body may be
     * an object, an array or something else, and each caller decides which shapes it accepts.
     */
    public static Object unwrapResponse(final JsonPayload response) {
        if (response == null || !response.ok) {
            throw new IllegalStateException(
                    response == null
                            ? "The model signaling service is unavailable."
                            : response.message);
        }
        return response.body;
    }

    /**
     * Makes one request against the evidence path and returns at most maximumResponseBytes of
     * body. The token must be three dot-separated groups of letters, digits, "_" or "-", and the
     * path must be the 24-character prefix "/team-api/v1/form-media/" followed by a UUID.
     * substring(24) therefore removes exactly that prefix.
     */
    public byte[] sendEvidenceRequest(
            final String authorizationToken,
            final String method,
            final String path,
            final String mimeType,
            final byte[] body,
            final int maximumResponseBytes,
            final FormGuard lifecycle)
            // One Authorization header and bounded body. Redirects cannot carry
            // the account token elsewhere.
            throws IOException {
        // The lifecycle is checked here and again before writing, before reading and after
        // reading, so a closure that happens between steps is seen at the next step.
        lifecycle.warnIfClosed();

        final String invalidEvidenceRequest = "Invalid private evidence request.";
        AppPrefs.requireInput(
                invalidEvidenceRequest,
                StreamUtils.isPrintableAscii(authorizationToken)
                        && authorizationToken.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+")
                        && path.startsWith("/team-api/v1/form-media/")
                        && StreamUtils.isUuid(path.substring(24)));

        // The evidence files live on the team API's host, which the setting team_api_url names.
        final HttpURLConnection connection =
                (HttpURLConnection)
                        new URL(DialogHelper.concat(com.dw.communication.ChatUtils.teamApiOrigin, path))
                                .openConnection();
        // The finally block disconnects on every outcome, including a status error or a failed
        // write.
        try {
            // With redirects off, a 3xx reply arrives as its own status and falls to the default
            // error message below.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            // Timeouts are in milliseconds: 12 seconds to connect and 30 seconds for each read.
            connection.setConnectTimeout(12_000);
            connection.setReadTimeout(30_000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Bearer " + authorizationToken);
            connection.setRequestProperty("Cache-Control", "no-store");

            // GET calls pass a null body, so no Content-Type is sent and no output stream is
            // opened; only PUT uploads go through this branch.
            if (body != null) {
                connection.setRequestProperty("Content-Type", mimeType);
                // Fixed-length streaming declares body.length as the Content-Length and streams
                // the bytes without buffering the whole request again.
                connection.setFixedLengthStreamingMode(body.length);
                connection.setDoOutput(true);

                lifecycle.warnIfClosed();

                final OutputStream output = connection.getOutputStream();
                // The try-with-resources on the existing variable closes the output stream even
                // when write throws.
                try (output) {
                    output.write(body);
                }
            }

            // getResponseCode sends the request if it has not been sent yet. Only 200 is accepted,
            // so 201 or 204 also reach the default message.
            final int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                final String message;

                switch (status) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        message = "Sign in again to continue.";
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        message = "You no longer have access to this evidence.";
                        break;
                    case HttpURLConnection.HTTP_CONFLICT:
                        message =
                                "Evidence changed or expired. Retry or select the file again.";
                        break;
                    case 429:
                        message = "Evidence storage is full or busy. Retry later.";
                        break;
                    default:
                        message =
                                "Evidence transfer was not confirmed. Your selection is kept for retry.";
                }
                // StatusIOException keeps the numeric status along with the user message, so
                // callers can react to particular codes.
                throw new StatusIOException(status, message);
            }

            lifecycle.warnIfClosed();

            final InputStream input = connection.getInputStream();
            final byte[] response;
            try (input) {
                // Callers set the limit: downloadAttachment allows 5 MiB of file data and
                // uploadEvidence allows 16 KiB for the upload receipt.
                response = StreamUtils.readLimited(input, maximumResponseBytes);
            }

            if (!lifecycle.isOpen()) {
                // When the lifecycle closed during the read, the received bytes are overwritten
                // with zeros before the closed check runs.
                Arrays.fill(response, (byte) 0);
                lifecycle.warnIfClosed();
            }

            return response;
        } finally {
            // Runs after any return or exception from the try block, so the connection is released
            // on every path.
            connection.disconnect();
        }
    }

    /**
     * Works only on a kind-16 instance, whose target is the a0.h_2 token of its work.
     */
    public void resetSession() {

        ((a0.h_2) target).B();
    }

    /**
     * Acts only while the dialog is active; otherwise a late cancel leaves its fields and text
     * untouched.
     */
    public void cancelTranscription() {

        TranscribeDialog dialog = (TranscribeDialog) this.target;

        if (dialog.isActive()) {
            // Clearing lastResult before refreshButtons means the buttons are rebuilt as if no
            // transcription result exists.
            dialog.lastResult = null;
            dialog.statusText.setText(dialog.host.activity.localize("Transcription cancelled."));
            dialog.refreshButtons();
        }
    }

    /**
     * Posts the "capabilities" forms action and returns its "evidence" object only when every
     * required field meets its minimum. For example, maxFileBytes must be at least 5 × 1024 × 1024
     * = 5,242,880, maxSubmissionBytes at least 20,971,520, maxAttachments at least 3, and the
     * version exactly 1.
     */
    public JSONObject fetchEvidenceCapabilities(
            final String authorizationToken, final FormGuard lifecycle)
            throws IOException, JSONException {
        // Despite its name, this empty object is the request body sent with the action, not a
        // reply.
        final JSONObject response = new JSONObject();

        lifecycle.warnIfClosed();
        final JSONObject postResult =
                ChatUtils.postFormsAction(
                        authorizationToken,
                        "capabilities",
                        response,
                        (d2.g_2) target);

        lifecycle.warnIfClosed();
        final JSONObject evidence = postResult.optJSONObject("evidence");

        final int maximumFileBytes = 5 * 1_024 * 1_024;
        final int maximumSubmissionBytes = 20 * 1_024 * 1_024;
        final String invalidEvidenceError =
                "Private form evidence is not available yet. Your draft is kept.";

        // Boolean.TRUE.equals requires a real JSON true for "available". The upload base path must
        // equal the prefix that sendEvidenceRequest enforces, and the type list must contain all
        // three of file, photo and signature.
        final boolean valid =
                "vps".equals(postResult.optString("storageAuthority"))
                        && evidence != null
                        && Boolean.TRUE.equals(evidence.opt("available"))
                        && evidence.optInt("version") == 1
                        && "PUT".equals(evidence.optString("uploadMethod"))
                        && "/team-api/v1/form-media/".equals(evidence.optString("uploadBasePath"))
                        && evidence.optInt("maxFileBytes") >= maximumFileBytes
                        && evidence.optInt("maxAttachments") >= 3
                        && evidence.optInt("maxSubmissionBytes") >= maximumSubmissionBytes
                        && containsString("file", evidence.optJSONArray("types"))
                        && containsString("photo", evidence.optJSONArray("types"))
                        && containsString("signature", evidence.optJSONArray("types"));

        AppPrefs.requireInput(invalidEvidenceError, valid);
        return evidence;
    }

    /**
     * Refreshes the attachment record from the server, confirms it still matches the caller's
     * copy, downloads the bytes, and accepts them only when both length and SHA-256 match the
     * record. getString("id") throws JSONException when the caller's attachment has no id.
     */
    public byte[] downloadAttachment(
            final String authorizationToken,
            final String formId,
            final JSONObject attachment,
            final FormGuard lifecycle)
            throws IOException, NoSuchAlgorithmException, JSONException {
        final String attachmnetId = attachment.getString("id");
        final JSONObject response = new JSONObject().put("formId", formId).put("attachmentId", attachmnetId);

        lifecycle.warnIfClosed();
        final JSONObject postResult =
                ChatUtils.postFormsAction(
                        authorizationToken,
                        "attachment",
                        response,
                        (d2.g_2) target);

        lifecycle.warnIfClosed();
        final JSONObject current = postResult.getJSONObject("attachment");
        // A null question id skips the question comparison, because a download is checked only
        // against its form.
        MultiHandler.checkEvidence(formId, null, attachmnetId, current);

        final String invalidAttachmnetError =
                "Attachment details changed. Reopen the form.";

        // Name, MIME type and size must be unchanged from the caller's copy; if any has changed,
        // the download is refused before any bytes are fetched.
        AppPrefs.requireInput(
                invalidAttachmnetError,
                current.optString("name").equals(attachment.optString("name"))
                        && current.optString("mime").equals(attachment.optString("mime"))
                        && current.optLong("size") == attachment.optLong("size"));

        // The 5 MiB cap equals the smallest maxFileBytes that fetchEvidenceCapabilities accepts.
        final byte[] downloadedFile =
                sendEvidenceRequest(
                        authorizationToken,
                        "GET",
                        "/team-api/v1/form-media/" + attachmnetId,
                        null,
                        null,
                        5 * 1_024 * 1_024,
                        lifecycle);

        // A record with size 1000 and a body of 999 bytes fails on length alone, and the hash is
        // not computed; when the lengths match, the lowercase hex digest must equal "sha256".
        final boolean matches =
                downloadedFile.length == current.optLong("size")
                        && MultiHandler.sha256Hex(downloadedFile).equals(current.optString("sha256"));

        final String mismatchError = "The attachment could not be verified.";
        if (!matches) {
            // The bytes are zeroed before the exception, so the rejected array holds no file
            // content.
            Arrays.fill(downloadedFile, (byte) 0);
            throw new IllegalArgumentException(mismatchError);
        }
        return downloadedFile;
    }

    /**
     * Shows a localized error and clears the last result, only while the dialog is active.
     * needsDownload becomes true when the caller asks for it or when VoiceModelManager reports no
     * model installed for the dialog's activity.
     */
    public void showError(final String message, final boolean requiresDownload) {

        final TranscribeDialog dialog = (TranscribeDialog) this.target;

        if (dialog.isActive()) {
            dialog.lastResult = null;
            dialog.needsDownload = requiresDownload || !VoiceModelManager.isModelInstalled(dialog.activity);
            dialog.statusText.setText(dialog.host.activity.localize(message));
            dialog.refreshButtons();
        }
    }

    public b1_2 currentState() {

        // Reads the value currently stored in the kind-13 holder, which updateState changes.
        return (b1_2) ((u_2) target).d();
    }

    /**
     * Returns a NumberKeyListener unchanged and returns null for null. A listener that is already
     * a j0.e_2 is returned as it is, so wrappers are never nested; any other listener is wrapped
     * in a new j0.e_2.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {

        if (!(keyListener instanceof NumberKeyListener)) {
            ((r_2) ((h0.d_2) target).i).getClass();

            if (keyListener instanceof j0.e_2) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            if (keyListener instanceof NumberKeyListener) {
                return keyListener;
            }
            return new j0.e_2(keyListener);
        }
        return keyListener;
    }

    /**
     * Calls dw_publish_model_source with the device key, catalog and enabled flag. It returns one
     * TransferRequest2 for each object in the response's "requests" array; entries that are not
     * objects are skipped, and a missing array gives an empty list.
     */
    public ArrayList listRequests(
            final Session session,
            final String sourceDeviceKey,
            final JSONObject catalogPayload,
            final boolean enabled)
            throws IOException, JSONException {
        final JSONObject request = new JSONObject();

        request.put("device_key_value", sourceDeviceKey);
        request.put("catalog_payload", catalogPayload);
        request.put("enabled_value", enabled);

        // requireJsonObject accepts an object or an array whose first element is an object, so
        // either response shape works here.
        final JSONObject response =
                MultiHandler.requireJsonObject(
                        MultiHandler.unwrapResponse(
                                ((BackendApi) target)
                                        .callRpc("dw_publish_model_source", session.sessionToken, request)));

        final JSONArray requestArray = response.optJSONArray("requests");
        final ArrayList<TransferRequest2> result = new ArrayList<>();

        if (requestArray != null) {
            for (int i = 0; i < requestArray.length(); ++i) {
                final JSONObject transferRequest = requestArray.optJSONObject(i);

                if (transferRequest != null) result.add(new TransferRequest2(transferRequest));
            }
        }

        return result;
    }

    /**
     * Asks for a transfer of the model's kind, id and version from its peer through
     * dw_request_model_transfer, then builds the result from the server response.
     */
    public TransferRequest2 requestModelTransfer(
            final PeerModelInfo model, final String requesterDeviceKey, final Session session)
            throws IOException, JSONException {
        final JSONObject request = new JSONObject();

        request.put("source_key", model.peerKey);
        request.put("requester_device_key", requesterDeviceKey);
        request.put("resource_kind", model.kind);
        request.put("resource_id", model.modelId);
        request.put("resource_version", model.version);

        final JSONObject response =
                MultiHandler.requireJsonObject(
                        MultiHandler.unwrapResponse(
                                ((BackendApi) target)
                                        .callRpc("dw_request_model_transfer", session.sessionToken, request)));

        // These two keys are added after the call, so the record always holds the requester key
        // and the peer label, replacing any values the server sent under the same names.
        response.put("requesterDeviceId", requesterDeviceKey);
        response.put("sourceDeviceId", model.peerLabel);

        return new TransferRequest2(response);
    }

    /**
     * Resolves a class by walking out through its declaring classes. For a nested C inside B
     * inside A, it resolves A, then looks up B by simple name in A's member scope, then C in B's.
     * Each null or non-e_2 result along the way ends with null.
     */
    public v7.e_2 findClassDescriptor(b8.o javaClass) {

        j7.i_2.e(javaClass, "javaClass");

        final y8.c fqName = javaClass.c();

        final Class declaringClass = javaClass.a.getDeclaringClass();

        final b8.o outerClass;

        // Wrapping the declaring class in b8.o lets the same method recurse on the enclosing
        // class.
        if (declaringClass != null) {
            outerClass = new b8.o(declaringClass);
        } else {
            outerClass = null;
        }

        if (outerClass != null) {
            final v7.e_2 outerDescriptor = this.findClassDescriptor(outerClass);
            final i9.q_2 memberScope;

            if (outerDescriptor != null) {
                memberScope = outerDescriptor.g0();
            } else {
                memberScope = null;
            }

            final v7.h_2 classifier;

            if (memberScope != null) {
                classifier = memberScope.e(javaClass.e(), d8.c.FROM_JAVA_LOADER);
            } else {
                classifier = null;
            }

            // A classifier that is found but is not a v7.e_2 does not end the search; control
            // falls through to the final return null.
            if (classifier instanceof v7.e_2) {
                return (v7.e_2) classifier;
            }
        } else if (fqName != null) {
            // Top-level classes are found through the package name: the target's lookup result
            // passes through zk.b and v6.j_2.t, and a null fragment gives null.
            final p_2 packageFragment =
                    (p_2) v6.j_2.t(zk.b(((l8.d_2) target).c(fqName.b())));

            if (packageFragment != null) {
                final m8.u_2 scope = packageFragment.q.d;
                // getClass makes a null scope throw a NullPointerException before scope.v is
                // called.
                scope.getClass();
                return scope.v(javaClass.e(), javaClass);
            }
        }
        return null;
    }

    /**
     * Does nothing when the flag already has the requested value. Otherwise it first removes the
     * watcher's callback i from the shared instance, stores the new flag, and only when enabling
     * calls j0.i_2.a with watcher.h and that instance's b() result.
     */
    public void setEmojiEnabled(boolean emojiEnabled) {

        final j0.i_2 watcher = (j0.i_2) ((r_2) ((h0.d_2) target).i).j;

        if (watcher.j != emojiEnabled) {
            if (watcher.i != null) {
                final androidx.emoji2.text.l_2 emojiCompat = androidx.emoji2.text.l_2.a();
                final j0.h_2 initCallback = watcher.i;
                emojiCompat.getClass();
                fl.a(initCallback, "initCallback cannot be null");
                final ReentrantReadWriteLock lock = emojiCompat.a;
                // The removal runs under the shared write lock, and the finally block releases the
                // lock even when remove throws.
                lock.writeLock().lock();
                try {
                    emojiCompat.b.remove(initCallback);
                } finally {
                    lock.writeLock().unlock();
                }
            }

            watcher.j = emojiEnabled;

            if (emojiEnabled) {
                j0.i_2.a(watcher.h, androidx.emoji2.text.l_2.a().b());
            }
        }
    }

    /**
     * Sends one signal through dw_post_model_transfer_signal. The body is discarded, but
     * unwrapResponse still throws when the call fails.
     */
    public void postTransferSignal(
            final Session session,
            final String transferKey,
            final String senderDeviceKey,
            final String signalType,
            final JSONObject signalPayload)
            throws IOException, JSONException {
        final JSONObject request = new JSONObject();

        request.put("transfer_key", transferKey);
        request.put("sender_device_key_value", senderDeviceKey);
        request.put("signal_type_value", signalType);
        request.put("signal_payload", signalPayload);

        MultiHandler.unwrapResponse(
                ((BackendApi) target)
                        .callRpc("dw_post_model_transfer_signal", session.sessionToken, request));
    }

    /**
     * Fetches the signals of a transfer that come after afterSignalId and turns each object entry
     * into a SignalMessage; entries that are not objects are skipped.
     */
    public ArrayList listTransferSignals(
            final String transferKey, final long afterSignalId, final Session session)
            throws IOException, JSONException {

        final JSONObject request = new JSONObject();
        request.put("transfer_key", transferKey);
        // Negative ids are clamped, so an afterSignalId of -5 is sent as 0.
        request.put("after_signal_id", Math.max(0L, afterSignalId));

        Object signalObject =
                MultiHandler.unwrapResponse(
                        ((BackendApi) target)
                                .callRpc("dw_list_model_transfer_signals", session.sessionToken, request));

        final JSONArray signalArray;

        // The body may be a plain array or an object holding a "results" array. Any other shape,
        // or an object without that array, gives an empty list instead of an error.
        if (signalObject instanceof JSONArray) {
            final JSONArray array = (JSONArray) signalObject;
            signalArray = array;
        } else {
            if ((signalObject instanceof JSONObject)) {
                final JSONObject jsonObject = ((JSONObject) signalObject);
                final JSONArray array = jsonObject.optJSONArray("results");
                if (array != null) {
                    signalArray = array;
                } else {
                    signalArray = new JSONArray();
                }
            } else {
                signalArray = new JSONArray();
            }
        }

        final ArrayList<SignalMessage> result = new ArrayList<SignalMessage>();
        for (int i = 0; i < signalArray.length(); i++) {
            final JSONObject signal = signalArray.optJSONObject(i);
            final SignalMessage newSignal;

            if (signal != null) {
                newSignal = new SignalMessage(signal);
                result.add(newSignal);
            }
        }

        return result;
    }

    /**
     * Sets the transfer's state through dw_update_model_transfer_state and throws on failure
     * through unwrapResponse.
     */
    public void updateTransferState(
            final String transferKey,
            final String stateValue,
            final String failureValue,
            final Session session)
            throws IOException, JSONException {

        final JSONObject request = new JSONObject();

        request.put("transfer_key", transferKey);
        request.put("state_value", stateValue);
        // A null failure value is sent as an empty string, so the key is always present in the
        // request.
        request.put("failure_value", failureValue == null ? "" : failureValue);

        MultiHandler.unwrapResponse(
                ((BackendApi) target)
                        .callRpc("dw_update_model_transfer_state", session.sessionToken, request));
    }

    /**
     * From u0_2 or c1_2.b, any new state is taken; from d0.c, only a state with a greater a is
     * taken; s0_2 keeps the current state; any other type throws ca.p_2. With a current d0.c of a
     * = 3 and a new state of a = 2, the replacement stays the current value, the compare-and-set
     * of the value onto itself succeeds, and nothing changes.
     */
    public void updateState(b1_2 newState) {
        j7.i_2.e(newState, "newState");
        u_2 state = (u_2) target;

        Object expected;
        Object replacement;

        // Retry the compare-and-set until the stored state is replaced atomically.
        do {
            expected = state.d();
            final b1_2 currentState = (b1_2) expected;
            replacement = currentState;

            if (replacement instanceof u0_2 || j7.i_2.a(replacement, c1_2.b)) {
                replacement = newState;
            } else if (replacement instanceof d0.c) {
                // Only a newer state may replace the current one.
                if (newState.a > currentState.a) {
                    replacement = newState;
                }
            } else if (!(replacement instanceof s0_2)) {
                throw new ca.p_2(0);
            }

            // Null values are swapped for ga.m_2.a before the compare-and-set, on both the
            // expected side and the replacement side.
            final Object nullSymbol = ga.m_2.a;
            if (expected == null) {
                expected = nullSymbol;
            }
            if (replacement == null) {
                replacement = nullSymbol;
            }
        } while (!state.e(expected, replacement));
    }

    /**
     * Returns a short receipt of id, name, mime and size for an evidence file. It checks the
     * service's capabilities, registers the file with its name, size and SHA-256, and uploads the
     * bytes only when the server marks the record pending. A record that is already ready or
     * linked, such as from a retry of the same file, skips the PUT.
     */
    public JSONObject uploadEvidence(
            final String authorizationToken,
            final String formId,
            final String questionId,
            final DigestedPayload payload,
            final FormGuard lifecycle)
            throws IOException, JSONException {
        lifecycle.warnIfClosed();

        // Only links that CommunicatorUtils.isVpsFormLink accepts can carry private evidence.
        AppPrefs.requireInput("Private evidence needs a team form.", CommunicatorUtils.isVpsFormLink(formId));

        final JSONObject capabilities = fetchEvidenceCapabilities(authorizationToken, lifecycle);
        // A missing fileMimes array makes containsString return false, so the file type is
        // rejected.
        final JSONArray acceptedMime = capabilities.optJSONArray("fileMimes");

        final String unacceptableMimeType =
                "This file type is not available on the form service.";
        AppPrefs.requireInput(
                unacceptableMimeType, MultiHandler.containsString(payload.validation, acceptedMime));

        // The size sent is the byte length of payload.key, which is also the array uploaded later,
        // so the declared size and the bytes sent match.
        final JSONObject prepareRequest =
                new JSONObject()
                        .put("formId", formId)
                        .put("questionId", questionId)
                        .put("requestId", payload.id)
                        .put("name", payload.name)
                        .put("mime", payload.validation)
                        .put("size", payload.key.length)
                        .put("sha256", payload.digest);

        lifecycle.warnIfClosed();

        final JSONObject postResult =
                ChatUtils.postFormsAction(
                        authorizationToken,
                        "prepareAttachment",
                        prepareRequest,
                        (d2.g_2) target);

        lifecycle.warnIfClosed();
        JSONObject prepared = postResult.getJSONObject("attachment");
        // This check passes the question id, so the record must also belong to the question being
        // answered.
        checkEvidence(formId, questionId, payload.id, prepared);

        // Confirms the server registered exactly the file that was announced before any bytes are
        // sent; a changed name, type, size or digest stops the upload.
        final boolean integrityMatches =
                payload.name.equals(prepared.optString("name"))
                        && payload.validation.equals(prepared.optString("mime"))
                        && payload.key.length == prepared.optLong("size")
                        && payload.digest.equals(prepared.optString("sha256"));

        final String integrityError = "Upload details changed. Remove and select the file again.";
        AppPrefs.requireInput(integrityError, integrityMatches);

        final String uploadPath = "/team-api/v1/form-media/" + payload.id;
        final String invalidUploadDestination = "Invalid private upload destination.";
        // The upload path is built locally from the payload id, and the server's uploadPath must
        // equal it exactly, so bytes only go to the record just prepared.
        AppPrefs.requireInput(invalidUploadDestination, uploadPath.equals(postResult.optString("uploadPath")));

        // Only a pending record needs its bytes; any other state goes straight to the ready check
        // below.
        if ("pending".equals(prepared.optString("state"))) {
            final String putRequest =
                    new String(
                            sendEvidenceRequest(
                                    authorizationToken,
                                    "PUT",
                                    uploadPath,
                                    payload.validation,
                                    payload.key,
                                    16 * 1_024,
                                    lifecycle),
                            StandardCharsets.UTF_8);

            // The PUT reply replaces the prepared record, so the state and metadata checks below
            // read the server's final receipt.
            prepared = new JSONObject(putRequest).getJSONObject("attachment");

            checkEvidence(formId, questionId, payload.id, prepared);
        }

        // Only ready or linked counts as confirmed; a record still pending after the PUT, or in
        // any other state, fails here.
        final boolean readyState =
                "ready".equals(prepared.optString("state")) || "linked".equals(prepared.optString("state"));

        final String unconfirmedUpload = "Upload is not confirmed. Retry the same file.";
        AppPrefs.requireInput(unconfirmedUpload, readyState);

        // This second check runs against the final receipt, which can differ from the prepared
        // record once the PUT has replaced it.
        final boolean metadataMatches =
                payload.name.equals(prepared.optString("name"))
                        && payload.validation.equals(prepared.optString("mime"))
                        && payload.key.length == prepared.optLong("size")
                        && payload.digest.equals(prepared.optString("sha256"));

        final String unvalidatedReceipt =
                "Upload receipt did not match the selected file.";
        AppPrefs.requireInput(unvalidatedReceipt, metadataMatches);

        lifecycle.warnIfClosed();

        // getString and getLong throw JSONException when a field is missing, so an incomplete
        // receipt is never returned.
        final JSONObject evidence =
                new JSONObject()
                        .put("id", prepared.getString("id"))
                        .put("name", prepared.getString("name"))
                        .put("mime", prepared.getString("mime"))
                        .put("size", prepared.getLong("size"));

        return evidence;
    }

    /**
     * Appends a function declaration to builder. When renderer.r() is true, modifiers and the
     * "fun" keyword are skipped. The parameter list and return type are always considered, and the
     * closing h0 call follows them.
     */
    public void renderFunction(t_2 functionDescriptor, StringBuilder builder) {

        final a9.j_2 renderer = (a9.j_2) target;
        final a9.n_2 options = renderer.a;

        if (!renderer.r()) {
            final v_2[] optionProperties = a9.n_2.Y;

            // With option 5 set, modifiers and annotations are skipped, but "fun", the type
            // parameters and the name are still written.
            if (!(Boolean) options.g.a(options, optionProperties[5])) {
                final List contextReceivers = functionDescriptor.U();
                j7.i_2.d(contextReceivers, "getContextReceiverParameters(...)");
                renderer.C(builder, contextReceivers);
                renderer.y(builder, functionDescriptor, null);
                final i8.o visibility = functionDescriptor.c();
                j7.i_2.d(visibility, "getVisibility(...)");
                renderer.g0(visibility, builder);
                renderer.M(functionDescriptor, builder);
                // With option 44 set, tailrec, suspend, inline, infix and operator may all appear;
                // without it, suspend is the only one of these considered.
                if ((Boolean) options.T.a(options, optionProperties[44])) {
                    renderer.K(functionDescriptor, builder);
                }
                renderer.S(functionDescriptor, builder);
                if ((Boolean) options.T.a(options, optionProperties[44])) {
                    // A modifier inherited from an overridden function is only shown when option 39 allows it.
                    boolean isOperator = false;
                    if (functionDescriptor.f0()) {
                        final Collection overridden = functionDescriptor.r();
                        j7.i_2.d(overridden, "getOverriddenDescriptors(...)");
                        isOperator = true;
                        // The loop stops at the first overridden descriptor with the flag; when
                        // there are none, a function's own flag is always shown.
                        for (Object descriptor : overridden) {
                            if (((t_2) descriptor).f0()) {
                                isOperator = (Boolean) options.O.a(options, a9.n_2.Y[39]);
                                break;
                            }
                        }
                    }
                    boolean isInfix = false;
                    if (functionDescriptor.x0()) {
                        final Collection overridden = functionDescriptor.r();
                        j7.i_2.d(overridden, "getOverriddenDescriptors(...)");
                        isInfix = true;
                        for (Object descriptor : overridden) {
                            if (((t_2) descriptor).x0()) {
                                isInfix = (Boolean) options.O.a(options, a9.n_2.Y[39]);
                                break;
                            }
                        }
                    }
                    renderer.N(builder, functionDescriptor.e0(), "tailrec");
                    renderer.N(builder, functionDescriptor.n(), "suspend");
                    renderer.N(builder, functionDescriptor.o(), "inline");
                    renderer.N(builder, isInfix, "infix");
                    renderer.N(builder, isOperator, "operator");
                } else {
                    renderer.N(builder, functionDescriptor.n(), "suspend");
                }
                renderer.J(functionDescriptor, builder);
                // The two marker comments are appended only when renderer.u() is true, and each
                // only when its flag is set on the function.
                if (renderer.u()) {
                    if (functionDescriptor.c0()) {
                        builder.append("/*isHiddenToOvercomeSignatureClash*/ ");
                    }
                    if (functionDescriptor.m0()) {
                        builder.append("/*isHiddenForResolutionEverywhereBesideSupercalls*/ ");
                    }
                }
            }
            builder.append(renderer.I("fun"));
            builder.append(" ");
            final List typeParameters = functionDescriptor.getTypeParameters();
            j7.i_2.d(typeParameters, "getTypeParameters(...)");
            renderer.c0(builder, typeParameters, true);
            renderer.U(functionDescriptor, builder);
        }
        renderer.P(functionDescriptor, builder, true);
        final List valueParameters = functionDescriptor.w0();
        j7.i_2.d(valueParameters, "getValueParameters(...)");
        renderer.f0(builder, valueParameters, functionDescriptor.S());
        renderer.V(functionDescriptor, builder);
        final p9.x_2 returnType = functionDescriptor.f();
        final v_2[] optionProperties = a9.n_2.Y;
        // With option 10 set, no return type is written. Otherwise, when option 9 is off, a type
        // that s7.i_2.D matches with s7.o.d is omitted. A null return type skips that branch and
        // falls into the else, so it prints ": [NULL]".
        if (!(Boolean) options.l.a(options, optionProperties[10])) {
            if (!(Boolean) options.k.a(options, optionProperties[9]) && returnType != null) {
                if (!s7.i_2.D(returnType, s7.o.d)) {
                    builder.append(": ");
                    builder.append(returnType == null ? "[NULL]" : renderer.X(returnType));
                }
            } else {
                builder.append(": ");
                builder.append(returnType == null ? "[NULL]" : renderer.X(returnType));
            }
        }
        final List typeParameters = functionDescriptor.getTypeParameters();
        j7.i_2.d(typeParameters, "getTypeParameters(...)");
        renderer.h0(builder, typeParameters);
    }

    /**
     * Option 32 picks the style by ordinal. 0 writes the K output, the prefix and " for ", then
     * the property, so "getter" gives "getter for ..."; 1 renders the accessor as a full function;
     * 2 writes nothing; any other ordinal throws ca.p_2.
     */
    public void renderAccessor(f0_2 accessor, StringBuilder builder, String prefix) {

        final a9.j_2 renderer = (a9.j_2) target;
        final a9.n_2 options = renderer.a;
        final int policy = ((s) options.H.a(options, a9.n_2.Y[32])).ordinal();

        if (policy != 0) {
            switch (policy) {
                case 1:
                    renderFunction(accessor, builder);
                    return;
                case 2:
                    return;
                default:
                    throw new ca.p_2(0);
            }
        }
        renderer.K(accessor, builder);
        builder.append(prefix.concat(" for "));
        final k0_2 property = accessor.L0();
        j7.i_2.d(property, "getCorrespondingProperty(...)");
        a9.j_2.n(renderer, property, builder);
    }

    @Override
    public void b(e.g_2 menu, boolean closing) {

        // When the closing menu is an e.r_2, c(false) is called on its v.j() result before the
        // callback hears of the close.
        if ((menu instanceof e.r_2)) {
            ((e.r_2) menu).v.j().c(false);
        }

        // The host's callback may be null; then the close is not forwarded.
        final e.m_2 callback = ((f.h_2) target).l;

        if (callback != null) {
            callback.b(menu, closing);
        }
    }

    /**
     * Stores the transferred byte count in the first slot of the shared progress array before
     * posting DownloadStarter, so later tasks that read the array see a count at least this
     * recent.
     */
    @Override
    public void c(long bytesTransferred) {

        final CompanyChoice companyChoice = (CompanyChoice) this.target;

        ((long[]) companyChoice.progress)[0] = bytesTransferred;

        ((LanguageDetector) companyChoice.detector)
                .resultListener.execute(
                        new DownloadStarter(
                                companyChoice,
                                companyChoice.index,
                                (ClosableProgressListener) companyChoice.listener,
                                bytesTransferred));
    }

    /**
     * Writes the descriptor through a0 with its flag set to true; like every visitor method here,
     * it returns u6.r_2.a.
     */
    @Override
    public Object d(y7.h_2 declarationDescriptor, Object data) {

        StringBuilder builder = (StringBuilder) data;

        ((a9.j_2) target).a0(declarationDescriptor, builder, true);

        return u6.r_2.a;
    }

    /**
     * Appends a class-like declaration. Enum entries get no visibility, type parameters,
     * constructor or supertypes. The keyword is "typealias" for p0_2, "companion object" when D()
     * is true, and otherwise follows the kind's ordinal, so ordinal 2 gives "enum class".
     */
    @Override
    public Object e(y_2 klass, Object data) {

        final StringBuilder builder = (StringBuilder) data;
        final a9.j_2 renderer = (a9.j_2) target;
        final a9.n_2 options = renderer.a;

        final boolean isEnumEntry = klass.j() == v7.f_2.ENUM_ENTRY;

        if (!renderer.r()) {
            final List contextReceivers = klass.u0();
            j7.i_2.d(contextReceivers, "getContextReceivers(...)");
            renderer.C(builder, contextReceivers);
            renderer.y(builder, klass, null);

            if (!isEnumEntry) {
                final i8.o visibility = klass.c();
                j7.i_2.d(visibility, "getVisibility(...)");
                renderer.g0(visibility, builder);
            }

            // Modality is skipped for an abstract interface and for a final class whose kind has
            // a() true; every other combination writes it.
            if ((klass.j() != v7.f_2.INTERFACE || klass.h() != v7.x_2.ABSTRACT)
                    && (!klass.j().a() || klass.h() != v7.x_2.FINAL)) {
                final v7.x_2 modality = klass.h();
                j7.i_2.d(modality, "getModality(...)");
                renderer.L(modality, builder, a9.j_2.v(klass));
            }

            renderer.K(klass, builder);
            renderer.N(builder, renderer.q().contains(a9.k_2.INNER) && klass.Y(), "inner");
            renderer.N(builder, renderer.q().contains(a9.k_2.DATA) && klass.A0(), "data");
            renderer.N(builder, renderer.q().contains(a9.k_2.INLINE) && klass.o(), "inline");
            renderer.N(builder, renderer.q().contains(a9.k_2.VALUE) && klass.l(), "value");
            renderer.N(builder, renderer.q().contains(a9.k_2.FUN) && klass.N(), "fun");

            String keyword;

            if ((klass instanceof p0_2)) {
                keyword = "typealias";
            } else if ((klass.D())) {
                keyword = "companion object";
            } else {
                switch (klass.j().ordinal()) {
                    case 0:
                        keyword = "class";
                        break;
                    case 1:
                        keyword = "interface";
                        break;
                    case 2:
                        keyword = "enum class";
                        break;
                    case 3:
                        keyword = "enum entry";
                        break;
                    case 4:
                        keyword = "annotation class";
                        break;
                    case 5:
                        keyword = "object";
                        break;
                    default:
                        throw new ca.p_2(0);
                }
            }

            builder.append(renderer.I(keyword));
        }

        // For a class that b9.f_2.l rejects, only a separator and the name are written. Otherwise
        // option 31 can add "of" and the container's name, and the name itself appears only when
        // u() is true or the name differs from y8.g_2.b.
        if (!b9.f_2.l(klass)) {
            if (!renderer.r()) {
                a9.j_2.W(builder);
            }

            renderer.P(klass, builder, true);
        } else {
            if ((Boolean) options.G.a(options, a9.n_2.Y[31])) {
                if (renderer.r()) {
                    builder.append("companion object");
                }

                a9.j_2.W(builder);
                final v7.k_2 container = klass.p_3();

                if (container != null) {
                    builder.append("of ");

                    final y8.e_2 containerName = container.getName();
                    j7.i_2.d(containerName, "getName(...)");
                    builder.append(renderer.O(containerName, false));
                }
            }

            if (renderer.u() || !j7.i_2.a(klass.getName(), y8.g_2.b)) {
                if (!renderer.r()) {
                    a9.j_2.W(builder);
                }

                final y8.e_2 name = klass.getName();
                j7.i_2.d(name, "getName(...)");
                builder.append(renderer.O(name, true));
            }
        }

        if (!isEnumEntry) {
            final List typeParameters = klass.s();
            j7.i_2.d(typeParameters, "getDeclaredTypeParameters(...)");

            renderer.c0(builder, typeParameters, false);
            renderer.A(klass, builder);

            // The primary constructor is written only when the kind has a() false and option 7 is
            // set, followed by its visibility, "constructor" and its parameters.
            if (!klass.j().a() && (Boolean) options.i.a(options, a9.n_2.Y[7])) {
                final v7.b_2 primaryConstructor = klass.j0();

                if (primaryConstructor != null) {
                    builder.append(" ");
                    renderer.y(builder, primaryConstructor, null);

                    final y7.t_2 constructor = (y7.t_2) primaryConstructor;
                    final i8.o visibility = constructor.c();
                    j7.i_2.d(visibility, "getVisibility(...)");
                    renderer.g0(visibility, builder);

                    builder.append(renderer.I("constructor"));

                    final List valueParameters = constructor.w0();
                    j7.i_2.d(valueParameters, "getValueParameters(...)");
                    renderer.f0(builder, valueParameters, primaryConstructor.S());
                }
            }

            if (!(Boolean) options.x.a(options, a9.n_2.Y[22]) && !s7.i_2.E(klass.k())) {
                final Collection supertypes = klass.z().g();
                j7.i_2.d(supertypes, "getSupertypes(...)");

                // Supertypes are skipped when there are none, or when the only one satisfies
                // s7.i_2.x; the rest are joined with ", " after ": ".
                if (!supertypes.isEmpty()
                        && (supertypes.size() != 1 || !s7.i_2.x((p9.x_2) supertypes.iterator().next()))) {
                    a9.j_2.W(builder);
                    builder.append(": ");

                    v6.j_2.w(supertypes, builder, ", ", null, null, new a9.h_2(renderer, 1), 60);
                }
            }
            renderer.h0(builder, typeParameters);
        }
        return u6.r_2.a;
    }

    /**
     * Ignores the value; this callback has no effect.
     */
    @Override
    public void f(int value) {
    }

    /**
     * Posts a CaptionRunnable with tag 3 and the choice's index and listener to the detector's
     * executor; the task is given the choice, not the error object.
     */
    @Override
    public void g(d1_2 error) {
        new d5.a_2(error, error.h);
        final CompanyChoice companyChoice = (CompanyChoice) this.target;

        ((LanguageDetector) companyChoice.detector)
                .resultListener.execute(
                        new CaptionRunnable(
                                companyChoice,
                                companyChoice.index,
                                (ClosableProgressListener) companyChoice.listener,
                                3));
    }

    /**
     * Delegates to renderFunction, so visiting a function and calling renderFunction directly
     * produce the same text.
     */
    @Override
    public Object h(t_2 functionDescriptor, Object data) {

        StringBuilder builder = (StringBuilder) data;

        renderFunction(functionDescriptor, builder);

        return u6.r_2.a;
    }

    /**
     * Drops only the callbacks posted with this menu as token, which are the delayed submenu tasks
     * that u schedules.
     */
    @Override
    public void i(e.g_2 menu, MenuItem item) {

        final e.d_2 popup = (e.d_2) this.target;
        popup.m.removeCallbacksAndMessages(menu);
    }

    /**
     * Writes "setter for" followed by the property when option 32 selects ordinal 0.
     */
    @Override
    public Object j(j0_2 propertySetterDescriptor, Object data) {

        StringBuilder builder = (StringBuilder) data;

        renderAccessor(propertySetterDescriptor, builder, "setter");

        return u6.r_2.a;
    }

    /**
     * Appends a constructor. Visibility is written unless the owner is sealed and option 13 is
     * off. "constructor" is written when option 40 is set, when the constructor is secondary, or
     * when a visibility was printed, so a primary constructor whose g0 call prints nothing and
     * option 40 off shows only its parameters.
     */
    @Override
    public Object k(y7.i_2 constructorDescriptor, Object data) {

        final boolean isPrimary = constructorDescriptor.K;
        final StringBuilder builder = (StringBuilder) data;
        final a9.j_2 renderer = (a9.j_2) target;
        renderer.y(builder, constructorDescriptor, null);

        final a9.n_2 options = renderer.a;
        final v_2[] optionProperties = a9.n_2.Y;

        boolean visibilityRendered;

        if ((Boolean) options.o_2.a(options, optionProperties[13])
                || constructorDescriptor.K().h() != v7.x_2.SEALED) {
            final i8.o visibility = constructorDescriptor.c();
            j7.i_2.d(visibility, "getVisibility(...)");

            visibilityRendered = renderer.g0(visibility, builder);
        } else {
            visibilityRendered = false;
        }

        renderer.J(constructorDescriptor, builder);

        final boolean renderKeyword =
                (Boolean) options.P.a(options, optionProperties[40]) || !isPrimary || visibilityRendered;

        if (renderKeyword) {
            builder.append(renderer.I("constructor"));
        }

        final v7.e_2 owner = constructorDescriptor.p();
        j7.i_2.d(owner, "getContainingDeclaration(...)");

        // Option 25 adds the owner's name and type parameters after the keyword, with a space only
        // when the keyword was written.
        if ((Boolean) options.A.a(options, optionProperties[25])) {
            if (renderKeyword) {
                builder.append(" ");
            }
            renderer.P(owner, builder, true);
            renderer.c0(builder, constructorDescriptor.getTypeParameters(), false);
        }

        final List valueParameters = constructorDescriptor.w0();
        j7.i_2.d(valueParameters, "getValueParameters(...)");
        renderer.f0(builder, valueParameters, constructorDescriptor.S());

        // For secondary constructors only, option 15 appends " : this(...)" listing the owner's
        // primary parameters; when every one of them is filtered out, nothing is appended.
        if ((Boolean) options.q.a(options, optionProperties[15]) && !isPrimary) {
            final y7.i_2 primaryConstructor = owner.j0();

            if (primaryConstructor != null) {
                final Iterable primaryParameters = ((y7.t_2) primaryConstructor).w0();
                j7.i_2.d(primaryParameters, "getValueParameters(...)");

                // Parameters without a default value are the ones delegated to this(...).
                final ArrayList requiredParameters = new ArrayList<>();
                for (Object item : primaryParameters) {
                    final q0_2 parameter = (q0_2) item;

                    if (!parameter.M0() && parameter.q == null) {
                        requiredParameters.add(item);
                    }
                }

                if (!requiredParameters.isEmpty()) {
                    builder.append(" : ");
                    builder.append(renderer.I("this"));
                    builder.append(v6.j_2.x(requiredParameters, ", ", "(", ")", a9.d_2.u, 24));
                }
            }
        }

        if ((Boolean) options.A.a(options, a9.n_2.Y[25])) {
            renderer.h0(builder, constructorDescriptor.getTypeParameters());
        }

        return u6.r_2.a;
    }

    /**
     * Needs the kind-17 pairing: target is the inner MultiHandler, and that handler's own target
     * must be an e3.j_2. The result argument is ignored.
     */
    @Override
    public void l(Object result) {

        final MultiHandler owner = (MultiHandler) this.target;

        ((e3.j_2) owner.target).a.p();
    }

    /**
     * Appends only the descriptor's name, with no keyword or modifiers.
     */
    @Override
    public Object m(y7.u_2 descriptor, Object data) {

        StringBuilder builder = (StringBuilder) data;

        builder.append(descriptor.getName());
        return u6.r_2.a;
    }

    /**
     * Accepts requests only from the bundled company people page loaded in the main frame.
     */
    @Override
    public void n(
            WebView view,
            DataAccessor message,
            Uri sourceOrigin,
            boolean isMainFrame,
            x0.f_2 replyProxy) {

        final CompanyPeopleActivity activity = (CompanyPeopleActivity) target;

        // The session is checked before the sender, so a changed session shows the fatal message
        // even for messages that would be dropped later.
        if (!activity.isSessionValid()) {
            activity.showFatalMessage("Your session changed. Reopen Company people.");
            return;
        }

        final String origin = sourceOrigin.toString();
        final String pageUrl = view.getUrl();

        // Only main-frame messages are accepted, from that origin with or without a trailing slash
        // and while the page URL is exactly the bundled page. Anything else returns silently, so
        // no reply reveals the rejection.
        if (!isMainFrame
                || (!"https://company-people.eagle.local".equals(origin)
                        && !"https://company-people.eagle.local/".equals(origin))
                || !"https://company-people.eagle.local/assets/company-people.html".equals(pageUrl)) {
            return;
        }

        final String body = message.getValue();

        final AtomicBoolean busy = activity.pageClosing;
        String claimedId = null;

        if (body == null) {
            return;
        }

        try {
            // The limit is 4 × 1024 × 1024 = 4,194,304. The character count is tested first, so an
            // oversized string is rejected without being encoded; 2,000,000 three-byte characters
            // pass that test but fail the 6,000,000-byte test.
            if (body.length() > 4 * 1_024 * 1_024
                    || body.getBytes(StandardCharsets.UTF_8).length > 4 * 1_024 * 1_024) {
                return;
            }

            final JSONObject request = new JSONObject(body);
            final String requestId = request.optString("id");

            // The request must have exactly three keys. A missing action or payload makes the
            // getters below throw, and because no request is claimed yet, the outer catch drops it
            // without a reply.
            if (!StreamUtils.isSafeIdentifier(requestId) || request.length() != 3) {
                return;
            }

            final String action = request.getString("action");
            final JSONObject payload = request.getJSONObject("payload");

            // close and ready are handled before the busy flag, so they are answered even while
            // another request holds it.
            if ("close".equals(action) && payload.length() == 0) {
                activity.finish();
                return;
            }

            if ("ready".equals(action) && payload.length() == 0) {
                final JSONObject palette =
                        new JSONObject()
                                .put("surface", CompanyPeopleActivity.toHexColor(UiStyles.surfaceColor))
                                .put("ink", CompanyPeopleActivity.toHexColor(UiStyles.textColor))
                                .put("line", CompanyPeopleActivity.toHexColor(UiStyles.dividerColor))
                                .put("accent", CompanyPeopleActivity.toHexColor(UiStyles.accentColor))
                                .put("muted", CompanyPeopleActivity.toHexColor(UiStyles.mutedTextColor));

                activity.postToPage(requestId, replyProxy, new JSONObject().put("ok", true).put("value", palette));
                return;
            }

            // pickFile and saveCsv check their own payloads below; every other action must pass
            // StreamUtils.isValidPayload or gets a 400 reply.
            if (!"pickFile".equals(action)
                    && !"saveCsv".equals(action)
                    && !StreamUtils.isValidPayload(action, payload)) {
                activity.postToPage(
                        requestId,
                        replyProxy,
                        CompanyPeopleBridge.failureJson(400, "Invalid company people request."));
                return;
            }

            // Only one request runs at a time: a second one arriving while the flag is set gets a
            // 409 reply and changes nothing.
            if (!busy.compareAndSet(false, true)) {
                activity.postToPage(
                        requestId,
                        replyProxy,
                        CompanyPeopleBridge.failureJson(409, "Finish the current request first."));
                return;
            }

            // Set only after the flag is claimed, so the outer catch releases the flag and replies
            // only for a request that owns it.
            claimedId = requestId;

            if ("pickFile".equals(action)) {
                // Throwing here sends the request to the outer catch, which clears the pending
                // pick, releases the flag and replies with 400.
                if (payload.length() != 0) {
                    throw new IllegalArgumentException();
                }

                // The pending entry is stored before the picker is launched; a null payload marks
                // it as an open request, not a save.
                activity.pendingFilePick = new TextPayload(requestId, replyProxy, null);

                final Intent openIntent =
                        new Intent("android.intent.action.OPEN_DOCUMENT")
                                .addCategory("android.intent.category.OPENABLE")
                                .setType("*/*")
                                .putExtra("android.intent.extra.ALLOW_MULTIPLE", false)
                                .putExtra("android.intent.extra.LOCAL_ONLY", true)
                                .putExtra(
                                        "android.intent.extra.MIME_TYPES",
                                        new String[] {
                                            "text/csv",
                                            "text/comma-separated-values",
                                            "text/plain",
                                            "application/vnd.ms-excel",
                                            "application/vnd.openxmlformats-officedocument"
                                                    + ".spreadsheetml.sheet"
                                        });

                // Open and create use the separate request codes 7101 and 7102.
                activity.startActivityForResult(openIntent, 7101);
                return;
            }

            if ("saveCsv".equals(action)) {
                // getString runs before the key count is checked, so a missing name or data field
                // throws JSONException and reaches the same outer catch as the explicit
                // rejections.
                final String fileName = payload.getString("name");
                final byte[] csvBytes = payload.getString("data").getBytes(StandardCharsets.UTF_8);
                // The size check uses the UTF-8 byte length, and the extension test lowercases
                // with Locale.ROOT, so "LIST.CSV" passes.
                if (payload.length() != 2
                        || !StreamUtils.isValidImportFile(csvBytes.length, fileName)
                        || !fileName.toLowerCase(Locale.ROOT).endsWith(".csv")) {
                    throw new IllegalArgumentException();
                }
                activity.pendingFilePick = new TextPayload(requestId, replyProxy, csvBytes);

                final Intent createIntent =
                        new Intent("android.intent.action.CREATE_DOCUMENT")
                                .addCategory("android.intent.category.OPENABLE")
                                .setType("text/csv")
                                .putExtra("android.intent.extra.TITLE", fileName);

                activity.startActivityForResult(createIntent, 7102);
                return;
            }

            try {
                // Other actions run on the activity's executor. On every successful dispatch path
                // the flag stays set; this method releases it only when a step fails.
                activity.executor.execute(
                        new b5.t_2(activity, action, payload, requestId, replyProxy, 1));
            } catch (Exception error) {
                // If the executor rejects the task, the pending entry and the flag are cleared
                // here before the 400 reply, so the page can send again.
                activity.pendingFilePick = null;
                busy.set(false);

                if (StreamUtils.isSafeIdentifier(requestId)) {
                    activity.postToPage(
                            requestId,
                            replyProxy,
                            CompanyPeopleBridge.failureJson(
                                    400, "The document or request could not be opened."));
                }
            }
        } catch (Exception ignored) {
            // Failures before the claim get no reply. A failure while sending this reply is
            // swallowed, so the flag is still released.
            if (claimedId != null) {
                activity.pendingFilePick = null;
                busy.set(false);
                try {
                    activity.postToPage(
                            claimedId,
                            replyProxy,
                            CompanyPeopleBridge.failureJson(
                                    400, "The document or request could not be opened."));
                } catch (Exception replyError) {
                }
            }
        }
    }

    /**
     * Writes the property through a9.j_2.n, the same call renderAccessor uses for the property
     * after "getter for" or "setter for".
     */
    @Override
    public Object o(h0_2 descriptor, Object data) {

        StringBuilder builder = (StringBuilder) data;
        j7.i_2.e(descriptor, "descriptor");

        a9.j_2.n((a9.j_2) target, descriptor, builder);

        return u6.r_2.a;
    }

    /**
     * Writes the parameter through e0, passing true for both flags.
     */
    @Override
    public Object p(q0_2 parameterDescriptor, Object data) {

        StringBuilder builder = (StringBuilder) data;

        ((a9.j_2) this.target).e0(parameterDescriptor, true, builder, true);

        return u6.r_2.a;
    }

    /**
     * Ignores the value; this callback has no effect.
     */
    @Override
    public void q(int value) {
    }

    /**
     * Posts a DownloadProgressTask with the new count and the shared progress array that c
     * updates, so the task can compare the two counts.
     */
    @Override
    public void r(long bytesTransferred) {

        final CompanyChoice companyChoice = (CompanyChoice) this.target;

        ((LanguageDetector) companyChoice.detector)
                .resultListener.execute(
                        new DownloadProgressTask(
                                companyChoice,
                                companyChoice.index,
                                (ClosableProgressListener) companyChoice.listener,
                                bytesTransferred,
                                (long[]) companyChoice.progress));
    }

    @Override
    public void run() {

        // Runs only the cancellation check of the ConnectionState; whatever throwIfCancelled
        // throws passes to the caller of run.
        final ConnectionState downloader = (ConnectionState) this.target;

        downloader.throwIfCancelled();
    }

    @Override
    public Object s(i0_2 getter, Object data) {

        StringBuilder builder = (StringBuilder) data;

        renderAccessor(getter, builder, "getter");

        return u6.r_2.a;
    }

    /**
     * Writes "package" and then the rendered name only when it is not empty, so an empty name
     * leaves no trailing space. When renderer.a.n() is true it adds " in context of " and the
     * module.
     */
    @Override
    public Object t(w_2 packageDirective, Object data) {

        StringBuilder builder = (StringBuilder) data;
        a9.j_2 renderer = (a9.j_2) target;

        y8.c fqName = packageDirective.k;
        builder.append(renderer.I("package"));

        y8.d_2 unsafeName = fqName.a;
        j7.i_2.e(unsafeName, "fqName");

        String renderedName = renderer.o(b5_2.c(y8.d_2.f(unsafeName)));

        if (renderedName.length() > 0) {
            builder.append(" ");
            builder.append(renderedName);
        }

        if (renderer.a.n()) {
            StringBuilder contextBuilder = builder.append(" in context of ");
            renderer.P(packageDirective.j, contextBuilder, false);
        }

        return u6.r_2.a;
    }

    /**
     * Schedules the next popup's task 200 ms after hovering over menu. With menus [A, B, C] and
     * the hover in B, index 1 is found, C becomes the next info, and a task is posted at uptime +
     * 200 ms; for C the next info is null.
     */
    @Override
    public void u(e.g_2 menu, e.h_2 item) {
        final e.d_2 popup = (e.d_2) target;

        final Handler handler = popup.m;
        // A null token removes every pending callback, so an earlier hover's scheduled task cannot
        // run after this one.
        handler.removeCallbacksAndMessages(null);

        final ArrayList menuInfos = popup.o;
        final int size = menuInfos.size();

        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            // The match is by reference, so a menu equal to but not the same object as an entry is
            // not found, and the method returns without posting.
            if (menu == ((e.c) menuInfos.get(index)).b) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return;
        }

        index++;
        final e.c nextInfo = index < menuInfos.size() ? (e.c) menuInfos.get(index) : null;
        // The menu is the token, so method i can cancel this task by removing callbacks for that
        // menu.
        handler.postAtTime(new TaskRunnable2(this, nextInfo, item, menu, 9), menu, SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public boolean v(e.g_2 subMenu) {

        f.h_2 host = (f.h_2) target;

        // The host's own root menu is never forwarded and reports false.
        if (subMenu == host.j) return false;

        ((e.r_2) subMenu).w.getClass();

        // getClass on w makes a null w throw a NullPointerException, and a submenu that is not an
        // e.r_2 throws a ClassCastException before the callback is asked. Without a callback the
        // result is false.
        e.m_2 callback = host.l;

        if (callback == null) return false;
        return callback.v(subMenu);
    }

    /**
     * Writes annotations, visibility, the K output, "typealias ", the name, type parameters and
     * the A output, then " = " and the type from N0. The descriptor must be an n9.u_2 for that
     * final cast.
     */
    @Override
    public Object w(y7.f_2 typeAliasDescriptor, Object data) {

        StringBuilder builder = (StringBuilder) data;
        a9.j_2 renderer = (a9.j_2) this.target;

        renderer.y(builder, typeAliasDescriptor, null);

        i8.o visibility = typeAliasDescriptor.m;

        j7.i_2.d(visibility, "getVisibility(...)");

        renderer.g0(visibility, builder);
        renderer.K(typeAliasDescriptor, builder);

        builder.append(renderer.I("typealias"));

        builder.append(" ");
        renderer.P(typeAliasDescriptor, builder, true);

        renderer.c0(builder, typeAliasDescriptor.s(), false);
        renderer.A(typeAliasDescriptor, builder);
        builder.append(" = ").append(renderer.X(((n9.u_2) typeAliasDescriptor).N0()));

        return u6.r_2.a;
    }

    /**
     * Writes the descriptor through P with its flag set to true, the same call used for names in
     * other declarations.
     */
    @Override
    public Object x(Object data, z descriptor) {

        StringBuilder builder = (StringBuilder) data;
        ((a9.j_2) target).P(descriptor, builder, true);
        return u6.r_2.a;
    }

    /**
     * Follows the same steps as the package directive, but writes "package-fragment" and, when
     * renderer.a.n() is true, " in " and the fragment's container.
     */
    @Override
    public Object y(b0_2 fragment, Object data) {

        StringBuilder builder = (StringBuilder) data;
        a9.j_2 renderer = (a9.j_2) target;

        y8.c fqName = fragment.l;

        builder.append(renderer.I("package-fragment"));

        y8.d_2 unsafeName = fqName.a;
        j7.i_2.e(unsafeName, "fqName");

        String renderedName = renderer.o(b5_2.c(y8.d_2.f(unsafeName)));

        if (renderedName.length() > 0) {
            builder.append(" ");
            builder.append(renderedName);
        }

        if (renderer.a.n()) {
            StringBuilder contextBuilder = builder.append(" in ");
            renderer.P(fragment.p_3(), contextBuilder, false);
        }

        return u6.r_2.a;
    }

    /**
     * Requires a configured backend, a non-null signed-in session and a token with at least one
     * non-whitespace character; a token of "  " trims to empty and fails. The null check on
     * session comes before any field access.
     */
    public boolean hasUsableSession(final Session session) {
        return ((BackendApi) target).isConfigured()
                && session != null
                && session.signedIn
                && session.sessionToken != null
                && !session.sessionToken.trim().isEmpty();
    }
}
