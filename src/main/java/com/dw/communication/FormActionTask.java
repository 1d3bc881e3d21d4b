/*
 * Runs one screen action on a SpaceView, chosen by an integer code, and reads and changes the
 * view's fields directly. Many codes chain into others. The create menu (code 2) builds items that
 * each hold a new task with codes 3 to 6. Codes 10, 17, 18 and the default first call
 * confirmDiscard and pass it a follow-up task. Code 16 opens a dialog whose confirm button does
 * the work. Codes that reach the activity through space.context first test its session condition
 * and do nothing when it reports false.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;

import chat.ChatKey;

public final class FormActionTask implements Runnable {
    public final SpaceView screen;
    /**
     * Action code read by run. Codes 0 to 18 have their own branches; any other value falls to the
     * default, which asks to discard changes and then reloads.
     */
    public final int actionId;

    /**
     * Only stores the view and the code, and nothing runs until run is called, so the same task
     * can be handed out as a menu item or a follow-up callback.
     */
    public FormActionTask(final SpaceView space, final int nextAction) {
        this.actionId = nextAction;
        this.screen = space;
    }

    @Override
    public final void run() {
        SpaceView space = this.screen;
        int action = this.actionId;
        switch (action) {
            case 0:
                space.reload();
                break;
            case 1: {
                // Leave the open form first; close the screen when no form is open
                if (space.currentId.isEmpty()) {
                    space.dialog.dismiss();
                    space.destroy();
                } else {
                    // Clearing the id, state and results and resetting tab to 1 returns to the
                    // workspace, so a second run of code 1 takes the dismiss-and-destroy branch.
                    space.currentId = "";
                    space.formState = null;
                    space.resultsJson = null;
                    space.tab = 1;
                    space.showWorkspace(space.defaultMode);
                }
                break;
            }
            case 2: {
                // Each menu item wraps a new task for the same view, so picking "New form", "New
                // audit", "New quiz" or "New workflow" later runs code 3, 4, 5 or 6 and opens the
                // matching target.
                ArrayList items = new ArrayList();
                SpaceView space2 = this.screen;
                String localize = space2.translate("New form");
                FormActionTask formActionTask = new FormActionTask(space2, 3);
                ActionItem actionItem = new ActionItem(R.drawable.ic_dw_form, formActionTask, localize);
                items.add(actionItem);
                String localize2 = space2.translate("New audit");
                FormActionTask formActionTask2 = new FormActionTask(space2, 4);
                ActionItem actionItem2 = new ActionItem(R.drawable.ic_dw_form, formActionTask2, localize2);
                items.add(actionItem2);
                String localize3 = space2.translate("New quiz");
                FormActionTask formActionTask3 = new FormActionTask(space2, 5);
                ActionItem actionItem3 = new ActionItem(R.drawable.ic_dw_check, formActionTask3, localize3);
                items.add(actionItem3);
                String localize4 = space2.translate("New workflow");
                FormActionTask formActionTask4 = new FormActionTask(space2, 6);
                ActionItem actionItem4 = new ActionItem(R.drawable.ic_dw_check, formActionTask4, localize4);
                items.add(actionItem4);
                MainActivity activity = space2.activity;
                String localize5 = space2.translate("Create");
                // The dialog gets the translated "Create" title and no message.
                // bindDialogLifecycle then ties it to the activity with an adapter over this view
                // and a RouteConfigTask.
                android.app.Dialog dialog = AppPrefs.buildMessageActionsDialog(activity, localize5, null, items);
                BooleanSupplierAdapter booleanSupplierAdapter = new BooleanSupplierAdapter(space2, 0);
                RouteConfigTask routeConfigTask = new RouteConfigTask(0);
                ChatUtils.bindDialogLifecycle(activity, dialog, booleanSupplierAdapter, routeConfigTask);
                break;
            }
            case 3:
                space.openTarget("form");
                break;
            case 4:
                space.openTarget("audit");
                break;
            case 5:
                space.openTarget("quiz");
                break;
            case 6:
                space.openTarget("workflow");
                break;
            // Code 7 opens the same workflow target as code 6.
            case 7:
                space.openTarget("workflow");
                break;
            case 8: {
                // submitting is set before the session check, so it stays true even when the check
                // fails and nothing is loaded.
                space.submitting = true;
                NestedScrollHelper nestedScrollHelper = space.context;
                JSONObject source = space.formState.source;
                BooleanSupplierAdapter booleanSupplierAdapter2 = new BooleanSupplierAdapter(space, 1);
                SessionStillActiveCondition condition2 = (SessionStillActiveCondition) nestedScrollHelper.project;
                if (condition2.getAsBoolean()) {
                    JSONObject optJSONObject = source.optJSONObject("form");
                    if (optJSONObject != null) {
                        int i = 0;
                        // The id comes from "formId", falls back to "objectId" and then to an
                        // empty string. Nothing is loaded when the source has no "form" object.
                        String optString = optJSONObject.optString("formId", optJSONObject.optString("objectId"));
                        MainActivity activity = (MainActivity) nestedScrollHelper.tasks;
                        ConditionalSupplier conditionalSupplier = new ConditionalSupplier(condition2, booleanSupplierAdapter2, 3);
                        ChatKey chatKey = new ChatKey(activity, optString, conditionalSupplier, true);
                        // The load starts at index 0. Its ChatKey is built from the activity, the
                        // form id and a ConditionalSupplier that pairs the session condition with
                        // an adapter over this view.
                        activity.loadResults(optString, source, i, chatKey);
                    }
                }
                break;
            }
            case 9: {
                space.submitting = true;
                NestedScrollHelper nestedScrollHelper2 = space.context;
                // Unlike code 8, the id is read straight from formState. formState must be
                // non-null here, as it must be in codes 8, 12 and 16.
                String str = space.formState.formId;
                BooleanSupplierAdapter booleanSupplierAdapter3 = new BooleanSupplierAdapter(space, 1);
                SessionStillActiveCondition condition4 = (SessionStillActiveCondition) nestedScrollHelper2.project;
                if (condition4.getAsBoolean()) {
                    MainActivity activity2 = (MainActivity) nestedScrollHelper2.tasks;
                    ConditionalSupplier conditionalSupplier2 = new ConditionalSupplier(condition4, booleanSupplierAdapter3, 2);
                    ChatKey chatKey2 = new ChatKey(activity2, str, conditionalSupplier2, true);
                    activity2.openForm(str, true, chatKey2);
                }
                break;
            }
            case 10: {
                SpaceView space3 = this.screen;
                FormActionTask formActionTask5 = new FormActionTask(space3, 16);
                // Asks to discard pending changes first; confirming then runs code 16, the close
                // or reopen dialog.
                space3.confirmDiscard(formActionTask5);
                break;
            }
            // Codes 11 and 13 both publish with false; only code 14 passes true.
            case 11:
                space.publishForm(false);
                break;
            case 12: {
                NestedScrollHelper context = space.context;
                String shareUrl = space.formState.shareUrl;
                SessionStillActiveCondition condition5 = (SessionStillActiveCondition) context.project;
                if (condition5.getAsBoolean()) {
                    // The parsed link is only tested for being non-empty. The text placed in the
                    // share intent is the unchanged shareUrl.
                    String parseTeamFormLink = CommunicatorUtils.parseTeamFormLink("application/x-eagle-team-form", shareUrl);
                    if (!parseTeamFormLink.isEmpty()) {
                        Intent intent = new Intent("android.intent.action.SEND");
                        Intent type = intent.setType("text/plain");
                        Intent putExtra = type.putExtra("android.intent.extra.TEXT", shareUrl);
                        MainActivity activity3 = (MainActivity) context.tasks;
                        String localize6 = activity3.localize("Share link");
                        // The system chooser, titled with the translated "Share link", lets the
                        // user pick which app sends the plain-text link.
                        Intent chooser = Intent.createChooser(putExtra, localize6);
                        activity3.startActivity(chooser);
                    }
                }
                break;
            }
            case 13:
                space.publishForm(false);
                break;
            case 14:
                space.publishForm(true);
                break;
            case 15:
                // Tab 4 is set before renderDetail so the detail view draws that tab.
                space.tab = 4;
                space.renderDetail();
                break;
            case 16: {
                SpaceView space4 = this.screen;
                MainActivity activity4 = space4.activity;
                FormSettings formSettings = space4.formState;
                String str2 = formSettings.formId;
                // str3 is the opposite of the current state: a closed form gets "open" and an open
                // one gets "closed". The title and message below switch on the same flag, so an
                // open form shows "Close form?" with the no-more-responses text.
                String str3 = "open";
                if (!formSettings.closed) {
                    str3 = "closed";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity4);
                String str4 = "Reopen form?";
                FormSettings formSettings3 = space4.formState;
                if (!formSettings3.closed) {
                    str4 = "Close form?";
                }
                String localized = space4.translate(str4);
                AlertDialog.Builder builder2 = builder.setTitle(localized);
                FormSettings formSettings4 = space4.formState;
                String str5 = "No more responses will be accepted. Results follow the visibility setting.";
                if (formSettings4.closed) {
                    str5 = "Responses will be accepted again.";
                }
                String translate = space4.translate(str5);
                AlertDialog.Builder builder3 = builder2.setMessage(translate);
                String localized2 = space4.translate("Cancel");
                AlertDialog.Builder builder4 = builder3.setNegativeButton(localized2, null);
                String localized3 = space4.translate("Confirm");
                // Only the confirm button acts. Its handler receives the form id and the
                // opposite-state word captured here, while Cancel has a null listener and just
                // closes the dialog.
                DialogClickHandler4 dialogClickHandler4 = new DialogClickHandler4(space4, str2, str3, 1);
                AlertDialog.Builder positiveButton = builder4.setPositiveButton(localized3, dialogClickHandler4);
                AlertDialog dialog2 = positiveButton.show();
                BooleanSupplierAdapter booleanSupplierAdapter4 = new BooleanSupplierAdapter(space4, 1);
                RouteConfigTask routeConfigTask2 = new RouteConfigTask(0);
                ChatUtils.bindDialogLifecycle(activity4, dialog2, booleanSupplierAdapter4, routeConfigTask2);
                break;
            }
            case 17:
                // Codes 17 and 18 do nothing when ensureActive fails or a load is in progress.
                // Otherwise they ask to discard changes and then run code 1 (leave the form or
                // close) or code 2 (the create menu).
                if (space.ensureActive()) {
                    boolean b = space.loading;
                    if (!b) {
                        FormActionTask formActionTask6 = new FormActionTask(space, 1);
                        space.confirmDiscard(formActionTask6);
                    }
                }
                break;
            case 18:
                if (space.ensureActive()) {
                    boolean b2 = space.loading;
                    if (!b2) {
                        FormActionTask formActionTask7 = new FormActionTask(space, 2);
                        space.confirmDiscard(formActionTask7);
                    }
                }
                break;
            // Any unlisted code asks to discard changes and then runs code 0, which reloads the
            // view.
            default: {
                SpaceView space5 = this.screen;
                FormActionTask formActionTask8 = new FormActionTask(space5, 0);
                space5.confirmDiscard(formActionTask8);
                break;
            }
        }
    }
}
