/*
 * Drives a two-step ownership transfer from company settings dialogs. In mode 0 it handles a pick
 * from a list of names and opens a confirmation dialog whose Transfer button is a new mode-1
 * listener carrying the chosen name. In mode 1 it checks the transfer rules against the activity's
 * pending list and passes the resulting CallTask to onCompanyUpdated.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import app.async.CallTask;

public final class OwnerChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Set to 0 by the array constructor, when choosing, and to 1 by the string constructor, when
     * confirming. onClick switches on it.
     */
    public final int mode;
    public final boolean active;
    public final CompanySettingsActivity activity;
    /**
     * Holds a String[] of choices in mode 0 and the chosen name in mode 1. onClick casts it
     * according to mode.
     */
    public final Serializable payload;
    public final CompanyAdmin member;

    public OwnerChoiceListener(CompanySettingsActivity companySettingsActivity, CompanyAdmin filterSpec, String str, boolean z) {
        this.mode = 1;
        this.activity = companySettingsActivity;
        this.member = filterSpec;
        this.payload = str;
        this.active = z;
    }

    public OwnerChoiceListener(CompanySettingsActivity companySettingsActivity, String[] strArr, CompanyAdmin filterSpec, boolean z) {
        this.mode = 0;
        this.activity = companySettingsActivity;
        this.payload = strArr;
        this.member = filterSpec;
        this.active = z;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                String[] strArr = (String[]) this.payload;
                int i = CompanySettingsActivity.STABILITY;
                // which is the index of the tapped list item, so it must fall within strArr.
                String str = strArr[which];
                Set permissions = CompanyRoles.allPermissions;
                new AlertDialog.Builder(this.activity).setTitle("Confirm").setMessage("Transfer ownership? The company must keep at least one Owner. " + str + " will become an Owner.").setNegativeButton("Cancel", null).setPositiveButton("Transfer", new OwnerChoiceListener(this.activity, this.member, str, this.active)).show();
                return;
            default:
                String str2 = (String) this.payload;
                String str3 = this.activity.actorEmail;
                ArrayList arrayList = this.activity.company.pendingList;
                CallTask callTask;
                // Checks run in order and the first failure wins: inactive company; actor email
                // not privileged while member is null or inactive; empty or null name; name not in
                // the list; finally, no active entry left after the update. Each failure builds a
                // record from the unchanged list with its message.
                if (!this.active) {
                    callTask = CompanyRoles.buildRecord(arrayList, "The company is not active yet.");
                } else {
                    Set ownerPermissions = CompanyRoles.allPermissions;
                    if (!ChatUtils.isPrivilegedEmailAddress(str3) && (this.member == null || !this.member.isActive())) {
                        callTask = CompanyRoles.buildRecord(arrayList, "Only an Owner or the Super admin can transfer ownership.");
                    } else if (str2 != null && !str2.isEmpty()) {
                        if (CompanyRoles.findByName(arrayList, str2) == null) {
                            callTask = CompanyRoles.buildRecord(arrayList, "The new Owner must already be in the company.");
                        } else {
                            // The chosen name is replaced or added with 1 and allPermissions. Only
                            // this updated list goes into the successful CallTask.
                            ArrayList updated = CompanyRoles.replaceOrAdd(arrayList, new CompanyAdmin(str2, 1, CompanyRoles.allPermissions));
                            callTask = CompanyRoles.countActive(updated) < 1 ? CompanyRoles.buildRecord(arrayList, "A company must keep at least one Owner.") : new CallTask(true, updated, new AdminAction("transfer_ownership", str2, "Ownership transferred."), "Ownership was transferred.");
                        }
                    } else {
                        callTask = CompanyRoles.buildRecord(arrayList, "Choose the new Owner.");
                    }
                }
                this.activity.onCompanyUpdated(callTask);
                return;
        }
    }
}
