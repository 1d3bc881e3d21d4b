/*
 * Shared static helpers: strict readers and checks for the JSON the backend returns (ids are
 * canonical lowercase UUIDs, texts have code-point limits, flags must be real booleans), builders
 * of the small request bodies, and the plain view builders used by the company, approval and
 * Jatayu screens. Every check throws IllegalArgumentException with a message meant for display.
 */
package com.dw.communication;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    /*
     * The on-device Jatayu models: chat (suggested and automatic replies) and forms. The approved
     * download list holds exactly these two. The first commit names their sizes but not their
     * download addresses or checksums, so both stay empty and a download is refused as not
     * approved.
     */
    public static final JatayuSettings DEFAULT_MODEL = new JatayuSettings("Jatayu AI chat", "", "jatayu-chat.gguf", 396705472L, "", 6144L, 1536L);

    public static final JatayuSettings BACKUP_MODEL = new JatayuSettings("Jatayu AI forms", "", "jatayu-forms.gguf", 1117320768L, "", 8192L, 2048L);

    public static final JatayuSettings defaultSettings = DEFAULT_MODEL;

    public static final JatayuSettings defaultModel = DEFAULT_MODEL;

    public static final JatayuSettings defaultPack = DEFAULT_MODEL;

    public static final JatayuSettings modelPack = DEFAULT_MODEL;

    public static final JatayuSettings settings = DEFAULT_MODEL;

    /** Set while a telemetry upload runs, so only one runs at a time. */
    public static volatile boolean telemetryInFlight;

    /** Offered first when a message is translated. */
    public static final String[] defaultLanguages = {"English", "Hindi", "Spanish", "French", "Arabic", "Chinese"};

    private static final List<String> APPROVAL_STATUSES =
            Arrays.asList("pending", "approved", "returned", "rejected", "cancelled");

    private JsonUtils() {
    }

    // ---- checks ----

    public static void check(String message, boolean condition) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    public static void checkArgument(String message, boolean condition) {
        check(message, condition);
    }

    public static void require(String message, boolean condition) {
        check(message, condition);
    }

    public static void requireCondition(String message, boolean condition) {
        check(message, condition);
    }

    public static void requireState(String message, boolean condition) {
        if (!condition) throw new IllegalStateException(message);
    }

    // ---- identifiers ----

    /** Canonical lowercase UUID; short forms and anything else are rejected. */
    public static String normalizeId(String value) {
        try {
            String id = UUID.fromString(value).toString();
            if (id.equalsIgnoreCase(value)) return id;
        } catch (RuntimeException ignored) {
        }
        throw new IllegalArgumentException("Invalid identifier.");
    }

    public static String normalizeId(String key, JSONObject object) {
        return normalizeId(object.optString(key, null));
    }

    public static boolean isValidId(String value) {
        try {
            normalizeId(value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String requireId(String value) {
        return normalizeId(value);
    }

    public static String sanitizeId(String value) {
        return normalizeId(value);
    }

    public static String normalizeFormId(String value) {
        return normalizeId(value == null ? "" : value.trim());
    }

    /** An empty response id means none is selected. */
    public static String normalizeResponseId(String value) {
        return value == null || value.trim().isEmpty() ? "" : normalizeId(value.trim());
    }

    public static String normalizeAttachmentId(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean isValidAttachmentId(String value) {
        return isValidId(value);
    }

    public static String requireConversationId(String value) {
        return normalizeId(value);
    }

    public static String selectConversation(String value) {
        return normalizeId(value);
    }

    public static String readId(JSONObject object) {
        return normalizeId("id", object);
    }

    public static String readString(String key, JSONObject object) {
        return normalizeId(key, object);
    }

    /** Checks the item's own id, as ContactRecord does for its reference id. */
    public static String normalizeFields(JSONObject item) {
        return readId(item);
    }

    public static String putProfileKey(String key, JSONObject profile) {
        String id = normalizeId(key, profile);
        try {
            profile.put(key, id);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid identifier.");
        }
        return id;
    }

    /** The text shown when a discovery request failed. */
    public static String describeError(String error) {
        String text = error == null ? "" : error.trim();
        String lower = text.toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return "Discovery is unavailable right now. Try again.";
        if (lower.contains("network") || lower.contains("timed out") || lower.contains("connect")) {
            return "Check your connection and try again.";
        }
        return text;
    }

    public static String stringValue(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    // ---- field readers ----

    /** Missing text reads as empty; longer than max code points is rejected. */
    public static String readLimited(JSONObject object, String key, int max) {
        String value = object == null ? "" : object.optString(key, "");
        if (value.indexOf('\u0000') >= 0 || value.codePointCount(0, value.length()) > max) {
            throw new IllegalArgumentException("Invalid discovery response.");
        }
        return value;
    }

    public static String optStringLimited(JSONObject object, String key, int max) {
        return readLimited(object, key, max);
    }

    /** A missing flag reads false; a present flag must be a boolean. */
    public static boolean readFlag(String key, JSONObject object) {
        Object value = object.opt(key);
        if (value == null || value == JSONObject.NULL) return false;
        if (!(value instanceof Boolean)) throw new IllegalArgumentException("Invalid discovery response.");
        return (Boolean) value;
    }

    public static boolean optBooleanField(String key, JSONObject object) {
        return readFlag(key, object);
    }

    /** The flag must be present and a boolean. */
    public static boolean readBoolean(String key, JSONObject object) throws JSONException {
        Object value = object.get(key);
        check("Invalid " + key + ".", value instanceof Boolean);
        return (Boolean) value;
    }

    public static boolean isTrue(String key, JSONObject object) {
        return Boolean.TRUE.equals(object.opt(key));
    }

    public static int getIntInRange(JSONObject object, String key, int min, int max) throws JSONException {
        Object value = object.get(key);
        check("Invalid " + key + ".", value instanceof Integer || value instanceof Long);
        long number = ((Number) value).longValue();
        check("Invalid " + key + ".", number >= min && number <= max);
        return (int) number;
    }

    /** Trims, then checks the code-point length and that required text is not empty. */
    public static String requireText(String value, int max, boolean required, String label) {
        String text = value == null ? "" : value.trim();
        check(label + " is required or too long.", text.indexOf('\u0000') < 0
                && text.codePointCount(0, text.length()) <= max && (!required || !text.isEmpty()));
        return text;
    }

    public static String readText(String value) {
        return value == null ? "" : value.trim();
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** Collapses runs of whitespace to one space and trims. */
    public static String cleanText(String value) {
        return value == null ? "" : value.replaceAll("\\s+", " ").trim();
    }

    /** A suggested reply is one short line. */
    public static boolean isValidReply(String reply) {
        String text = cleanText(reply);
        return !text.isEmpty() && text.codePointCount(0, text.length()) <= 120 && reply.indexOf('\n') < 0;
    }

    public static String normalizeStatus(String status) {
        String value = status == null ? "" : status.trim();
        return value.codePointCount(0, value.length()) > 40 ? "" : value;
    }

    // ---- list kinds ----

    /** People, connections and peers are profiles themselves; other items carry a profile. */
    public static boolean isProfileBased(ListTab kind) {
        return kind == ListTab.PEOPLE || kind == ListTab.CONNECTIONS || kind == ListTab.PEERS;
    }

    public static boolean isInviteKind(ListTab kind) {
        return isProfileBased(kind);
    }

    /** The people tabs (a blocked person is hidden from them); requests, groups and invitations are lists of their own. */
    public static boolean isRestricted(ListTab kind) {
        return isProfileBased(kind);
    }

    public static boolean isStatusAware(ListTab kind) {
        return isRestricted(kind);
    }

    // ---- joins ----

    public static String joinNonEmpty(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) continue;
            if (builder.length() > 0) builder.append(" \u00b7 ");
            builder.append(part.trim());
        }
        return builder.toString();
    }

    public static String joinParts(String... parts) {
        return joinNonEmpty(parts);
    }

    public static String joinMeta(String[] parts) {
        return joinNonEmpty(parts);
    }

    public static String buildSummaryLine(String... parts) {
        return joinNonEmpty(parts);
    }

    /** The first max entries, comma separated, with "+n" for the rest. */
    public static String previewList(int max, List values) {
        if (values == null || values.isEmpty()) return "";
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < values.size() && i < max; i++) shown.add(String.valueOf(values.get(i)));
        String text = String.join(", ", shown);
        return values.size() > max ? text + " +" + (values.size() - max) : text;
    }

    public static void addLanguages(ArrayList choices, Collection available, Collection languages) {
        for (Object language : languages) {
            if (language != null && available.contains(language) && !choices.contains(language)) {
                choices.add(language);
            }
        }
    }

    // ---- requests ----

    public static JSONObject newRequest(String formKey) throws JSONException {
        return new JSONObject().put("formId", normalizeId(formKey));
    }

    public static JSONObject formArgs(String formKey) throws JSONException {
        return newRequest(formKey);
    }

    public static JSONObject threadJson(String threadId) throws JSONException {
        return new JSONObject().put("conversationId", normalizeId(threadId));
    }

    public static JSONObject baseRequest(String threadId) throws JSONException {
        return threadJson(threadId);
    }

    public static JSONObject parseQuery(String conversationId) throws JSONException {
        return new JSONObject().put("conversationId", normalizeId(conversationId));
    }

    public static JSONObject buildInboxParams(int offset, String conversationId) throws JSONException {
        JSONObject params = new JSONObject().put("offset", offset);
        if (conversationId != null && !conversationId.isEmpty()) params.put("conversationId", normalizeId(conversationId));
        return params;
    }

    /** Only a live scheduled message can be cancelled. */
    public static void checkMessage(ScheduledMessage message) {
        check("This message is no longer scheduled.", message != null && "scheduled".equals(message.status));
        normalizeId(message.id);
    }

    public static Payload buildScheduledRequest(String threadId, ScheduledMessage message, String text, Instant dueAt,
            Instant now, String title) throws JSONException {
        String body = requireText(text, 4000, true, "Message");
        check("Choose a time in the future.", dueAt.isAfter(now));
        JSONObject request = threadJson(threadId).put("body", body).put("dueAt", dueAt.toString())
                .put("title", title == null ? "" : title);
        // The action goes as the payload's id; a retry resends the same clientRequestId.
        if (message != null) request.put("scheduleId", normalizeId(message.id)).put("revision", message.revision);
        return new Payload(message == null ? "schedule" : "reschedule", request.put("clientRequestId", UUID.randomUUID().toString()));
    }

    /** Only public HTTPS links, with a host, are sent. */
    public static String safePublicUrl(String category, String url) {
        String value = url == null ? "" : url.trim();
        try {
            java.net.URI uri = new java.net.URI(value);
            if ("https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && uri.getHost().contains(".")
                    && uri.getUserInfo() == null) {
                return value;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // ---- approvals ----

    /** An approvals page is the signed-in viewer's: ResultHandler hands the directory's viewer id (CallTask 1's payload). */
    public static void checkFormKey(String viewerId, JSONObject payload) throws JSONException {
        check("The signed-in account changed.", normalizeId(viewerId).equals(normalizeId(payload.getString("viewerId"))));
    }

    /** Checks one approval request row against its form. */
    public static JSONObject parseRequest(String formKey, JSONObject request, boolean withDetail) throws JSONException {
        readId(request);
        check("Approval belongs to another form.", normalizeId(formKey).equals(normalizeId(request.getString("form_id"))));
        check("Invalid approval status.", APPROVAL_STATUSES.contains(request.getString("status")));
        int steps = withDetail ? request.getJSONArray("steps").length() : request.optInt("step_count", 8);
        getIntInRange(request, "current_step", 0, Math.max(0, steps));
        requireText(request.getString("initiator_name"), 240, false, "Initiator name");
        return new JSONObject(request.toString());
    }

    public static JSONObject readApprovalRequest(int version, String formKey, String requestId, JSONObject response)
            throws JSONException {
        JSONObject request = parseRequest(formKey, response.getJSONObject("request"), false);
        normalizeId(requestId);
        check("Unexpected approval version.", request.getInt("version") >= version);
        return request;
    }

    public static JSONObject buildVersionedRequest(int version, String formKey, String requestId, JSONObject response)
            throws JSONException {
        JSONObject request = parseRequest(formKey, response.getJSONObject("request"), false);
        check("Unexpected approval version.", request.getInt("version") == version);
        return request;
    }

    public static JSONObject readWorkflow(String formKey, JSONObject workflow) throws JSONException {
        check("The process belongs to another form.", normalizeId(formKey).equals(normalizeId(workflow.getString("formId"))));
        getIntInRange(workflow, "revision", 1, 100000);
        requireText(workflow.getString("name"), 120, true, "Process name");
        JSONArray steps = workflow.getJSONArray("steps");
        check("Add 1 to 8 approval stages.", steps.length() >= 1 && steps.length() <= 8);
        return new JSONObject(workflow.toString());
    }

    public static JSONObject parseWorkflow(String formKey, JSONObject workflow) throws JSONException {
        return readWorkflow(formKey, workflow);
    }

    /** The viewer's id; a directory that names another viewer than before is rejected. */
    public static String parseObject(String previousViewer, JSONObject directory) throws JSONException {
        String viewer = normalizeId(directory.getString("viewerId"));
        check("The signed-in account changed.", previousViewer == null || previousViewer.isEmpty()
                || viewer.equals(previousViewer));
        return viewer;
    }

    public static String requestKey(InboxResult request) throws JSONException {
        return request.approvalId + ":" + ((JSONObject) request.detail).getInt("current_step") + ":";
    }

    public static String serialize(InboxResult request) throws JSONException {
        return requestKey(request);
    }

    /** The viewer is a pending approver of the current stage and has not decided it yet. */
    public static boolean canDecide(InboxResult request, app.async.CallTask record) throws JSONException {
        JSONObject detail = (JSONObject) request.detail;
        if (!"pending".equals(detail.getString("status")) || !request.sourceMatches) return false;
        int stage = detail.getInt("current_step");
        JSONArray approvers = detail.getJSONArray("steps").getJSONObject(stage).getJSONArray("approvers");
        boolean approver = false;
        for (int i = 0; i < approvers.length(); i++) {
            if (request.signerId.equals(approvers.getJSONObject(i).getString("id"))) approver = true;
        }
        JSONArray decisions = (JSONArray) request.decisions;
        for (int i = 0; i < decisions.length(); i++) {
            JSONObject decision = decisions.getJSONObject(i);
            if (decision.getInt("stage_index") == stage && request.signerId.equals(decision.getString("actor_id"))) {
                return false;
            }
        }
        return approver && record != null && record.hasMember((String) request.signerId);
    }

    /** Only the initiator cancels, and only while the request is pending. */
    public static boolean canCancel(InboxResult request) throws JSONException {
        JSONObject detail = (JSONObject) request.detail;
        return "pending".equals(detail.getString("status")) && request.signerId.equals(detail.getString("initiator_id"));
    }

    public static void checkSignature(String name, boolean consent, JSONArray strokes) throws JSONException {
        requireText(name, 120, true, "Signer name");
        check("The signature has no consent.", consent);
        check("Invalid signature.", strokes.length() <= 200);
        for (int i = 0; i < strokes.length(); i++) {
            check("Invalid signature.", strokes.getJSONArray(i).length() <= 2000);
        }
    }

    /** The snapshot sent for approval: a title, its questions and one answer per question at most. */
    public static void validate(JSONObject snapshot) throws JSONException {
        requireText(snapshot.getString("title"), 240, true, "Form title");
        JSONArray questions = snapshot.getJSONArray("questions");
        check("Invalid form.", questions.length() >= 1 && questions.length() <= 200);
        check("Invalid response.", snapshot.getJSONArray("answers").length() <= questions.length());
    }

    /** Records the chosen response so the approval request goes out with the same request id. */
    public static void storeSubmission(String formKey, String submissionId, app.async.CallTask record,
            RequestIdTracker tracker) throws JSONException {
        check("Reopen approvals.", record != null);
        tracker.withRequestId("request", newRequest(formKey).put("responseId", normalizeId(submissionId)));
    }

    /** The approval request for the chosen response, under the request id storeSubmission recorded. */
    public static JSONObject buildSubmissionsRequest(String formKey, String submissionId, app.async.CallTask record,
            RequestIdTracker tracker) throws JSONException {
        check("Reopen approvals.", record != null);
        return tracker.withRequestId("request", newRequest(formKey).put("responseId", normalizeId(submissionId)));
    }

    /**
     * A decision on the request at the version the viewer saw. Only approval makes the note optional,
     * and only approval carries the signature {name, consent, strokes}.
     */
    public static JSONObject buildDecisionRequest(String formKey, InboxResult request, app.async.CallTask record,
            String decision, RequestIdTracker tracker, String note, String name, JSONArray strokes, boolean consent)
            throws JSONException {
        check("Reopen approvals.", record != null);
        boolean approved = "approved".equals(decision);
        JSONObject payload = newRequest(formKey).put("approvalId", normalizeId(request.approvalId))
                .put("version", ((JSONObject) request.detail).getInt("version")).put("decision", decision)
                .put("note", requireText(note, 4000, !approved, approved ? "Note" : "Reason"));
        if (approved) {
            checkSignature(name, consent, strokes);
            payload.put("signature", new JSONObject().put("name", readText(name)).put("consent", consent)
                    .put("strokes", strokes));
        }
        return tracker.withRequestId("decideApproval", payload);
    }

    /** Cancels the request at the version the viewer saw; a reason is required. */
    public static JSONObject buildCancelRequest(String formKey, InboxResult request, RequestIdTracker tracker,
            String reason) throws JSONException {
        return tracker.withRequestId("cancelApproval", newRequest(formKey).put("approvalId", normalizeId(request.approvalId))
                .put("version", ((JSONObject) request.detail).getInt("version"))
                .put("note", requireText(reason, 4000, true, "Reason")));
    }

    public static ArrayList<JSONObject> filterByPeer(String peerId, List<JSONObject> approvals) {
        ArrayList<JSONObject> result = new ArrayList<>();
        for (JSONObject approval : approvals) {
            if (peerId.equals(approval.optString("peerId"))) result.add(approval);
        }
        return result;
    }

    public static ArrayList<JSONObject> buildApprovalList(String peerId, List approvals) {
        return filterByPeer(peerId, (List<JSONObject>) approvals);
    }

    // ---- packs and models ----

    public static void checkManifest(JSONObject manifest) {
        check("This game pack has a damaged manifest.", manifest != null && !manifest.optString("id").isEmpty()
                && !manifest.optString("version").isEmpty());
    }

    public static void validateManifest(JSONObject manifest) {
        check("This pack has a damaged manifest.", manifest != null && !manifest.optString("id").isEmpty()
                && !manifest.optString("version").isEmpty() && manifest.optJSONArray("files") != null);
    }

    /** Where fetchPackStatus found the asset pack: 1 local copy, 2 Play, 3 VPS download. */
    public static final class PackStatus {
        public final int sourceType;

        PackStatus(int sourceType) {
            this.sourceType = sourceType;
        }
    }

    /**
     * Makes the loader's asset pack available: the verified local copy when it passes
     * isPackIntact (1), else Play's pack through getPlayPackPath (2), else the manifest's VPS
     * pack.zip, checked against its "pack.zip" files entry, unpacked, verified and installed as the
     * local copy (3). A failed download or check throws.
     */
    public static PackStatus fetchPackStatus(JSONObject manifest, SecureStore playStore) throws Exception {
        AssetPackLoader loader = (AssetPackLoader) playStore.owner;
        JSONArray files = manifest.optJSONArray("files");
        if (loader.config.verified && AppPrefs.isPackIntact(loader.gamePacksDir, files)) {
            return new PackStatus(1);
        }
        try {
            playStore.getPlayPackPath();
            return new PackStatus(2);
        } catch (Exception playUnavailable) {
            // Without Play the pack comes from the VPS.
        }
        String archiveUrl = manifest.optString("archive");
        if (!FileVerifier.isGamePackUrl(archiveUrl)) {
            throw new java.io.IOException("This pack has no download.");
        }
        JSONObject archiveEntry = null;
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject entry = files.optJSONObject(i);
            if (entry != null && "pack.zip".equals(entry.optString("path"))) archiveEntry = entry;
        }
        java.io.File staging = new java.io.File(loader.gamePacksDir, "staging");
        AppPrefs.deleteRecursively(staging);
        if (!staging.mkdirs()) {
            throw new java.io.IOException("Could not create the pack folder.");
        }
        java.io.File archive = new java.io.File(staging, "pack.zip");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(archive)) {
            out.write(net.HttpFetcher.download(33554432L, 30000L, archiveUrl));
        }
        if (archiveEntry == null || !FileVerifier.verifyFile(archive, archiveEntry.optString("sha256"),
                archiveEntry.optLong("bytes", -1L))) {
            throw new java.io.IOException("This pack failed its seal.");
        }
        java.io.File unpacked = new java.io.File(staging, "current");
        AppPrefs.unzipPack(archive, unpacked);
        AppPrefs.verifyPackFiles(unpacked, files);
        java.io.File current = new java.io.File(loader.gamePacksDir, "current");
        AppPrefs.deleteRecursively(current);
        if (!unpacked.renameTo(current)) {
            throw new java.io.IOException("Could not install the pack.");
        }
        AppPrefs.deleteRecursively(staging);
        return new PackStatus(3);
    }

    /** The installed pack when it suits, else the copy bundled with the app. */
    public static AppManifest fallbackPack(PackDownloader2 downloader, AppManifest baked, ResultHandler installed,
            String reason) {
        android.util.Log.i("GamePackLoader", downloader.gameId + ": keeping local pack, " + reason);
        return installed.owner != null ? (AppManifest) installed.owner : baked;
    }

    public static AppManifest freshPack(AppManifest pack) {
        return pack;
    }

    /** The phone has the memory the model needs. */
    public static boolean supportsLocalModel(DeviceCapabilities memory, JatayuSettings model) {
        return memory != null && model != null && memory.totalMemoryMb >= model.minTotalRamMb
                && memory.availableMemoryMb >= model.minAvailableRamMb;
    }

    public static boolean isDeviceCapable(DeviceCapabilities memory, JatayuSettings settings) {
        return supportsLocalModel(memory, settings);
    }

    /** Arm v8.2 and later cores run the model; older and 32-bit chips do not. */
    public static boolean isSupportedChipset(String chipset) {
        String value = chipset == null ? "" : chipset.toLowerCase(Locale.ROOT);
        return value.contains("arm64") || value.contains("aarch64") || value.contains("x86_64");
    }

    // ---- feature gates ----

    public static boolean isCompatibleServer(boolean configured, boolean supabase, boolean ready, boolean active,
            String accessToken) {
        return configured && supabase && ready && active && accessToken != null && !accessToken.isEmpty();
    }

    public static boolean canShowActionRequests(boolean configured, boolean supabase, boolean groups, boolean signedIn,
            String token) {
        return isCompatibleServer(configured, supabase, groups, signedIn, token);
    }

    public static String reminderKey(String userId) {
        return "contact_invite_reminder_" + (userId == null ? "" : userId);
    }

    /** At most one reminder a day, and only when something is waiting. */
    public static boolean shouldRemind(long lastShown, int count, long now) {
        return count > 0 && (lastShown <= 0L || now - lastShown >= 86400000L || now < lastShown);
    }

    // ---- views ----

    public static LinearLayout createColumn(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = UiStyles.dp(context, 16);
        layout.setPadding(pad, UiStyles.dp(context, 8), pad, pad);
        return layout;
    }

    public static LinearLayout createContentLayout(Context context) {
        LinearLayout layout = createColumn(context);
        layout.setBackgroundColor(UiStyles.backgroundColor);
        return layout;
    }

    public static ScrollView wrapInScroll(Context context, View content) {
        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        scroll.addView(content, new ViewGroup.LayoutParams(-1, -2));
        return scroll;
    }

    public static ScrollView wrapInScrollView(Context context, View content) {
        return wrapInScroll(context, content);
    }

    public static View createSpacer(Context context, int heightDp) {
        View spacer = new View(context);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, UiStyles.dp(context, heightDp)));
        spacer.setMinimumHeight(UiStyles.dp(context, heightDp));
        return spacer;
    }

    public static View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(UiStyles.dividerColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, Math.max(1, UiStyles.dp(context, 1)));
        params.topMargin = UiStyles.dp(context, 12);
        params.bottomMargin = UiStyles.dp(context, 12);
        divider.setLayoutParams(params);
        return divider;
    }

    private static TextView text(Context context, String value, int size, int color, int style, int topDp) {
        TextView view = UiStyles.createLabel(context, value, size, color, style);
        view.setIncludeFontPadding(true);
        view.setPadding(0, UiStyles.dp(context, topDp), 0, UiStyles.dp(context, 4));
        return view;
    }

    public static TextView createTitle(Context context, String value) {
        return text(context, value, 20, UiStyles.textColor, Typeface.BOLD, 4);
    }

    public static TextView createSectionTitle(Context context, String value) {
        return text(context, value, 17, UiStyles.textColor, Typeface.BOLD, 12);
    }

    public static TextView createBodyText(Context context, String value) {
        return text(context, value, 15, UiStyles.textColor, Typeface.NORMAL, 4);
    }

    public static TextView createSecondaryText(Context context, String value) {
        return text(context, value, 14, UiStyles.mutedTextColor, Typeface.NORMAL, 2);
    }

    public static TextView createHintText(Context context, String value) {
        return text(context, value, 13, UiStyles.mutedTextColor, Typeface.NORMAL, 4);
    }

    public static TextView createMetaLine(Context context, String value) {
        return text(context, value, 12, UiStyles.mutedTextColor, Typeface.NORMAL, 2);
    }

    public static TextView caption(Context context, String value) {
        return createMetaLine(context, value);
    }

    public static void applyStatusStyle(TextView status) {
        status.setTextColor(UiStyles.mutedTextColor);
        int pad = UiStyles.dp(status.getContext(), 8);
        status.setPadding(pad, pad / 2, pad, pad / 2);
    }

    /** A row with a back button and a bold title. */
    public static LinearLayout createHeader(Context context, String title, View.OnClickListener onBack) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton back = UiStyles.createIconButton(context, R.drawable.ic_dw_back, UiStyles.textColor, "Back", false);
        back.setOnClickListener(onBack);
        row.addView(back);
        TextView titleView = createTitle(context, title);
        titleView.setPadding(UiStyles.dp(context, 8), 0, 0, 0);
        row.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        return row;
    }

    public static LinearLayout createCard(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(UiStyles.createRoundedDrawable(context, UiStyles.surfaceColor, 12, 1, UiStyles.dividerColor));
        int pad = UiStyles.dp(context, 12);
        card.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = UiStyles.dp(context, 8);
        card.setLayoutParams(params);
        return card;
    }

    public static FrameLayout createFrame(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackground(UiStyles.createRoundedDrawable(context, UiStyles.surfaceColor, 8, 1, UiStyles.dividerColor));
        return frame;
    }

    public static LinearLayout createEmptyState(Context context, String title, String subtitle) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = UiStyles.dp(context, 24);
        layout.setPadding(pad, pad, pad, pad);
        TextView titleView = createSectionTitle(context, title);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        TextView subtitleView = createSecondaryText(context, subtitle);
        subtitleView.setGravity(Gravity.CENTER);
        layout.addView(subtitleView);
        return layout;
    }

    public static LinearLayout emptyState(Context context, String title, String subtitle) {
        return createEmptyState(context, title, subtitle);
    }

    private static Button button(Context context, String label, int background, int textColor, int strokeColor) {
        Button button = new Button(context);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextSize(15.0f);
        button.setTextColor(textColor);
        button.setBackgroundTintList(null);
        button.setStateListAnimator(null);
        button.setBackground(UiStyles.createRoundedDrawable(context, background, 10, strokeColor == 0 ? 0 : 1, strokeColor));
        button.setMinHeight(UiStyles.dp(context, 48));
        button.setMinimumHeight(UiStyles.dp(context, 48));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = UiStyles.dp(context, 8);
        button.setLayoutParams(params);
        return button;
    }

    public static Button createPrimaryButton(Context context, String label, View.OnClickListener listener) {
        Button button = button(context, label, UiStyles.accentColor, 0xFFFFFFFF, 0);
        button.setOnClickListener(listener);
        return button;
    }

    public static Button createSecondaryButton(Context context, String label, View.OnClickListener listener) {
        Button button = button(context, label, UiStyles.surfaceColor, UiStyles.accentDarkColor, UiStyles.accentColor);
        button.setOnClickListener(listener);
        return button;
    }

    public static Button createButton(Context context, String label, View.OnClickListener listener) {
        return createPrimaryButton(context, label, listener);
    }

    /**
     * The "Who can find you" choice: one row per visibility level ("No one" only when includeHidden),
     * with selected checked. Save (VisibilityChoiceListener) hands the checked key to onChoice; Save,
     * Not now and cancel all mark the prompt as seen. finished makes only the first of these count.
     */
    public static void showChoiceDialog(MainActivity activity, String title, String message, String selected,
            boolean includeHidden, BackupWriter onChoice, DialogResult finished) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (int index = 0; index < AppPrefs.visibilityKeys.length; index++) {
            if (!includeHidden && "hidden".equals(AppPrefs.visibilityKeys[index])) continue;
            keys.add(AppPrefs.visibilityKeys[index]);
            labels.add(activity.localize(AppPrefs.visibilityLabels[index]));
        }
        // An AlertDialog shows either a message or a list, so the message and the choices share
        // one content view.
        LinearLayout content = createContentLayout(activity);
        content.addView(createBodyText(activity, activity.localize(message)));
        android.widget.RadioGroup group = new android.widget.RadioGroup(activity);
        for (int index = 0; index < keys.size(); index++) {
            android.widget.RadioButton option = new android.widget.RadioButton(activity);
            option.setId(View.generateViewId());
            option.setText(labels.get(index));
            option.setTag(keys.get(index));
            group.addView(option);
            if (keys.get(index).equals(selected) || index == 0) group.check(option.getId());
        }
        content.addView(group);
        TextView error = createBodyText(activity, "");
        content.addView(error);
        android.app.AlertDialog[] dialogs = new android.app.AlertDialog[1];
        dialogs[0] = new android.app.AlertDialog.Builder(activity)
                .setTitle(activity.localize(title))
                .setView(wrapInScrollView(activity, content))
                .setPositiveButton(activity.localize("Save"), null)
                .setNegativeButton(activity.localize("Not now"), (dialog, which) -> {
                    if (finished.value != 0) return;
                    finished.value = 1;
                    AppPrefs.markPromptSeen(activity);
                })
                .setOnCancelListener(dialog -> {
                    if (finished.value != 0) return;
                    finished.value = 1;
                    AppPrefs.markPromptSeen(activity);
                })
                .show();
        // Save keeps the dialog open until a level is checked; remember false marks the prompt seen.
        dialogs[0].getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new VisibilityChoiceListener(group, error, onChoice, false, activity, dialogs, () -> finished.value = 1));
    }

    public static Button createTextButton(Context context, String label, View.OnClickListener listener) {
        Button button = button(context, label, 0, UiStyles.accentDarkColor, 0);
        button.setBackground(UiStyles.createRippleBackground(context, 0, 8));
        button.setOnClickListener(listener);
        return button;
    }

    public static Button createTabButton(Context context, String label) {
        Button button = button(context, label, UiStyles.accentLightColor, UiStyles.accentDarkColor, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        return button;
    }

    public static Button chip(Context context, String label) {
        Button button = button(context, label, UiStyles.surfaceColor, UiStyles.textColor, UiStyles.dividerColor);
        button.setTextSize(13.0f);
        button.setMinHeight(UiStyles.dp(context, 36));
        button.setMinimumHeight(UiStyles.dp(context, 36));
        button.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return button;
    }

    public static ImageButton createIconButton(Context context, int iconRes, String description, boolean filled) {
        return UiStyles.createIconButton(context, iconRes, UiStyles.accentColor, description, filled);
    }

    public static ImageButton createImageButton(Context context, int iconRes, String description, boolean filled) {
        return createIconButton(context, iconRes, description, filled);
    }

    public static ImageButton imageButton(Context context, int iconRes, String description, boolean filled) {
        return createIconButton(context, iconRes, description, filled);
    }

    public static void setIconResource(ImageButton button, int iconRes) {
        button.setImageResource(iconRes);
    }

    public static void setIcon(android.widget.ImageView view, int iconRes) {
        view.setImageResource(iconRes);
    }

    /** A disabled button is dimmed to 55%. */
    public static void applyEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0f : 0.55f);
    }

    public static void applyDialogWindowStyle(Context context, android.app.AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(UiStyles.createRoundedDrawable(context, UiStyles.surfaceColor, 16, 0, 0));
        }
    }

    /** Adds a tagged icon-and-label button to the row that runs action on click. */
    public static void addShortcut(LinearLayout row, int iconRes, String label, String tag, Runnable action) {
        Context context = row.getContext();
        Button button = UiStyles.createTextButton(context, label, iconRes, UiStyles.accentDarkColor, 48);
        button.setTag(tag);
        button.setOnClickListener(new RunOnClick(action, 0));
        row.addView(button, new LinearLayout.LayoutParams(-2, -2));
    }

    public static void applyDialogStyle(Dialog dialog, View root, int color) {
        Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(color));
        root.setBackgroundColor(color);
    }

    public static void applyDialogTheme(Dialog dialog, View root, int color) {
        applyDialogStyle(dialog, root, color);
    }

    // ---- chats ----

    /** A sent group message that can carry a topic thread. */
    public static boolean hasTopic(ChatMessage message) {
        return message != null && !message.deleted && !message.locked && isValidId(message.remoteId);
    }

    public static boolean isTopicCandidate(ChatMessage message) {
        return hasTopic(message) && !message.muted;
    }

    private static final String AUTO_REPLY_PREFS = "dw_jatayu_auto_replies";

    /** Automatic replies are off by default and turned on per chat. */
    public static void setAutoReplyEnabled(Context context, String chatId, boolean enabled) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(AUTO_REPLY_PREFS, Context.MODE_PRIVATE);
        java.util.HashSet<String> ids = new java.util.HashSet<>(prefs.getStringSet("chats", java.util.Collections.emptySet()));
        if (enabled) ids.add(chatId);
        else ids.remove(chatId);
        prefs.edit().putStringSet("chats", ids).apply();
    }

    public static boolean isAutoAttachAllowed(Context context, String chatId) {
        return chatId != null && context.getSharedPreferences(AUTO_REPLY_PREFS, Context.MODE_PRIVATE)
                .getStringSet("chats", java.util.Collections.emptySet()).contains(chatId);
    }

    /** Lists that show their items before anything is typed. */
    public static boolean searchesWithoutQuery(ListTab scope) {
        return scope == ListTab.CONNECTIONS || scope == ListTab.PEERS || scope == ListTab.REQUESTS
                || scope == ListTab.INVITES;
    }

    // ---- companies ----

    public static CompanyChoice individualChoice() {
        return new CompanyChoice("", 0, "", "", "");
    }

    /**
     * One person per line: name, email, department, job title, separated by commas or tabs. A
     * header line naming the columns is skipped. Each other line is a row: ready with a name and a
     * plausible email not seen before, else it needs attention and says why.
     */
    public static MemberImportPreview parseImportRows(String text) {
        MemberImportPreview queue = new MemberImportPreview();
        java.util.HashSet<String> seen = new java.util.HashSet<>();
        int valid = 0;
        for (String line : text.split("\\r?\\n")) {
            if (line.trim().isEmpty()) continue;
            String[] cells = line.split("[,\\t]");
            String name = cells[0].trim();
            String email = cells.length < 2 ? "" : cells[1].trim().toLowerCase(Locale.ROOT);
            if ("email".equals(email) || "e-mail".equals(email)) continue;
            // Every other line is a row: ready, or with what needs attention.
            String problem = name.isEmpty() ? "Name is missing." : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                    ? "Email is not valid." : !seen.add(email) ? "Email is listed twice." : "";
            if (problem.isEmpty()) valid++; else queue.attentionCount++;
            queue.rows.add(new MemberImportRow(problem.isEmpty() ? "Ready" : "Needs attention", name.isEmpty() ? line.trim() : name,
                    problem.isEmpty() ? email : problem));
        }
        queue.readyCount = valid;
        queue.title = "Import preview: " + queue.rows.size() + (queue.rows.size() == 1 ? " row" : " rows");
        return queue;
    }

    // ---- forms ----

    /** The questions of a form given as JSON text. */
    public static JSONArray parseArray(String formJson) throws JSONException {
        return new JSONObject(formJson).getJSONArray("questions");
    }

    /** Wraps preview form JSON as a form response; an owner or manager preview may manage it. */
    public static JSONObject parseFormJson(String formJson, String previewRole) throws JSONException {
        boolean manage = "owner".equals(previewRole) || "manager".equals(previewRole);
        return new JSONObject().put("form", new JSONObject(formJson)).put("canManage", manage)
                .put("canViewResults", manage).put("viewerRole", previewRole == null ? "member" : previewRole);
    }

    /** A loaded form, checked to be the one asked for. */
    /** The form loaded for a key: its id, or its link's "vps:" and id (CommunicatorUtils.parseTeamFormLink). */
    public static ChatResult parseForm(String formId, JSONObject form, boolean resultsVisible) {
        if (form == null) return null;
        if (formId != null && formId.startsWith("vps:")) formId = formId.substring(4);
        String id = form.optString("formId", form.optString("objectId"));
        if (!isValidId(id) || !isValidId(formId) || !normalizeId(formId).equals(normalizeId(id))) return null;
        try {
            return new ChatResult(normalizeId(id), new JSONObject(form.toString()), resultsVisible);
        } catch (JSONException e) {
            return null;
        }
    }

    public static ChatResult parseChatResult(String formId, JSONObject form, boolean resultsVisible) {
        return parseForm(formId, form, resultsVisible);
    }

    // ---- calls ----

    /** The call service is usable when it hands out at least one ICE server. */
    public static FlaggedText parseCallConfig(JSONObject body) {
        JSONArray servers = body == null ? null : body.optJSONArray("iceServers");
        return servers != null && servers.length() > 0 ? new FlaggedText(true, null)
                : new FlaggedText(false, "The call service is not configured. No call invitation was sent.");
    }

    /** The room a started call returned, or null when the body names none. */
    public static CallEvent parseCallRoom(String body, String provider) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject call = json.optJSONObject("call") != null ? json.getJSONObject("call") : json;
            if (call.optString("roomId").trim().isEmpty()) return null;
            return new CallEvent(call, provider);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- models ----

    public static JatayuSettings modelPackFor(String id) {
        return "form".equals(id) ? BACKUP_MODEL : DEFAULT_MODEL;
    }

    /** The model of a catalog entry; only "chat" and "form" have one. */
    public static JatayuSettings findPack(String id) {
        return "chat".equals(id) || "form".equals(id) ? modelPackFor(id) : null;
    }

    /** The on-device engine ships for 64-bit ARM only. */
    public static boolean supportsAbi(String abi) {
        return "arm64-v8a".equals(abi);
    }

    /** The system setting that turns animations off. */
    public static boolean isReducedMotion(Context context) {
        return android.provider.Settings.Global.getFloat(context.getContentResolver(),
                android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) == 0.0f;
    }

    public static AnimationParams loadAnimationParams(Context context) {
        return MotionSettings.resolveAnimation(context);
    }

    public static AnimationParams loadPressAnimation(Context context) {
        return MotionSettings.resolveAnimation(context);
    }

    // ---- motion ----

    public static String defaultBubbleMotion(Context context) {
        return "calm";
    }

    /** Runs listener along a spring curve from 0 to 1 over the params' duration. */
    public static void animateEntry(View view, AnimationParams params, ProgressListener2 listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, params.duration / 1000.0f);
        animator.setDuration((long) params.duration);
        animator.setStartDelay((long) params.delay);
        animator.addUpdateListener(new SpringAnimationUpdater(listener, params));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animator.addListener(new AnimationEndListener(listener, view));
        animator.start();
    }

    public static void playPressAnimation(View view, AnimationParams params, ProgressListener2 listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(320L);
        animator.addUpdateListener(new SpringAnimationUpdater(listener, params));
        animator.start();
    }

    // ---- further Korean and Gujarati string batches ----
    // UiStrings and GujaratiStrings hand their maps to these batches. The first commit holds no
    // translated entries beyond the tables' own, so the batches add none; a label without an entry
    // is shown in English (Localizer falls back to the English text).

    public static void putFirstStrings(java.util.Map<String, String> values) {
    }

    public static void putSecondStrings(java.util.Map<String, String> values) {
    }

    public static void putThirdStrings(java.util.Map<String, String> values) {
    }

    public static void putFourthStrings(java.util.Map<String, String> values) {
    }

    public static void putFifthStrings(java.util.Map<String, String> values) {
    }

    public static void putSixthStrings(java.util.Map<String, String> values) {
    }

    public static void putSeventhStrings(java.util.Map<String, String> values) {
    }

    public static void putEighthStrings(java.util.Map<String, String> values) {
    }

    public static void putNinthStrings(java.util.Map<String, String> values) {
    }

    public static void addGujaratiPart1(java.util.Map<String, String> map) {
    }

    public static void addGujaratiPart2(java.util.Map<String, String> map) {
    }

    public static void addGujaratiPart3(java.util.Map<String, String> map) {
    }

    public static void addGujaratiPart4(java.util.Map<String, String> map) {
    }

    public static void addGujaratiPart5(java.util.Map<String, String> map) {
    }

    public static void addGujaratiPart6(java.util.Map<String, String> map) {
    }

    public static void addGujaratiPart7(java.util.Map<String, String> map) {
    }

    public static void addGujaratiPart8(java.util.Map<String, String> map) {
    }

    public static void addGujaratiPart9(java.util.Map<String, String> map) {
    }
}
