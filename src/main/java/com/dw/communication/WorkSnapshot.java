/*
 * Builds a snapshot of work data from a JSON response, checking each section as it is read. Each
 * list is fetched through WorkValidation.getWorkList with a bound argument (100 for projects,
 * schedules, reports and forms, 10000 for members), then its entries are checked field by field.
 * Inbox items are limited to 200, copied, and must be unique by kind and id.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WorkSnapshot {

    public final String title;
    public final boolean canManage;
    public final boolean truncated;
    public final ArrayList projects;
    public final ArrayList schedules;
    public final ArrayList reports;
    public final ArrayList forms;
    public final ArrayList members;
    public final ArrayList inboxItems;

    public WorkSnapshot(String str, String str2, JSONObject jSONObject) throws JSONException {
        // The title is whatever verifyViewerAccount returns for str2 and the response.
        this.title = WorkValidation.verifyViewerAccount(str2, jSONObject);
        this.canManage = WorkValidation.getRequiredBoolean("canManage", jSONObject);
        this.truncated = WorkValidation.getRequiredBoolean("truncated", jSONObject);
        ArrayList workList = WorkValidation.getWorkList(jSONObject, "projects", 100);
        this.projects = workList;
        Iterator it = workList.iterator();
        while (it.hasNext()) {
            JSONObject project = (JSONObject) it.next();
            WorkValidation.validateProject(str, project);
            // done_count is bounded by the task_count just read, itself held to 0..100; for
            // example, task_count 5 with done_count 7 fails.
            WorkValidation.getIntInRange(project, "done_count", 0, WorkValidation.getIntInRange(project, "task_count", 0, 100));
        }
        this.schedules = WorkValidation.getWorkList(jSONObject, "schedules", 100);
        for (JSONObject schedule : (ArrayList<JSONObject>) this.schedules) {
            WorkValidation.validateSchedule(schedule);
        }

        this.reports = WorkValidation.getWorkList(jSONObject, "reports", 100);
        this.forms = WorkValidation.getWorkList(jSONObject, "forms", 100);

        for (JSONObject report : (ArrayList<JSONObject>) this.reports) {
            WorkValidation.validateReport(report);
        }

        for (JSONObject form : (ArrayList<JSONObject>) this.forms) {
            // The value is discarded; getString still throws JSONException when title is missing.
            form.getString("title");
            WorkValidation.normalizeUuid(form.getString("creator_id"));
            WorkValidation.require("Invalid work form type.", Arrays.asList(new String[]{"form", "poll"}).contains(form.getString("kind")));
            WorkValidation.getRequiredBoolean("closed", form);
            WorkValidation.getRequiredBoolean("canManage", form);
        }
        this.members = WorkValidation.getWorkList(jSONObject, "members", 10000);
        JSONArray jSONArray = jSONObject.getJSONArray("inbox");
        WorkValidation.require("Work inbox is too large.", jSONArray.length() <= 200);
        this.inboxItems = new ArrayList<>();
        HashSet hashSet = new HashSet();
        for (int index = 0; index < jSONArray.length(); index++) {
            // Inbox items are copied before being stored, unlike the lists above, which keep the
            // objects getWorkList returns.
            JSONObject copyJson = WorkValidation.copyJson(jSONArray.getJSONObject(index));
            String normalizeUuid = WorkValidation.normalizeUuid(copyJson.getString("id"));
            String string = copyJson.getString("kind");
            WorkValidation.require("Unsupported work item type.", WorkValidation.WORK_ITEM_TYPES.contains(string));
            // A task needs a project_id and a null form_id; any other kind needs a form_id and a
            // null project_id.
            if ("task".equals(string)) {
                WorkValidation.normalizeUuid(copyJson.getString("project_id"));
                WorkValidation.require("Unexpected task form.", copyJson.isNull("form_id"));
            } else {
                WorkValidation.toVpsFormId(copyJson.getString("form_id"));
                WorkValidation.require("Unexpected work project.", copyJson.isNull("project_id"));
            }
            // The key joins kind and normalized id, so a task and a form may share an id, but two
            // tasks with the same id may not.
            WorkValidation.require("Duplicate inbox item.", hashSet.add(string + ":" + normalizeUuid));
            this.inboxItems.add(copyJson);
        }
    }
}
