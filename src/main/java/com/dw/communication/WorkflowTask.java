/*
 * Runnable that performs one approval dialog action chosen by kind. The actions are opening the
 * workflow editor, loading data with paired open and update handlers, paging by 25, confirming,
 * editing the draft, submitting, deciding, and a once-per-second refresh loop. loadData's first
 * argument is true only for the cases that send a built payload (8, 10 and 16), and each of those
 * cases sends failures from building the payload to showError, so they never escape run.
 */
package com.dw.communication;

import android.app.AlertDialog;

import app.installs.InstallationManager;

import java.util.ArrayList;

import org.json.JSONObject;

public final class WorkflowTask implements Runnable {
    public final int kind;
    public final ApprovalDialog target;
    public WorkflowTask(ApprovalDialog approvalPresentation, int kind) { this.kind=kind; this.target=approvalPresentation; }
    @Override
    public final void run() { switch (kind) {
        case 0: {
            // Nothing happens unless the dialog can still show; otherwise its screen closes before
            // MainActivity opens the workflow dialog for the same form key.
            ApprovalDialog dialog = target; if (!dialog.canShow()) break; dialog.dismissScreen(); ((MainActivity) dialog.activity).openWorkflowDialog("workflow", dialog.formKey, false);
           break;
        }
        case 1: {
            ApprovalDialog dialog = target;
            dialog.loadData(false, new FormOpenHandler(dialog, 1), new FormOpenHandler(dialog, 2));
            break;
        }
        case 2: {
            // Whether a draft existed before the load is captured now and passed to the update
            // handler.
            ApprovalDialog dialog = target; boolean hasDraft = dialog.workflowDraft != null;
            dialog.loadData(false, new FormOpenHandler(dialog, 0), new FormUpdateHandler(dialog, hasDraft, 1));
            break;
        }
        case 3: {
            ApprovalDialog dialog = target;
            // Paging back is clamped at 0, so page 10 loads 0 and page 60 loads 35.
            dialog.loadPage(Math.max(0, dialog.page - 25));
            break;
        }
        case 4: {
            ApprovalDialog dialog = target;
            dialog.loadPage(dialog.page + 25);
            break;
        }
        case 5:
            target.onBack();
            break;
        case 6: {
            // The confirmation is kept in dialog.dialog and every string goes through localize;
            // Back only closes it, and Continue hands over to OptionDialogClickListener kind 0.
            ApprovalDialog dialog = target; dialog.dialog = new AlertDialog.Builder(dialog.activity).setTitle(ApprovalDialog.localize(dialog.translator, "Replace current process?")).setMessage(ApprovalDialog.localize(dialog.translator, "Your draft will become a new process version. Existing requests keep their route.")).setNegativeButton(ApprovalDialog.localize(dialog.translator, "Back"), null).setPositiveButton(ApprovalDialog.localize(dialog.translator, "Continue"), new OptionDialogClickListener(dialog, 0)).show();
            break;
        }
        case 7: {
            ApprovalDialog dialog = target;
            ((ArrayList) dialog.workflowDraft.state).add(new FilterCriteria());
            dialog.render();
            break;
        }
        case 8: {
            ApprovalDialog dialog = target; try {
                JSONObject createPayload = dialog.workflowDraft.saveWorkflow(dialog.formKey, dialog.workflowRecord);
                dialog.loadData(true, new ApprovalRequest(dialog, createPayload, 0), new ApprovalRequest(dialog, createPayload, 1));
            } catch (Exception e3) { dialog.showError(e3); }
            break;
        }
        case 9: {
            // Until the dialog is loaded, or while reloadsFully is set, a full sync runs whatever the screen.
            // Otherwise screen picks the refresh: 2, 4 or 5, 3, or the current page.
            ApprovalDialog dialog = target; if (!dialog.loaded || dialog.reloadsFully) {
                dialog.loadData(false, new FormOpenHandler(dialog, 3), new FormUpdateHandler(dialog, false, 0)); break;
            }
            // For example, a loaded dialog on screen 4 reloads only activeKey, while screen 7
            // reloads the current page.
            if (dialog.screen == 2) dialog.loadData(false, new FormOpenHandler(dialog, 0), new FormUpdateHandler(dialog, true, 1));
            else if (dialog.screen == 4 || dialog.screen == 5) dialog.reloadForKey(dialog.activeKey);
            else if (dialog.screen == 3) dialog.loadData(false, new FormOpenHandler(dialog, 1), new FormOpenHandler(dialog, 2));
            else dialog.loadPage(dialog.page);
            break;
        }
        case 10: {
            ApprovalDialog dialog = target; try {
                // Form key, response id, workflow record and pending cache form one payload, which
                // both handlers, kinds 2 and 3, share.
                JSONObject submissionsPayload = JsonUtils.buildSubmissionsRequest(dialog.formKey, dialog.responseId,
                        dialog.workflowRecord, dialog.pendingCache);
                dialog.loadData(true, new ApprovalRequest(dialog, submissionsPayload, 2), new ApprovalRequest(dialog,
                        submissionsPayload, 3));
            } catch (Exception e2) { dialog.showError(e2); }
            break;
        }
        case 11:
            target.dismissScreen();
            break;
        case 12:
            target.selectAction("approved");
            break;
        case 13:
            target.selectAction("returned");
            break;
        case 14:
            target.selectAction("rejected");
            break;
        case 15:
            target.selectAction("cancelled");
            break;
        case 16: {
            ApprovalDialog dialog = target; try {
                // Sending needs a stored session for draftKey and an unchanged request;
                // JsonUtils.check receives that condition together with the refresh message.
                SessionState session = (SessionState) dialog.draftsByKey.get(dialog.draftKey); JsonUtils.check("Refresh this request first.", session != null && !dialog.requestChanged); String action = "cancelled".equals(dialog.selectedAction) ? "cancelApproval" : "decideApproval";
                // A cancelled selection sends cancelApproval with only the queue and label, and
                // any other action sends decideApproval with the full session content.
                JSONObject payload = "cancelled".equals(dialog.selectedAction) ? JsonUtils.buildCancelRequest(dialog.formKey, dialog.approvalRequest, session.queue, session.label) : JsonUtils.buildDecisionRequest(dialog.formKey, dialog.approvalRequest, dialog.workflowRecord, dialog.selectedAction, session.queue, session.label, session.text, session.buffer.toJson(), session.active);
                // getString throws JSONException when source_hash is missing, which lands in the
                // catch; otherwise the hash goes to InstallationManager with the payload and the
                // session.
                String sourceHash = ((JSONObject) dialog.approvalRequest.detail).getString("source_hash");
                dialog.loadData(true, () -> dialog.postRequest(action, payload), new InstallationManager(dialog, payload, sourceHash, session));
            } catch (Exception e4) { dialog.showError(e4); }
            break;
        }
        default: {
            // Re-posts itself every second while the dialog can show.
            ApprovalDialog dialog = target; if (dialog.canShow()) dialog.mainHandler.postDelayed(this, 1000L);
        }
    }}
}
