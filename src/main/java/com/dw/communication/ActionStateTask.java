/*
 * Runs one of several UI steps on an AuditActionDialog, chosen by the kind code fixed at
 * construction, so one Runnable class serves as many separate callbacks. Most kinds set the
 * dialog's mode, hide the error view and call render(). Other kinds dismiss the dialog, go back,
 * reload actions or history, or submit. The submit path builds a JSON payload for the current mode
 * and passes it to the dialog's request method, together with a callback that carries the id and
 * the version expected back.
 */
package com.dw.communication;

import java.time.Instant;
import java.util.HashMap;

import org.json.JSONObject;

public final class ActionStateTask implements Runnable {
    public final int kind;
    public final AuditActionDialog screen;

    public ActionStateTask(AuditActionDialog auditActionDialog, int i) {
        this.kind = i;
        this.screen = auditActionDialog;
    }

    @Override
    public final void run() {
        AuditActionDialog auditActionDialog;
        // Kinds 0 to 7 each have their own case. Every other value falls to default, which
        // submits.
        switch (this.kind) {
            case 0:
                auditActionDialog = this.screen;
                // Dismissal happens only while guard is not active. Otherwise the dialog stays up
                // and this call does nothing.
                if (!auditActionDialog.guard.isActive()) {
                    auditActionDialog.dialog.dismiss();
                }
                return;
            case 1:
                auditActionDialog = this.screen;
                auditActionDialog.mode = AuditActionDialog.Mode.CREATE;
                auditActionDialog.errorView.setVisibility(8);
                auditActionDialog.render();
                return;
            case 2: {
                auditActionDialog = this.screen;
                // The cache key joins id and version, for example "a1:3". A new version of the
                // action gets a fresh ActionReassignment. Reopening the same version reuses the
                // one kept in extras, so its edits survive switching modes.
                String string = auditActionDialog.action.optString("id") + ":" + auditActionDialog.action.optInt("version");
                HashMap hashMap = auditActionDialog.extras;
                ActionReassignment actionReassignment = (ActionReassignment) hashMap.get(string);
                auditActionDialog.reassignForm = actionReassignment;
                if (actionReassignment == null) {
                    actionReassignment = new ActionReassignment(auditActionDialog.action, auditActionDialog.listState);
                    auditActionDialog.reassignForm = actionReassignment;
                    hashMap.put(string, actionReassignment);
                }
                auditActionDialog.mode = AuditActionDialog.Mode.EDIT;
                auditActionDialog.errorView.setVisibility(8);
                auditActionDialog.render();
                return;
            }
            case 3: {
                // A fresh history page is attached before render, so the HISTORY view starts empty
                // and paging begins at index 0.
                ConnectionSpecSelector historyPage = new ConnectionSpecSelector();
                auditActionDialog = this.screen;
                auditActionDialog.historyPage = historyPage;
                auditActionDialog.mode = AuditActionDialog.Mode.HISTORY;
                auditActionDialog.render();
                auditActionDialog.loadHistory(0);
                return;
            }
            case 4:
                auditActionDialog = this.screen;
                // Clearing the linked response means setting it to the empty string and then
                // re-rendering so the view reflects the change.
                auditActionDialog.draft.linkedResponse = "";
                auditActionDialog.render();
                return;
            case 5:
                this.screen.goBack();
                return;
            case 6: {
                auditActionDialog = this.screen;
                // HISTORY loads the next history page. DETAIL, TRANSITION and EDIT return to the LIST and
                // reload pageIndex. Other modes reload from listState.order.
                AuditActionDialog.Mode mode = auditActionDialog.mode;
                if (mode == AuditActionDialog.Mode.HISTORY) {
                    auditActionDialog.loadHistory(auditActionDialog.historyPage.nextModeIndex);
                } else if (mode != AuditActionDialog.Mode.DETAIL && mode != AuditActionDialog.Mode.TRANSITION && mode != AuditActionDialog.Mode.EDIT) {
                    auditActionDialog.loadActions(auditActionDialog.listState.order);
                } else {
                    auditActionDialog.mode = AuditActionDialog.Mode.LIST;
                    auditActionDialog.render();
                    auditActionDialog.loadActions(auditActionDialog.pageIndex);
                }
                return;
            }
            case 7:
                this.screen.dialog.dismiss();
                return;
            default: {
                auditActionDialog = this.screen;
                String str = auditActionDialog.formId;
                FormState2 actionContext = auditActionDialog.listState;
                // Nothing is submitted once the dialog is no longer alive or while its guard
                // reports active.
                if (auditActionDialog.isAlive() && !auditActionDialog.guard.isActive()) {
                    try {
                        AuditActionDialog.Mode mode = auditActionDialog.mode;
                        boolean create = mode == AuditActionDialog.Mode.CREATE;
                        boolean reassignMode = mode == AuditActionDialog.Mode.EDIT;
                        // Only CREATE, EDIT (reassign) and TRANSITION (update) submit. Any other mode
                        // does nothing.
                        if (create || reassignMode || mode == AuditActionDialog.Mode.TRANSITION) {
                            JSONObject payload;
                            if (create) {
                                payload = auditActionDialog.draft.buildCreateRequest(str, auditActionDialog.form, actionContext, Instant.now());
                            } else if (reassignMode) {
                                payload = auditActionDialog.reassignForm.reassign(str, auditActionDialog.action, actionContext, Instant.now());
                            } else {
                                payload = ActionUtils.updateActionRequest(auditActionDialog.formId, auditActionDialog.action, actionContext.name, actionContext.active, auditActionDialog.draftStatus, auditActionDialog.draftNote, auditActionDialog.queue);
                            }
                            // Create payloads are keyed by "requestId" and the other two
                            // operations by "actionId". That value is handed to the callback.
                            String string = payload.getString(create ? "requestId" : "actionId");
                            // The expected version after success is 1 for a create. Otherwise it
                            // is the payload's version plus one, so version 4 becomes 5.
                            int version = !create ? payload.getInt("version") + 1 : 1;
                            // The operation name follows the mode: CREATE sends "createAction",
                            // EDIT sends "reassignAction" and TRANSITION sends "updateAction".
                            auditActionDialog.request(create ? "createAction" : reassignMode ? "reassignAction" : "updateAction", payload, new androidx.fragment.app.a_2(auditActionDialog, string, version, create));
                        }
                    } catch (Exception e) {
                        // Failures while building the payload or starting the request are shown
                        // through showError instead of escaping run().
                        auditActionDialog.showError(e);
                    }
                }
                return;
            }
        }
    }
}
