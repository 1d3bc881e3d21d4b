package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * One listener serves many buttons, and the mode chosen by the caller picks the action. Several
 * modes share an action: 4 and 11 open tab 1, 9 and 24 show the account screen, 7 and 25 show
 * permissions, and 22 and 28 open settings section 0.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ButtonClickListener(MainActivity activity2, int i) {
        mode = i;
        activity = activity2;
    }

    @Override
    public final void onClick(View view) {
        // Any mode outside 0 to 28 falls through to the default branch and shows more options.
        switch (mode) {
            case 0:
                MainActivity activity0 = activity;
                boolean localInsecure0 = MainActivity.previewsPaused;
                activity0.showMotionLevelDialog(new MainActivityDeferredTask(activity0, 5));
                return;
            case 1:
                Context context = activity;
                boolean localInsecure1 = MainActivity.previewsPaused;
                context.startActivity(new Intent(context, JatayuSettingsActivity.class));
                return;
            case 2:
                MainActivity activity2 = activity;
                boolean localInsecure2 = MainActivity.previewsPaused;
                // If already opted in, one tap turns it off and rebuilds the settings screen.
                // Turning it on goes through a confirmation dialog, and its positive button's
                // listener does the enabling.
                if (AppPrefs.isJatayuOptedIn(activity2)) {
                    AppPrefs.setJatayuOptedIn(activity2, false);
                    activity2.refreshScreen(activity2.buildSettingsScreen2());
                } else {
                    // The negative button has a null listener, so it only closes the dialog and
                    // the setting stays off.
                    new AlertDialog.Builder(activity2).setTitle(activity2.localize("Jatayu AI server fallback"))
                            .setMessage(activity2.localize("A small server model can be used only when this phone cannot run Jatayu AI on the device. Phones that can run it never use the server. This stays off until you turn it on, and use is limited."))
                            .setNegativeButton(activity2.localize("Keep off"), null)
                            .setPositiveButton(activity2.localize("Turn on"), new MainDialogClickListener(activity2, 2))
                            .show();
                }
                return;
            case 3:
                activity.backupManager.resumeUpdateFlow();
                return;
            case 4:
                MainActivity activity4 = activity;
                boolean localInsecure4 = MainActivity.previewsPaused;
                activity4.openTab(1);
                return;
            case 5:
                MainActivity activity5 = activity;
                boolean localInsecure5 = MainActivity.previewsPaused;
                activity5.openTab(4);
                return;
            case 6:
                MainActivity activity6 = activity;
                boolean localInsecure6 = MainActivity.previewsPaused;
                activity6.findDeviceContacts();
                return;
            case 7:
                MainActivity activity7 = activity;
                boolean localInsecure7 = MainActivity.previewsPaused;
                activity7.showAppPermissions();
                return;
            case 8:
                MainActivity activity8 = activity;
                boolean localInsecure8 = MainActivity.previewsPaused;
                activity8.openProfessionalDirectory("profile");
                return;
            case 9:
                MainActivity activity9 = activity;
                boolean localInsecure9 = MainActivity.previewsPaused;
                activity9.showAccountScreen();
                return;
            case 10:
                MainActivity activity10 = activity;
                boolean localInsecure10 = MainActivity.previewsPaused;
                activity10.openSettingsSection(6);
                return;
            case 11:
                MainActivity activity11 = activity;
                boolean localInsecure11 = MainActivity.previewsPaused;
                activity11.openTab(1);
                return;
            case 12:
                MainActivity activity12 = activity;
                boolean localInsecure12 = MainActivity.previewsPaused;
                activity12.pickProfilePhoto();
                return;
            case 13:
                MainActivity activity13 = activity;
                boolean localInsecure13 = MainActivity.previewsPaused;
                activity13.showHelp();
                return;
            case 14:
                MainActivity activity14 = activity;
                // The voice dialog is dismissed first, if one is showing. The deferred task then
                // runs 180 ms later on the main looper.
                Dialog dialog = activity14.voiceDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                new Handler(Looper.getMainLooper()).postDelayed(new MainActivityDeferredTask(activity14, 14), 180L);
                return;
            case 15:
                MainActivity activity15 = activity;
                boolean localInsecure15 = MainActivity.previewsPaused;
                activity15.showDataScreen();
                return;
            case 16:
                MainActivity activity16 = activity;
                boolean localInsecure16 = MainActivity.previewsPaused;
                activity16.openSettingsSection(5);
                return;
            case 17:
                MainActivity activity17 = activity;
                boolean localInsecure17 = MainActivity.previewsPaused;
                // The active chat id is set before the screen and its handlers are built.
                activity17.activeChatId = "spiritual";
                MainActivityTask2 mainActivityTask23 = new MainActivityTask2(activity17, 28);
                ScrollView createScrollView4 = activity17.createScrollView();
                LinearLayout createPaddedColumn4 = activity17.createPaddedColumn();
                createScrollView4.addView(createPaddedColumn4);
                // The same task is passed to the header and to showScreen.
                createPaddedColumn4.addView(activity17.createTitledHeader("Spiritual", "Single Person", mainActivityTask23));
                // The cards are chosen by the label and category passed here. The header title and
                // subtitle are separate strings.
                activity17.addMiniAppCards(createPaddedColumn4, "Single Person", "Spiritual");
                activity17.showScreen(createScrollView4, mainActivityTask23);
                return;
            case 18:
                MainActivity activity18 = activity;
                boolean localInsecure18 = MainActivity.previewsPaused;
                activity18.activeChatId = "games";
                MainActivityDeferredTask mainActivityDeferredTask = new MainActivityDeferredTask(activity18, 29);
                ScrollView createScrollView3 = activity18.createScrollView();
                LinearLayout createPaddedColumn3 = activity18.createPaddedColumn();
                createScrollView3.addView(createPaddedColumn3);
                createPaddedColumn3.addView(activity18.createTitledHeader("Games", "Single Person", mainActivityDeferredTask));
                activity18.addMiniAppCards(createPaddedColumn3, "Single Person", "Games");
                activity18.showScreen(createScrollView3, mainActivityDeferredTask);
                // Only the Games screen starts a catalog load, and it does so after the screen is
                // shown.
                CatalogLoader.loadCatalog(activity18, new MainActivityTask4(activity18, 2));
                return;
            case 19:
                MainActivity activity19 = activity;
                boolean localInsecure19 = MainActivity.previewsPaused;
                activity19.openScreen(new MainActivityTask2(activity19, 15));
                return;
            case 20:
                MainActivity activity20 = activity;
                boolean localInsecure20 = MainActivity.previewsPaused;
                activity20.activeChatId = "two-player";
                MainActivityTask2 mainActivityTask22 = new MainActivityTask2(activity20, 14);
                ScrollView createScrollView2 = activity20.createScrollView();
                LinearLayout createPaddedColumn2 = activity20.createPaddedColumn();
                createScrollView2.addView(createPaddedColumn2);
                createPaddedColumn2.addView(activity20.createTitledHeader("Two Player", "Together, online, or with Eagle AI", mainActivityTask22));
                // Two Player uses its own label with the "Games" category.
                activity20.addMiniAppCards(createPaddedColumn2, "Two Player", "Games");
                activity20.showScreen(createScrollView2, mainActivityTask22);
                return;
            case 21:
                MainActivity activity21 = activity;
                boolean localInsecure21 = MainActivity.previewsPaused;
                activity21.activeChatId = "group";
                MainActivityTask2 mainActivityTask2 = new MainActivityTask2(activity21, 13);
                ScrollView createScrollView = activity21.createScrollView();
                LinearLayout createPaddedColumn = activity21.createPaddedColumn();
                createScrollView.addView(createPaddedColumn);
                createPaddedColumn.addView(activity21.createTitledHeader("Group Games", "Play together with up to eight people", mainActivityTask2));
                // Group Games also uses the "Games" category, with its own label.
                activity21.addMiniAppCards(createPaddedColumn, "Group Games", "Games");
                activity21.showScreen(createScrollView, mainActivityTask2);
                return;
            case 22:
                MainActivity activity22 = activity;
                boolean localInsecure22 = MainActivity.previewsPaused;
                activity22.openSettingsSection(0);
                return;
            case 23:
                MainActivity activity23 = activity;
                boolean localInsecure23 = MainActivity.previewsPaused;
                activity23.showNotices();
                return;
            case 24:
                MainActivity activity24 = activity;
                boolean localInsecure24 = MainActivity.previewsPaused;
                activity24.showAccountScreen();
                return;
            case 25:
                MainActivity activity25 = activity;
                boolean localInsecure25 = MainActivity.previewsPaused;
                activity25.showAppPermissions();
                return;
            case 26:
                MainActivity activity26 = activity;
                boolean localInsecure26 = MainActivity.previewsPaused;
                activity26.showPanel(activity26.buildAdminPanel());
                return;
            case 27:
                MainActivity activity27 = activity;
                boolean localInsecure27 = MainActivity.previewsPaused;
                activity27.showNewCallDialog();
                return;
            case 28:
                MainActivity activity28 = activity;
                boolean localInsecure28 = MainActivity.previewsPaused;
                activity28.openSettingsSection(0);
                return;
            default:
                MainActivity activity29 = activity;
                boolean localInsecure29 = MainActivity.previewsPaused;
                activity29.showMoreOptions();
        }
    }
}
