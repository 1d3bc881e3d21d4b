/*
 * The constructor fills the editable fields from a stored schedule JSON, or keeps the defaults for
 * a new schedule when given null. toRequest checks the edited values against a WorkSnapshot:
 * version, manage access, form access, start time, due hours, frequency and assignees. Any failed
 * check aborts through WorkValidation.require. When the checks pass, it builds the saveSchedule
 * request and tags it with a request id through the tracker. An empty id marks a new schedule,
 * which must carry version 0 and is sent with a null scheduleId.
 */
package com.dw.communication;

import java.security.NoSuchAlgorithmException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Editable form schedule that validates its values and builds the save request. */
public final class FormSchedule {
    public String id = "";
    public String name = "";
    public String formId = "";
    public String frequency = "weekly";
    public String timeZone = ZoneId.systemDefault().getId();
    public String startLocal = "";
    public String dueHours = "24";
    public int version;
    public boolean enabled = true;
    public boolean automaticReport = true;
    public final ArrayList assigneeList = new ArrayList();

    public final RequestIdTracker httpClient = new RequestIdTracker(2);

    public FormSchedule(JSONObject schedule) throws JSONException {
        // A null source leaves the new-schedule defaults: empty id, weekly, the device time zone,
        // 24 due hours, enabled, and an automatic report.
        if (schedule == null) return;
        id = schedule.getString("id");
        name = schedule.getString("name");
        formId = WorkValidation.toVpsFormId(schedule.getString("form_id"));
        frequency = schedule.getString("frequency");
        timeZone = schedule.getString("time_zone");
        startLocal = schedule.getString("start_local");
        // Cuts start_local to at most 16 characters; shorter values are kept as they are.
        if (startLocal.length() > 16) startLocal = startLocal.substring(0, 16);
        // Kept as text here; toRequest parses it back and rejects anything outside 1 to 720.
        dueHours = Integer.toString(schedule.getInt("due_hours"));
        version = schedule.getInt("version");
        enabled = schedule.getBoolean("enabled");
        automaticReport = schedule.getBoolean("automatic_report");
        JSONArray assignees = schedule.getJSONArray("assignee_ids");
        for (int index = 0; index < assignees.length(); index++) assigneeList.add(assignees.getString(index));
    }

    public final JSONObject toRequest(String actionId, WorkSnapshot model) throws NoSuchAlgorithmException, JSONException {
        ArrayList list = assigneeList;
        String scheduleId = id;
        boolean isNew = scheduleId.isEmpty();
        JSONObject saved = isNew ? null : WorkValidation.findById(model.schedules, scheduleId);
        // An existing schedule fails if it is gone from the snapshot or its stored version differs
        // from the loaded one; a new schedule must still hold version 0.
        WorkValidation.require("Schedule changed. Refresh and review the current version.", !isNew ? saved != null && version == saved.getInt("version") : version == 0);
        WorkValidation.require("You can no longer manage this schedule.", isNew || WorkValidation.hasManageAccess(saved));
        JSONObject form = null;
        // Both ids go through toVpsFormId before comparing. When several forms match, the last one
        // wins, and no match leaves form null for canAccessForm.
        for (JSONObject candidate : (ArrayList<JSONObject>) model.forms) {
            if (WorkValidation.toVpsFormId(candidate.getString("id")).equals(WorkValidation.toVpsFormId(formId))) form = candidate;
        }
        WorkValidation.require("Only a schedule manager or form author can schedule this form.", WorkValidation.canAccessForm(model, saved, form));
        WorkValidation.validateLocalDateTime(startLocal, timeZone);
        try {
            // A non-numeric dueHours throws NumberFormatException, which the catch below turns
            // into the same 1 to 720 message as an out-of-range number.
            int hours = Integer.parseInt(dueHours);
            WorkValidation.require("Choose 1 to 720 hours for completion.", hours >= 1 && hours <= 720);
            WorkValidation.require("Choose a repeat frequency.", Arrays.asList("daily", "weekdays", "weekly", "monthly").contains(frequency));
            WorkValidation.require("Choose 1 to 100 assignees.", !list.isEmpty() && list.size() <= 100);
            HashSet uniqueUsers = new HashSet();
            // Duplicates are detected after normalizeUuid, while the membership lookup uses the id
            // as entered; either failure gives the same message.
            for (String memberId : (ArrayList<String>) list) {
                WorkValidation.require("Choose distinct active members.", uniqueUsers.add(WorkValidation.normalizeUuid(memberId)) && WorkValidation.findById(model.members, memberId) != null);
            }
            // The name goes through requireTrimmedText with a 120-character limit, and the
            // assignee ids are sent as entered, not normalized.
            return httpClient.withRequestId("saveSchedule", WorkValidation.createConversationRequest(actionId)
                    .put("scheduleId", isNew ? JSONObject.NULL : WorkValidation.normalizeUuid(scheduleId))
                    .put("version", isNew ? 0 : version)
                    .put("formId", WorkValidation.toVpsFormId(formId))
                    .put("name", WorkValidation.requireTrimmedText(name, 120, true, "Schedule name"))
                    .put("assigneeIds", new JSONArray(list))
                    .put("frequency", frequency)
                    .put("timeZone", timeZone)
                    .put("startLocal", startLocal)
                    .put("dueHours", hours)
                    .put("enabled", enabled)
                    .put("automaticReport", automaticReport));
        } catch (NumberFormatException error) {
            throw new IllegalArgumentException("Choose 1 to 720 hours for completion.");
        }
    }
}
