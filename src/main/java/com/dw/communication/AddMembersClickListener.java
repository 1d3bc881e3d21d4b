/*
 * Handles the two actions of CompanyAddMembersActivity, chosen by kind: 0 checks a single email
 * invite, any other kind checks a bulk import of rows typed into the same EditText. Both paths
 * refuse first when canManage is false and always end by showing a Toast. canManage and
 * companyActive are copied when the listener is built, so a later change in permission or company
 * state is not seen by an existing listener.
 */
package com.dw.communication;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import util.StringFormatter;

public final class AddMembersClickListener implements View.OnClickListener {

    public final int kind;

    public final CompanyAddMembersActivity activity;

    public final boolean canManage;

    public final EditText input;

    public final boolean companyActive;

    public AddMembersClickListener(CompanyAddMembersActivity companyAddMembersActivity, boolean canManage, EditText editText, boolean companyActive, int kind) {
        this.kind = kind;
        this.activity = companyAddMembersActivity;
        this.canManage = canManage;
        this.input = editText;
        this.companyActive = companyActive;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        String companyId = "";
        boolean companyActive = this.companyActive;
        EditText editText = this.input;
        boolean canManage = this.canManage;
        CompanyAddMembersActivity companyAddMembersActivity = this.activity;
        switch (kind) {
            case 0:
                int mode = CompanyAddMembersActivity.REQUEST_NONE;
                if (!canManage) {
                    Toast.makeText(companyAddMembersActivity, "You cannot add members for this company.", 1).show();
                    return;
                }
                // A null Editable reads as an empty string; the only format check is that the text
                // contains "@", so "a@" passes and "alice" is refused.
                String email = editText.getText() == null ? "" : StringFormatter.textOf(editText);
                if (!email.contains("@")) {
                    Toast.makeText(companyAddMembersActivity, "Enter an email address.", 1).show();
                    return;
                }
                GroupDraft session = companyAddMembersActivity.session;
                // A null company id falls back to the empty string.
                String string = session.displayName;
                if (string != null) {
                    companyId = string;
                }
                if (companyActive) {
                    companyId.isEmpty();
                }
                Toast.makeText(companyAddMembersActivity, "Invitation saved on this device. The person stays individual until the directory update is applied.", 1).show();
                return;
            default:
                if (!canManage) {
                    int bulkMode = CompanyAddMembersActivity.REQUEST_NONE;
                    Toast.makeText(companyAddMembersActivity, "You cannot bulk-import members for this company.", 1).show();
                    return;
                }
                // Rows are parsed only on the first bulk click and cached in importPreview; later
                // clicks reuse that result even if the text has since been edited.
                if (companyAddMembersActivity.importPreview == null) {
                    companyAddMembersActivity.importPreview = JsonUtils.parseImportRows(editText.getText() == null ? "" : editText.getText().toString());
                }
                MemberImportPreview resultQueue = companyAddMembersActivity.importPreview;
                // Checks run in order: inactive company, then no parsed rows or zero valid rows,
                // then success; with readyCount 4 the message starts "4 people will be offered".
                String message = !canManage ? "Only a company admin can import members." : !companyActive ? "The company is not active yet." : (resultQueue == null || resultQueue.readyCount == 0) ? "There are no valid rows to import." : resultQueue.readyCount + " people will be offered as suggested members. They stay individual until you add them.";
                Toast.makeText(companyAddMembersActivity, message, 1).show();
                return;
        }
    }
}
