/*
 * Parses one server settings reply for a form and rejects it through requireCondition when the
 * form id, audience, company list, result mode, version or pass percentage is inconsistent.
 * Required keys are read with getX, so a missing one throws JSONException. After loading,
 * isAudienceAllowed and buildSettingsRequest check a proposed change against the loaded state,
 * including whether responses already exist. They then build the update payload, which carries the
 * loaded version as expectedVersion.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Validated backend settings envelope used by native controls and settings update requests.
public final class FormSettings {
    /**
     * A copy reparsed from value's text, so later edits to the caller's object do not change these
     * settings.
     */
    public final JSONObject source;
    public final JSONObject form;
    public final JSONObject space;
    public final String formId;
    public final String title;
    public final boolean quiz;
    public final boolean scored;
    public final boolean closed;
    public final boolean canManage;
    public final String audience;
    public final String companyId;
    public final String companyName;
    /**
     * Company options with unique UUID ids in server order; the first becomes defaultCompanyId.
     */
    public final ArrayList<StringPair3> companies = new ArrayList<>();
    public final String defaultCompanyId;
    public final String resultsMode;
    public final boolean canViewResults;
    public final boolean rankingEnabled;
    public final boolean viewerConsent;
    public final boolean hasWorkflow;
    /**
     * -1 when the form omits the count; because only 0 unlocks changes, a missing count is treated
     * like collected responses.
     */
    public final int submissionCount;
    public final int version;
    public final int passPercent;
    public final String shareUrl;
    public FormSettings(String expectedId, JSONObject value) throws JSONException {
        source = new JSONObject(value.toString()); form = source.getJSONObject("form"); space = source.getJSONObject("space");
        // Falls back to objectId when formId is absent; both sides are normalized before the
        // comparison on the next line.
        formId = CommunicatorUtils.normalizeFormLink(form.optString("formId", form.optString("objectId")));
        CommunicatorUtils.requireCondition("The form changed. Reopen it.", formId.equals(CommunicatorUtils.normalizeFormLink(expectedId)));
        title = form.optString("title", "Form"); quiz = "quiz".equals(AppPrefs.scoringMode(form)); scored = AppPrefs.isScoredForm(form);
        closed = "closed".equals(form.optString("status")); canManage = source.optBoolean("canManage");
        audience = space.getString("audience");
        CommunicatorUtils.requireCondition("Unknown audience.", Arrays.asList("group","public","company").contains(audience));
        companyId = space.isNull("companyId") ? "" : space.optString("companyId"); companyName = space.optString("companyName", "");
        // The companyOptions array takes priority; otherwise a single legacy companyAvailable
        // object becomes a one-element list, and with neither the list is empty.
        JSONObject legacy = space.optJSONObject("companyAvailable"); JSONArray list = space.optJSONArray("companyOptions");
        if (list == null) list = legacy == null ? new JSONArray() : new JSONArray().put(legacy);
        for (int index = 0; index < list.length(); ++index) {
            JSONObject company = list.getJSONObject(index); String id = company.getString("id");
            CommunicatorUtils.requireCondition("Invalid company association.", StreamUtils.isUuid(id) && companies.stream().noneMatch(value2 -> value2.value1.equals(id)));
            companies.add(new StringPair3(id, company.optString("name", "Company")));
        }
        defaultCompanyId = companies.isEmpty() ? "" : companies.get(0).value1;
        // Only a company audience needs a UUID companyId; group and public audiences may have
        // none.
        CommunicatorUtils.requireCondition("Invalid company audience.", !"company".equals(audience) || StreamUtils.isUuid(companyId));
        resultsMode = space.getString("resultsMode");
        CommunicatorUtils.requireCondition("Unknown result visibility.", Arrays.asList("organizer","after_close","live").contains(resultsMode));
        // The server flag must also match the local rule: managers, live results, or after_close
        // on a closed form. For example, after_close on an open form gives false for a non-manager
        // even when the server says true.
        canViewResults = source.optBoolean("canViewResults") && (canManage || "live".equals(resultsMode)
                || ("after_close".equals(resultsMode) && closed));
        rankingEnabled = space.optBoolean("rankingEnabled"); viewerConsent = space.optBoolean("viewerConsent");
        hasWorkflow = space.optBoolean("hasWorkflow");
        submissionCount = form.optInt("submissionCount", -1); version = space.getInt("version"); passPercent = space.getInt("passPercent");
        CommunicatorUtils.requireCondition("Invalid workspace settings.", version >= 1 && passPercent >= 0 && passPercent <= 100);
        // The share link is kept only if parsing it as a team-form link gives this formId;
        // otherwise it is empty.
        String candidate = source.optString("shareUrl", "");
        shareUrl = formId.equals(CommunicatorUtils.parseTeamFormLink(
                "application/x-eagle-team-form", candidate)) ? candidate : "";
    }

    /**
     * Non-managers and unknown audiences are refused, public is refused when a workflow exists,
     * and company needs a valid default company. Once submissionCount is not 0, only the current
     * audience is accepted, unless the current audience is public. For example, a group form with
     * 5 responses may stay group but cannot become public.
     */
    public final boolean isAudienceAllowed(String candidate) {
        if (!canManage || !Arrays.asList("group","public","company").contains(candidate)) return false;
        if (hasWorkflow && "public".equals(candidate)) return false;
        if ("company".equals(candidate) && !StreamUtils.isUuid(defaultCompanyId)) return false;
        return submissionCount == 0 || audience.equals(candidate) || "public".equals(audience);
    }

    public final boolean usesCompanyAudience() { return "group".equals(audience) || "company".equals(audience); }

    /**
     * Checks run in order and the first failing rule throws its message. Pass percentage is locked
     * once responses exist, the company must be one of the loaded options, and a company audience
     * with responses cannot move to another company.
     */
    public final JSONObject buildSettingsRequest(String nextAudience, String nextCompanyId, String nextMode,
            boolean nextRanking, int nextPassPercent, RequestIdProvider ids) throws JSONException {
        CommunicatorUtils.requireCondition("Only the organizer can change settings.", canManage);
        CommunicatorUtils.requireCondition("Choose an audience.",
                Arrays.asList("group","public","company").contains(nextAudience));
        CommunicatorUtils.requireCondition("Collected responses cannot be shared with a wider audience.", isAudienceAllowed(nextAudience));
        CommunicatorUtils.requireCondition("Choose result visibility.",
                Arrays.asList("organizer","after_close","live").contains(nextMode));
        CommunicatorUtils.requireCondition("Pass percentage must be between 0 and 100.", nextPassPercent >= 0 && nextPassPercent <= 100);
        CommunicatorUtils.requireCondition("The pass percentage is locked after response collection.",
                submissionCount == 0 || nextPassPercent == passPercent);
        String selectedCompany = "company".equals(nextAudience) ? nextCompanyId : "";
        boolean selectedCompanyKnown = !"company".equals(nextAudience) || companies.stream()
                .anyMatch(company -> company.value1.equals(selectedCompany));
        CommunicatorUtils.requireCondition("Join a verified company to use a company audience.", selectedCompanyKnown);
        CommunicatorUtils.requireCondition("Collected responses cannot be moved to another company.", submissionCount == 0
                || !"company".equals(audience) || companyId.equals(selectedCompany));
        // companyId is sent as JSON null for non-company audiences, and ranking is forced off
        // unless the form is a quiz.
        JSONObject payload = CommunicatorUtils.buildFormPayload(formId).put("expectedVersion", version)
                .put("audience", nextAudience).put("companyId", selectedCompany.isEmpty() ? JSONObject.NULL : selectedCompany)
                .put("resultsMode", nextMode).put("rankingEnabled", quiz && nextRanking).put("passPercent", nextPassPercent);
        // requestId is derived from the payload text before requestId is added, so the same
        // settings always give getRequestId the same input.
        return payload.put("requestId", ids.getRequestId(payload.toString()));
    }
}
