/*
 * Applies a JSON response to an ApprovalDialog, choosing one of two paths by kind. Kind 0
 * validates the loaded form and its space settings and marks the dialog loaded. For group or
 * company audiences it then continues loading workflow data; for other audiences it shows an
 * explanatory message. Other kinds wrap the response with the form key and the current record
 * payload in a CallTask and store it as the dialog's workflow record. They also keep or rebuild
 * the draft and switch the dialog to screen 2.
 */
package com.dw.communication;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

import app.async.CallTask;
import app.workflow.WorkflowClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a JSON response for a ApprovalDialog. Kind 0 loads the form and space; any other kind
 * applies a workflow record.
 */
public final class FormUpdateHandler implements JsonCallback {
    /**
     * Selects the branch in handle: 0 for the form/space load, any other value for the
     * workflow-record path.
     */
    public final int kind;
    public final ApprovalDialog owner;
    /**
     * On the record path, true keeps an existing draft instead of rebuilding it from the server
     * process.
     */
    public final boolean refresh;

    public FormUpdateHandler(
            ApprovalDialog owner,
            boolean refresh,
            int kind
    ) {
        this.kind = kind;
        this.owner = owner;
        this.refresh = refresh;
    }

    @Override
    public final void handle(JSONObject result) throws JSONException {
        switch (kind) {
            // Written before case 0, but an arrow switch matches by label, so kind 0 still reaches
            // its own case and only other values land here.
            default -> {
                ApprovalDialog f = owner;
                // Passes the existing record's payload, or "" when no record exists yet, together
                // with the form key and the response.
                CallTask r = new CallTask(
                        f.formKey,
                        f.workflowRecord == null
                                ? ""
                                : (String) f.workflowRecord.payload,
                        result
                );
                // The CallTask's callback field is read as the process object; it may be null,
                // which the revision check below treats as revision 0.
                JSONObject process = (JSONObject) r.callback;
                // The record is assigned only after this check returns with r.flag, whose message
                // limits editing to managers.
                JsonUtils.requireCondition(
                        "Only a manager can edit this process.",
                        r.flag
                );
                f.workflowRecord = r;
                // A refresh with an existing draft keeps it; otherwise a new WorkflowClient is
                // built from process.
                if (!refresh || f.workflowDraft == null) {
                    f.workflowDraft =
                            new WorkflowClient(process);
                }
                // Marks a pending change when the draft's revision differs from the server's. For
                // example, draft revision 3 against server revision 4 gives true, and a draft at 0
                // against a null process gives false.
                f.requestChanged =
                        f.workflowDraft.revision
                                != (process == null
                                ? 0
                                : process.getInt("revision"));
                // Screen 2 is the screen the dialog renders after this path.
                f.screen = 2;
                f.render();
            }
            case 0 -> {
                // translator is passed to localize for each user-visible string in the
                // non-workflow branch.
                Function text = owner.translator;
                ViewGroup content = owner.bodyLayout;
                String requestedFormKey = owner.formKey;
                ArrayList<StringPair3> associations =
                        new ArrayList<>();
                // Parses a fresh copy of the response, so the reads below do not work on the
                // caller's object.
                JSONObject loaded =
                        new JSONObject(result.toString());
                JSONObject form = loaded.getJSONObject("form");
                JSONObject space = loaded.getJSONObject("space");
                // Prefers "formId" and falls back to "objectId"; both this key and the requested
                // key are normalized before comparing, so two forms of the same link still match.
                String loadedFormKey =
                        CommunicatorUtils.normalizeFormLink(
                                form.optString(
                                        "formId",
                                        form.optString("objectId")
                                )
                        );
                CommunicatorUtils.requireCondition(
                        "The form changed. Reopen it.",
                        loadedFormKey.equals(
                                CommunicatorUtils
                                        .normalizeFormLink(
                                                requestedFormKey
                                        )
                        )
                );
                String ignoredTitle = form.optString("title", "Form");
                boolean ignoredQuizMode =
                        "quiz".equals(AppPrefs.scoringMode(form));
                AppPrefs.isScoredForm(form);
                boolean ignoredClosed =
                        "closed".equals(form.optString("status"));
                boolean canManage =
                        loaded.optBoolean("canManage");
                String audience =
                        space.getString("audience");
                CommunicatorUtils.requireCondition(
                        "Unknown audience.",
                        Arrays.asList(
                                "group",
                                "public",
                                "company"
                        ).contains(audience)
                );
                // isNull is checked first so a JSON null becomes "" rather than a string form of
                // null.
                String companyKey = space.isNull("companyId")
                        ? ""
                        : space.optString("companyId");
                String companyName = space.optString(
                        "companyName",
                        ""
                );
                JSONObject companyObject =
                        space.optJSONObject("companyAvailable");
                // Prefers the "companyOptions" array; when it is absent, a single
                // "companyAvailable" object is wrapped in an array, and with neither the loop sees
                // an empty array.
                JSONArray companyArray =
                        space.optJSONArray("companyOptions");
                if (companyArray == null) {
                    companyArray =
                            companyObject == null
                                    ? new JSONArray()
                                    : new JSONArray().put(
                                    companyObject
                            );
                }
                for (int index = 0; index < companyArray.length(); index++) {
                    JSONObject item =
                            companyArray.getJSONObject(index);
                    String id = item.getString("id");
                    // Each id must pass StreamUtils.isUuid and must not equal any id collected
                    // before it, so a repeated company id fails the check below.
                    boolean unique = StreamUtils
                            .isUuid(id);
                    for (
                            StringPair3 entry :
                            associations
                    ) {
                        unique =
                                unique
                                        && !entry.value1
                                        .equals(id);
                    }
                    CommunicatorUtils.requireCondition(
                            "Invalid company association.",
                            unique
                    );
                    associations.add(
                            new StringPair3(
                                    id,
                                    item.optString(
                                            "name",
                                            "Company"
                                    )
                            )
                    );
                }
                if (!associations.isEmpty()) {
                    String firstCompanyKey =
                            associations.get(0).value1;
                }
                // Only a "company" audience needs a UUID companyKey; "group" and "public" pass
                // even when companyKey is "".
                CommunicatorUtils.requireCondition(
                        "Invalid company audience.",
                        !"company".equals(audience)
                                || StreamUtils
                                .isUuid(companyKey)
                );
                String resultsMode = space.getString("resultsMode");
                CommunicatorUtils.requireCondition(
                        "Unknown result visibility.",
                        Arrays.asList(
                                "organizer",
                                "after_close",
                                "live"
                        ).contains(resultsMode)
                );
                if (loaded.optBoolean("canViewResults")
                        && !canManage
                        && !"live".equals(resultsMode)) {
                    boolean ignoredAfterClose =
                            "after_close".equals(resultsMode);
                }
                boolean ignoredRankingEnabled =
                        space.optBoolean("rankingEnabled");
                boolean ignoredResultsConsent =
                        space.optBoolean("viewerConsent");
                boolean ignoredHasWorkflow =
                        space.optBoolean("hasWorkflow");
                int submissionCount =
                        form.optInt(
                                "submissionCount",
                                -1
                        );
                int ignoredSubmissionCount =
                        submissionCount;
                // getInt throws JSONException when either key is missing. passPercent is accepted
                // from 0 to 100 inclusive, so 100 passes and 101 fails, and version must be at
                // least 1.
                int version = space.getInt("version");
                int passPercent =
                        space.getInt("passPercent");
                CommunicatorUtils.requireCondition(
                        "Invalid workspace settings.",
                        version >= 1
                                && passPercent >= 0
                                && passPercent <= 100
                );
                String shareUrl =
                        loaded.optString(
                                "shareUrl",
                                ""
                        );
                String shareFormKey =
                        CommunicatorUtils
                                .parseTeamFormLink(
                                        "application/x-eagle-team-form",
                                        shareUrl
                                );
                boolean ignoredCanonicalShare =
                        loadedFormKey.equals(shareFormKey);
                // Set before routing, so the dialog counts as loaded even in the branch that only
                // shows a message.
                owner.loaded = true;
                // Only "group" and "company" audiences continue to workflow data, and for them
                // reloadsFully is false; "public" gets true.
                boolean workflowAudience = "group".equals(
                        audience
                ) || "company".equals(
                        audience
                );
                owner.reloadsFully = !workflowAudience;
                if (workflowAudience) {
                    // The order matters: read-only dialogs reload the active key, refreshes reload
                    // data, and otherwise the first page loads.
                    if (owner.readOnly) {
                        owner.reloadForKey(owner.activeKey);
                    } else if (refresh) {
                        // The nested FormUpdateHandler uses kind 1, which takes the record path,
                        // with refresh false, so its result replaces any existing draft.
                        owner.loadData(
                                false,
                                new FormOpenHandler(
                                        owner,
                                        0
                                ),
                                new FormUpdateHandler(
                                        owner,
                                        false,
                                        1
                                )
                        );
                    } else {
                        owner.loadPage(0);
                    }
                } else {
                    // Clears the body and replaces it with a localized explanation. The workspace
                    // button is added only when the user can manage and the dialog's activity is a
                    // MainActivity.
                    content.removeAllViews();
                    owner.titleView.setText(
                            owner.localize(
                                    text,
                                    "Private workflows"
                            )
                    );
                    content.addView(
                            owner.createText(
                                    owner.localize(
                                            text,
                                            "Workflows require a private group or company audience."
                                    ),
                                    14,
                                    false
                            )
                    );
                    if (canManage
                            && owner.activity
                            instanceof MainActivity
                    ) {
                        content.addView(
                                owner.createActionButton(
                                        "Form workspace",
                                        new WorkflowTask(
                                                owner,
                                                0
                                        )
                                )
                        );
                    }
                }
            }
        }
    }
}
