/*
 * Maps an action code, fixed at construction, to a MainActivity operation: sign-out, switching
 * sections, showing panels or dialogs, or starting other activities. Several codes share a target,
 * and any code outside 0 to 28 opens DocumentRecoveryActivity.
 */
package com.dw.communication;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
  public final int action;
  public final MainActivity activity;
  public MainActivityClickListener(MainActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    MainActivity a = activity;
    switch (action) {
      case 0:
        // Sign-out order: the alert service stops and chat data, with the chat list's and each chat's cursor,
        // clears before the sign-in screen shows; then the unread count is recounted.
        MessagePollingService.stopAlertService(a);
        a.chatStore.clear();
        a.groups.clear();
        a.draftName = "";
        a.pendingMessages.clear();
        a.chatSession = null;
        a.showSignInScreen();
        a.updateBadges();
        return;
      case 1:
      case 7:
      case 14:
        // Codes 1, 7 and 14 all open section 3, while 9 and 10 open sections 2 and 1.
        a.openSection(3);
        return;
      case 9:
        a.openSection(2);
        return;
      case 10:
        a.openSection(1);
        return;
      case 3:
        if (a.dialog2 != null) a.dialog2.dismiss();
        // The dialog is dismissed first, and the follow-up task runs 160 ms later from the content
        // container's message queue, not inside this click.
        a.contentContainer.postDelayed(new MainActivityDeferredTask(a, 24), 160);
        return;
      case 22:
        a.showRichNoticeDialog();
        return;
      case 2:
      case 6:
        a.postTestNotification();
        return;
      case 4:
        // Acts as a toggle: a preparation in progress is cancelled, otherwise a download starts
        // with the translation manager's error handler.
        if (a.translationManager.deviceInfo.preparing.get()) a.translationManager.deviceInfo.cancel(); else
          a.translationManager.deviceInfo.startDownload(a.translationManager.errorHandler);
        return;
      case 5:
        a.showModelDownloads();
        return;
      case 8:
        a.showMainMenu();
        return;
      case 11:
        a.showContactsScreen();
        return;
      case 12:
        a.playCallTonePreview();
        return;
      case 13:
        a.showPanel(a.buildAdminPanel());
        return;
      case 15:
        a.showPanel(a.buildAccessScreen());
        return;
      case 16:
      case 17:
        a.showPanel(a.buildSettingsScreen());
        return;
      case 18:
        try {
          // startActivity throws when no activity handles this settings action; the catch takes
          // any exception and shows the fallback instead.
          a.startActivity(new Intent(
              Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (Exception ex) {
          a.showBatterySettingsFallback();
        }
        return;
      case 19:
        a.showPanel(a.buildInvitationReview());
        return;
      case 20:
        a.showJoinRequests();
        return;
      case 21:
        a.showPanel(a.buildCompanyAdminScreen());
        return;
      case 23:
        a.pushScreen(a.buildProfileScreen());
        return;
      case 24:
        a.onToolbarAction();
        return;
      case 25:
        a.openProfessionalDirectory("search");
        return;
      case 26:
        // With no active session the extra is an empty string, never null.
        a.startActivity(new Intent(a, CompanySettingsActivity.class)
            .putExtra("actor_email", a.activeSession == null ? "" : a.activeSession.email));
        return;
      case 27:
        a.startActivity(new Intent(a, CompanyPeopleActivity.class));
        return;
      case 28:
        a.startActivity(new Intent(a, AttendanceActivity.class));
        return;
      default:
        a.startActivity(new Intent(a, DocumentRecoveryActivity.class));
        return;
    }
  }
}
