/*
 * Handles a click that sets a co-admin's permissions. It reads the activity's actor email and
 * admin list, checks that the actor holds MANAGE_ADMINS, and finds the target by name in that
 * list. Each branch hands exactly one result to activity.onCompanyUpdated: a refusal, a prompt to
 * choose a co-admin, or a successful CallTask carrying the updated list and a change_permissions
 * action.
 */
package com.dw.communication;

import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;

import app.async.CallTask;

public final class CoAdminPermissionClickListener implements View.OnClickListener {
  public final CompanySettingsActivity activity;
  public final CompanyAdmin actor;
  public final CompanyAdmin target;
  public final EnumSet permissions;
  public final boolean canManage;

  public CoAdminPermissionClickListener(
          CompanySettingsActivity activity,
          CompanyAdmin actor,
          CompanyAdmin target,
          EnumSet permissions,
          boolean canManage
  ) {
    this.activity = activity;
    this.actor = actor;
    this.target = target;
    this.permissions = permissions;
    this.canManage = canManage;
  }

  @Override
  public final void onClick(View view) {
    String actorEmail = this.activity.actorEmail;
    ArrayList currentAdmins = this.activity.company.pendingList;
    String targetEmail = this.target.name;
    if (!CompanyRoles.hasPermission(actorEmail, this.actor, CompanyPermission.MANAGE_ADMINS, this.canManage)) {
      this.activity.onCompanyUpdated(CompanyRoles.buildRecord(currentAdmins, "You cannot manage admins for this company."));
    } else {
      CompanyAdmin targetAdmin = CompanyRoles.findByName(currentAdmins, targetEmail);
      // Only an existing entry with mode 2 is updated; a missing name or any other mode leads to
      // the prompt instead.
      if (targetAdmin != null && targetAdmin.mode == 2) {
        // A null set means no permissions; the copy keeps later changes to the listener's set out
        // of the stored admin.
        EnumSet nextPermissions = this.permissions == null ? EnumSet.noneOf(CompanyPermission.class) : EnumSet.copyOf(this.permissions);
        ArrayList updatedAdmins = CompanyRoles.replaceOrAdd(currentAdmins, new CompanyAdmin(targetEmail, 2, nextPermissions));
        this.activity.onCompanyUpdated(new CallTask(true, updatedAdmins, new AdminAction("change_permissions", targetEmail, "Co-admin permissions changed."), "Permissions updated."));
      } else {
        this.activity.onCompanyUpdated(CompanyRoles.buildRecord(currentAdmins, "Choose a co-admin."));
      }
    }
  }
}
