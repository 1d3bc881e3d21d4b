/*
 * Click handler for a form pin entry. It closes the drawer and then opens either the approval view
 * or the workflow dialog for the form held in formData.
 */
package com.dw.communication;

import android.view.View;

import org.json.JSONObject;

public final class FormActionClickListener implements View.OnClickListener {
    public final int type;
    public final FormsPinView controller;
    public final JSONObject formData;

    public FormActionClickListener(FormsPinView formsPinView, JSONObject jSONObject, int i) {
        this.type = i;
        this.controller = formsPinView;
        this.formData = jSONObject;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // Nothing happens when canShow is false. Otherwise refreshOnFocus is set and the
                // drawer dismissed before the session checks, so the drawer closes even if a later
                // check fails.
                if (this.controller.canShow()) {
                    this.controller.refreshOnFocus = true;
                    this.controller.drawerDialog.dismiss();
                    PrivateChatSession privateChatSession = this.controller.session;
                    MainActivity mainActivity = (MainActivity) privateChatSession.activity;
                    if (privateChatSession.isSessionValid() && privateChatSession.isDirectChat()) {
                        // This runs only for a valid direct chat. Missing formId or approvalId
                        // keys arrive as empty strings through optString, and the account's
                        // session token is passed along.
                        ApprovalDialog.openApprovalsById(mainActivity, this.formData.optString("formId"), this.formData.optString("approvalId"), ((Session) privateChatSession.account).sessionToken, new ConditionSupplier2(privateChatSession, 5), new StringTranslateFunction(mainActivity));
                        return;
                    }
                    return;
                }
                return;
            default:
                if (this.controller.canShow()) {
                    this.controller.refreshOnFocus = true;
                    this.controller.drawerDialog.dismiss();
                    PrivateChatSession privateChatSession2 = this.controller.session;
                    String optString = this.formData.optString("formId");
                    // For any type other than 0, the workflow dialog opens for this form with
                    // "all" and true, but only when the session is valid.
                    if (privateChatSession2.isSessionValid()) {
                        ((MainActivity) privateChatSession2.activity).openWorkflowDialog("all", optString, true);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
