/*
 * Checks and normalizes work records such as projects, tasks, schedules and reports held as JSON,
 * and builds request bodies from them. Each failed rule raises IllegalArgumentException through
 * require with a message meant for the user, while missing or mistyped fields surface as
 * JSONException from the org.json getters. Validators work on a deep copy made by copyJson and
 * return it, and identifiers go through normalizeUuid, which also gives the lowercase form used
 * when comparing ids and writing requests.
 */
package com.dw.communication;

import java.security.NoSuchAlgorithmException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WorkValidation {
    public static final List WORK_ACTIONS = Arrays.asList("overview", "saveProject", "project", "saveTask", "taskStatus", "saveSchedule", "occurrence", "completeOccurrence", "report", "chatInbox");
    public static final List taskStatuses = Arrays.asList("todo", "in_progress", "blocked", "done");
    public static final List WORK_ITEM_TYPES = Arrays.asList("task", "audit_action", "approval", "occurrence");
    /**
     * uuuu with the STRICT resolver rejects impossible dates such as a 30th of February instead of
     * adjusting them.
     */
    public static final DateTimeFormatter LOCAL_DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm").withResolverStyle(ResolverStyle.STRICT);

    /**
     * A form with canManage TRUE is enough when overview and form are both present. Otherwise the
     * task must carry canManage TRUE and its form_id must name the same form as the form's id
     * after toVpsFormId, so a bare UUID matches the same UUID with a vps: prefix; an invalid id
     * throws instead of returning false.
     */
    public static boolean canAccessForm(WorkSnapshot overview, JSONObject task, JSONObject form) {
        return (overview == null || form == null || !Boolean.TRUE.equals(form.opt("canManage"))) ? hasManageAccess(task) && form != null && toVpsFormId(task.optString("form_id")).equals(toVpsFormId(form.optString("id"))) : true;
    }

    public static JSONObject createConversationRequest(String conversationId) throws JSONException {
        return new JSONObject().put("conversationId", normalizeUuid(conversationId));
    }

    public static JSONObject validateProject(String conversationId, JSONObject project) throws JSONException {
        JSONObject jSONObject = copyJson(project);
        String strNormalizeUuid = normalizeUuid(conversationId);
        // These id checks only validate; the normalized results are not written back, so the copy
        // keeps the incoming text.
        normalizeUuid(jSONObject.getString("id"));
        normalizeUuid(jSONObject.getString("creator_id"));
        // Both sides are normalized, so a case difference in the conversation id does not cause a
        // mismatch.
        require("Project belongs to another group.", strNormalizeUuid.equals(normalizeUuid(jSONObject.getString("conversation_id"))));
        requireTrimmedText(jSONObject.getString("name"), 120, true, "Project name");
        requireTrimmedText(jSONObject.getString("objective"), 4000, false, "Objective");
        require("Invalid project status.", Arrays.asList("active", "closed").contains(jSONObject.getString("status")));
        getIntInRange(jSONObject, "version", 1, 100000);
        return jSONObject;
    }

    public static JSONObject validateTask(String projectId, JSONObject task) throws JSONException {
        JSONObject jSONObject = copyJson(task);
        normalizeUuid(jSONObject.getString("id"));
        require("Task belongs to another project.", normalizeUuid(projectId).equals(normalizeUuid(jSONObject.getString("project_id"))));
        normalizeUuid(jSONObject.getString("assignee_id"));
        requireTrimmedText(jSONObject.getString("title"), 120, true, "Task title");
        require("Invalid task status.", taskStatuses.contains(jSONObject.getString("status")));
        getIntInRange(jSONObject, "version", 1, 100000);
        getRequiredBoolean("milestone", jSONObject);
        // due_at must exist but may be JSON null; when set it must parse as a date with an offset.
        require("Missing task deadline.", jSONObject.has("due_at"));
        if (!jSONObject.isNull("due_at")) {
            parseWorkDate(jSONObject.getString("due_at"));
        }
        JSONArray jSONArray = jSONObject.getJSONArray("dependency_ids");
        HashSet hashSet = new HashSet();
        // The count limit is checked before the loop, and duplicates are found after
        // normalization, so the same UUID in upper and lower case counts as a duplicate.
        require("Choose at most 20 dependencies.", jSONArray.length() <= 20);
        for (int i = 0; i < jSONArray.length(); i++) {
            require("Duplicate dependency.", hashSet.add(normalizeUuid(jSONArray.getString(i))));
        }
        return jSONObject;
    }

    public static JSONObject buildTaskStatusUpdate(String projectId, NestedScrollHelper value, JSONObject task, String status, String note, RequestIdTracker apiClient) throws JSONException, NoSuchAlgorithmException {
        require("Only the assignee or project manager can update this task.", isAssigneeOrManager(value, task));
        require("Choose a task status.", taskStatuses.contains(status));
        // Moving to done needs every dependency found in value.tasks with status done; a
        // dependency id with no matching task fails the check too.
        if ("done".equals(status)) {
            JSONArray jSONArray = task.getJSONArray("dependency_ids");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObjectFindById = findById((ArrayList) value.tasks, jSONArray.getString(i));
                require("Complete the dependencies first.", (jSONObjectFindById == null || !"done".equals(jSONObjectFindById.optString("status"))) ? false : true);
            }
        } else if ("done".equals(task.getString("status"))) {
            // Reopening is blocked while a completed task still depends on this one
            Iterator it = ((ArrayList) value.tasks).iterator();
            while (it.hasNext()) {
                JSONObject jSONObject = (JSONObject) it.next();
                if ("done".equals(jSONObject.optString("status"))) {
                    JSONArray jSONArray2 = jSONObject.getJSONArray("dependency_ids");
                    for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                        require("Reopen completed dependent tasks first.", !task.getString("id").equals(jSONArray2.getString(i2)));
                    }
                }
            }
        }
        // The projectId argument fills the conversationId field, while the projectId in the body
        // is the id of value.project; the version sent is the task's current version, and the note
        // is trimmed, optional and at most 4000 code points.
        return apiClient.withRequestId("taskStatus", withConversationField(projectId, "projectId", ((JSONObject) value.project).getString("id")).put("taskId", task.getString("id")).put("version", task.getInt("version")).put("status", status).put("note", requireTrimmedText(note, 4000, false, "Task note")));
    }

    public static JSONObject validateSchedule(JSONObject schedule) throws JSONException {
        JSONObject jSONObject = copyJson(schedule);
        normalizeUuid(jSONObject.getString("id"));
        normalizeUuid(jSONObject.getString("creator_id"));
        toVpsFormId(jSONObject.getString("form_id"));
        requireTrimmedText(jSONObject.getString("name"), 120, true, "Schedule name");
        getIntInRange(jSONObject, "version", 1, 100000);
        require("Invalid schedule frequency.", Arrays.asList("daily", "weekdays", "weekly", "monthly").contains(jSONObject.getString("frequency")));
        // The zone must be one of the platform's available zone ids, a region name such as
        // Europe/Paris; a bare offset such as +02:00 is not in that set.
        require("Unsupported schedule time zone.", ZoneId.getAvailableZoneIds().contains(jSONObject.getString("time_zone")));
        getIntInRange(jSONObject, "due_hours", 1, 720);
        getRequiredBoolean("enabled", jSONObject);
        getRequiredBoolean("automatic_report", jSONObject);
        getRequiredBoolean("canManage", jSONObject);
        JSONArray jSONArray = jSONObject.getJSONArray("assignee_ids");
        HashSet hashSet = new HashSet();
        require("Choose 1 to 100 assignees.", jSONArray.length() >= 1 && jSONArray.length() <= 100);
        for (int i = 0; i < jSONArray.length(); i++) {
            require("Duplicate schedule assignee.", hashSet.add(normalizeUuid(jSONArray.getString(i))));
        }
        return jSONObject;
    }

    public static void validateReport(JSONObject report) throws JSONException {
        normalizeUuid(report.getString("schedule_id"));
        requireTrimmedText(report.getString("name"), 120, true, "Report name");
        parseWorkDate(report.getString("window_at"));
        parseWorkDate(report.getString("created_at"));
    }

    /**
     * Each require failure passes straight through with its own message, since
     * IllegalArgumentException is not a DateTimeException; only a parse failure, such as month 13
     * or hour 25 that still fits the digit pattern, becomes the general message.
     */
    public static void validateLocalDateTime(String value, String zoneId) {
        try {
            require("Choose an IANA time zone.", ZoneId.getAvailableZoneIds().contains(zoneId));
            require("Choose a local date and time.", value != null && value.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}"));
            LocalDateTime localDateTime = LocalDateTime.parse(value, LOCAL_DATE_TIME_FORMAT);
            require("Choose a date from 2000 to 2100.", localDateTime.getYear() >= 2000 && localDateTime.getYear() <= 2100);
        } catch (DateTimeException dateTimeException) {
            throw new IllegalArgumentException("Choose a valid local date, time and time zone.");
        }
    }

    public static String verifyViewerAccount(String displayedAccountId, JSONObject overview) throws JSONException {
        String strNormalizeUuid = normalizeUuid(overview.getString("viewerId"));
        // A null or empty displayed id is accepted; otherwise it must equal the normalized
        // viewerId exactly, so it has to be in lowercase canonical form already.
        require("Account changed. Reopen Work.", displayedAccountId == null || displayedAccountId.isEmpty() || strNormalizeUuid.equals(displayedAccountId));
        return strNormalizeUuid;
    }

    public static JSONObject withConversationField(String conversationId, String fieldName, String entityId) throws JSONException {
        return createConversationRequest(conversationId).put(fieldName, normalizeUuid(entityId));
    }

    /**
     * Rejects a list longer than maxItems before copying any element; each element must be an
     * object with a UUID id, and two records whose ids normalize to the same value are refused.
     */
    public static ArrayList getWorkList(JSONObject response, String fieldName, int maxItems) throws JSONException {
        JSONArray jSONArray = response.getJSONArray(fieldName);
        require("Work list is too large.", jSONArray.length() <= maxItems);
        ArrayList arrayList = new ArrayList();
        HashSet hashSet = new HashSet();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObjectCopyJson = copyJson(jSONArray.getJSONObject(i));
            require("Duplicate work record.", hashSet.add(normalizeUuid(jSONObjectCopyJson.getString("id"))));
            arrayList.add(jSONObjectCopyJson);
        }
        return arrayList;
    }

    /**
     * UUID.fromString accepts shortened groups, so comparing its canonical lowercase output with
     * the input, ignoring case, rejects anything but the full 8-4-4-4-12 form; an uppercase id is
     * accepted and returned in lowercase, and a null value makes fromString throw into the same
     * error.
     */
    public static String normalizeUuid(String value) {
        try {
            String string = UUID.fromString(value).toString();
            if (string.equalsIgnoreCase(value)) {
                return string;
            }
        } catch (RuntimeException e) {
            // reported as an invalid identifier below
        }
        throw new IllegalArgumentException("Invalid work identifier.");
    }

    /**
     * Parsing the serialized text yields a deep copy, so later changes to either object do not
     * reach the other.
     */
    public static JSONObject copyJson(JSONObject source) throws JSONException {
        return new JSONObject(source.toString());
    }

    // Serializes with object keys in sorted order
    public static String canonicalJson(Object val) throws JSONException {
        if ((val instanceof JSONObject)) {
            JSONObject jSONObject = (JSONObject) val;
            ArrayList arrayList = new ArrayList();
            Iterator itKeys = jSONObject.keys();
            while (itKeys.hasNext()) {
                arrayList.add((String) itKeys.next());
            }
            // Keys sort in String natural order, which compares UTF-16 code units, so uppercase
            // letters come before lowercase.
            Collections.sort(arrayList);
            // Entries are separated by commas. {"b":1,"a":2} becomes
            // {"a":2,"b":1}.
            StringBuilder sb = new StringBuilder("{");
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                sb.append(JSONObject.quote(str)).append(':').append(canonicalJson(jSONObject.get(str)));
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            return sb.append('}').toString();
        }
        // Arrays keep their element order; JSON null and Java null both print as null, strings are
        // quoted, and numbers and booleans use their own toString, so a Double 1.0 prints as 1.0.
        if (!(val instanceof JSONArray)) {
            if (val == null || val == JSONObject.NULL) {
                return "null";
            }
            return val instanceof String ? JSONObject.quote((String) val) : val.toString();
        }
        JSONArray jSONArray = (JSONArray) val;
        StringBuilder sb2 = new StringBuilder("[");
        for (int i = 0; i < jSONArray.length(); i++) {
            if (i > 0) {
                sb2.append(',');
            }
            sb2.append(canonicalJson(jSONArray.get(i)));
        }
        return sb2.append(']').toString();
    }

    public static Instant parseWorkDate(String value) {
        try {
            // The text must carry an offset, Z or +hh:mm in ISO-8601 form; a value without one, or
            // null, fails with the same message.
            return OffsetDateTime.parse(value).toInstant();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid work date.");
        }
    }

    /**
     * Any Number is accepted if its double value is finite, whole and inside the inclusive range:
     * 3.0 passes and returns 3, while 3.5 or NaN fails.
     */
    public static int getIntInRange(JSONObject jSONObject, String str, int i, int i2) throws JSONException {
        Object obj = jSONObject.get(str);
        require("Invalid " + str + ".", obj instanceof Number);
        double dDoubleValue = ((Number) obj).doubleValue();
        require("Invalid " + str + ".", Double.isFinite(dDoubleValue) && dDoubleValue == Math.rint(dDoubleValue) && dDoubleValue >= ((double) i) && dDoubleValue <= ((double) i2));
        return (int) dDoubleValue;
    }

    public static boolean getRequiredBoolean(String str, JSONObject jSONObject) throws JSONException {
        // A missing key throws JSONException from get; a present non-Boolean value, such as the
        // string true, fails with the same permissions message whatever the key.
        require("Invalid work permissions.", jSONObject.get(str) instanceof Boolean);
        return jSONObject.getBoolean(str);
    }

    public static String requireTrimmedText(String value, int maxCodePoints, boolean required, String label) {
        String str = value == null ? "" : value;
        int length = str.length();
        int iCodePointAt = 0;
        // Trims whitespace, space characters and NEL (U+0085) from both ends
        while (iCodePointAt < length) {
            int codePoint = str.codePointAt(iCodePointAt);
            if (!Character.isWhitespace(codePoint) && !Character.isSpaceChar(codePoint) && codePoint != 133) {
                break;
            }
            iCodePointAt += Character.charCount(codePoint);
        }
        while (length > iCodePointAt) {
            int codePoint = str.codePointBefore(length);
            if (!Character.isWhitespace(codePoint) && !Character.isSpaceChar(codePoint) && codePoint != 133) {
                break;
            }
            length -= Character.charCount(codePoint);
        }
        String strSubstring = str.substring(iCodePointAt, length);
        // The trimmed text fails on any NUL character, on more than maxCodePoints code points, or
        // on being empty when required; null input counts as empty, and "  Plan  " comes back as
        // "Plan".
        require(label.concat(" is required or too long."), strSubstring.indexOf(0) < 0 && strSubstring.codePointCount(0, strSubstring.length()) <= maxCodePoints && (!required || !strSubstring.isEmpty()));
        return strSubstring;
    }

    public static void require(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static boolean isAssigneeOrManager(NestedScrollHelper value, JSONObject task) {
        // False on null arguments; otherwise value.canManage grants access, or value.scrollView
        // must equal the task's assignee_id exactly.
        return (value == null || task == null) ? false : value.canManage || ((String) value.scrollView).equals(task.optString("assignee_id"));
    }

    /**
     * Returns the first element whose id equals the given id exactly, or null; every element must
     * be a JSONObject.
     */
    public static JSONObject findById(List list, String id) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            JSONObject jSONObject = (JSONObject) it.next();
            if (id.equals(jSONObject.optString("id"))) {
                return jSONObject;
            }
        }
        return null;
    }

    /**
     * Depth-first search along dependency_ids from current towards target, with hashSet holding
     * visited ids so cycles end. Example: A needs B and B needs C; from A the search visits B,
     * then reaches C and returns true. An id with no task ends that branch, and each query needs a
     * fresh set because visited ids are skipped.
     */
    public static boolean hasDependencyPath(String current, String target, List list, HashSet hashSet) throws JSONException {
        if (current.equals(target)) {
            return true;
        }
        if (!hashSet.add(current)) {
            return false;
        }
        JSONObject jSONObjectFindById = findById(list, current);
        if (jSONObjectFindById == null) {
            return false;
        }
        JSONArray jSONArray = jSONObjectFindById.getJSONArray("dependency_ids");
        for (int i = 0; i < jSONArray.length(); i++) {
            if (hasDependencyPath(jSONArray.getString(i), target, list, hashSet)) {
                return true;
            }
        }
        return false;
    }

    public static String toVpsFormId(String value) {
        require("Choose a VPS form.", (value == null || value.isEmpty()) ? false : true);
        // Only one vps: prefix is removed before normalizing, so a prefixed uppercase UUID and the
        // same bare lowercase UUID both come back as vps: plus the lowercase form; a bare vps:
        // fails as an invalid identifier.
        return "vps:".concat(normalizeUuid(value.startsWith("vps:") ? value.substring(4) : value));
    }

    public static boolean hasManageAccess(JSONObject overview) {
        // Only a Boolean TRUE counts; the string true or a missing key does not.
        return overview != null && Boolean.TRUE.equals(overview.opt("canManage"));
    }
}
