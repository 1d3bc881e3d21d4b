/*
 * Fetches one page of a workspace's spaces, or one page of a form's report, and applies the
 * response to the screen. The screen object supplies the request context, the current kind and
 * form, and the views. run builds the request, and handle checks that the response carries the
 * requested offset before storing it and redrawing. Each method reads the mode on its own to
 * choose its branch.
 */
package com.dw.communication;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// SpacePageLoader — data loading (server calls) for the Forms tab.
public final class SpacePageLoader implements JsonLoader, JsonHandler {

    public final SpaceView spacesScreen;
    /**
     * Page offset sent with the request and expected back in the response.
     */
    public final int offset;
    public final int mode;

    public SpacePageLoader(SpaceView spacesScreen, int offset, int mode) {
        super();
        this.mode = mode;
        this.spacesScreen = spacesScreen;
        this.offset = offset;
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
// Mode 0 requests the space list; any other mode requests the report for the screen's current
// form.
switch(mode) {
        case 0: {
            final SpaceView s = spacesScreen;
            NestedScrollHelper ctx = s.context;
            String kindd = s.kind;
            final int offset = this.offset;
            // Both checks run before any request is sent: the offset must not be negative, and the
            // kind must be one of the four listed values.
            CommunicatorUtils.requireCondition("Invalid page.", offset >= 0);
            CommunicatorUtils.requireCondition("Invalid workspace.", Arrays.asList("all", "form", "quiz", "workflow").contains(kindd));
            return ctx.sendRequest("spaceList", new JSONObject().put("offset", offset).put("kind", kindd));
        }
        default: {
            final SpaceView s = spacesScreen;
            return s.context.sendRequest("spaceReport", CommunicatorUtils.buildFormPayload(s.formState.formId).put("offset", offset));
        }
        }
    }

    @Override
    public void handle(JSONObject response) throws JSONException {
// Mode 1 renders the space list; any other mode stores the report and redraws the detail.
switch(mode) {
        case 1: {
            final SpaceView s = spacesScreen;
            // A response without an offset reads as -1, so it can match only a loader whose offset
            // is also -1, and a reply for a different page is refused.
            CommunicatorUtils.requireCondition("Unexpected page.", response.optInt("offset", -1) == offset);
            // The result is dropped; the call only makes a missing or non-array spaces value throw
            // JSONException before any screen state changes.
            response.getJSONArray("spaces");
            s.settingsJson = response;
            // The accepted offset becomes the screen's current page and is later passed to the
            // pager.
            s.defaultMode = offset;
            final MainActivity a = s.activity;
            final ViewGroup list = s.bodyLayout;
            // Old rows are cleared and the tabs rebuilt before the new rows are added.
            list.removeAllViews();
            s.rebuildTabs();
            JSONArray spaces = s.settingsJson.getJSONArray("spaces");
            if ("workflow".equals(s.kind)) s.addActionButton(R.drawable.ic_dw_add, new FormActionTask(s, 7), "New workflow");
            // An empty page still gets the add button for workflows and the pager, plus a message.
            if (spaces.length() == 0) s.addText("workflow".equals(s.kind) ? "No workflows yet." : "No forms in this view.");
            for (int i = 0; i < spaces.length(); i++) {
                JSONObject space = spaces.getJSONObject(i);
                final String id = CommunicatorUtils.normalizeFormLink(space.getString("formId"));
                LinearLayout item = new LinearLayout(a);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setPadding(UiStyles.dp(a, 6), UiStyles.dp(a, 12), UiStyles.dp(a, 6), UiStyles.dp(a, 12));
                item.setMinimumHeight(UiStyles.dp(a, 64));
                item.setBackground(UiStyles.createRippleBackground(a, UiStyles.surfaceColor, 0));
                item.setFocusable(true);
                item.addView(s.createText(space.optString("title", "Form"), 15, true));
                String kindLabel;
                // The label is chosen in this order: Workflow if the screen or the item is a
                // workflow, then Quiz, then Audit for audit scoring, and otherwise Form.
                if ("workflow".equals(s.kind) || "workflow".equals(space.optString("kind"))) kindLabel = "Workflow";
                else if (space.optBoolean("quiz")) kindLabel = "Quiz";
                else kindLabel = "audit".equals(AppPrefs.scoringMode(space)) ? "Audit" : "Form";
                item.addView(s.createText(JsonUtils.buildSummaryLine(s.translate(kindLabel), s.translate("closed".equals(space.optString("status")) ? "Closed" : "Open"), s.audienceLabel(space.optString("audience")), space.optInt("submissionCount") + " " + s.translate("responses")), 12, false));
                // The tag carries the normalized form id, so the row can be found by id.
                item.setTag("space:item:" + id);
                item.setOnClickListener(new ViewClickHandler(s, id, 3));
                list.addView(item, new LinearLayout.LayoutParams(-1, -2));
                s.addDivider();
            }
            // The pager gets the current offset, the number of rows on this page, and whether the
            // server reported more.
            s.addPager(s.defaultMode, spaces.length(), s.settingsJson.optBoolean("hasMore"), new IntDispatcher(s, 0));
            return;
        }
        default: {
            final SpaceView s = spacesScreen;
            CommunicatorUtils.requireCondition("Unexpected result page.", response.optInt("offset", -1) == offset);
            // Same check as above: a missing summary object throws before the report is stored.
            response.getJSONObject("summary");
            s.resultsJson = response;
            s.renderDetail();
            return;
        }
        }
    }
}
