/*
 * Routes taps on menu and settings entries to MainActivity. The mode fixed at construction picks
 * the action, and any mode above 28 or below 0 falls to the default. Most modes call one activity
 * method directly. Several instead pass a MainActivityDeferredTask, MainActivityTask2 or
 * MainActivityTask4 that carries its own numeric code to the method they call.
 */
package com.dw.communication;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class MainActivityClickListener2 implements View.OnClickListener
{
  public final int mode;
  public final MainActivity activity;

  public MainActivityClickListener2(MainActivity activity, int mode){this.mode=mode; this.activity=activity;}
  /**
   * Modes 0, 4, 11, 22 and 28 only switch tabs. Modes 11 and 28 both select tab 5, just as modes
   * 14 and 17 both open the own profile, so different entries can share one action.
   */
  @Override public final void onClick(View view){switch(mode){case 0:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.selectTab(7);; return;}
// The confirmation dialog gets deferred task 17. The theme picker calls in modes 3 and 26 differ
// only in the deferred task code, 16 against 20.
case 1:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showConfirmDialog(new MainActivityDeferredTask(activity,17));; return;}
// Each tap builds a new settings screen before showing it, and modes 7, 8, 18 and 19 follow the
// same pattern.
case 2:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showScreen(activity.buildGeneralSettings());; return;}
case 3:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showThemePicker(new MainActivityDeferredTask(activity,16),0);; return;}
case 4:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.selectTab(6);; return;}
case 5:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showSelectionDialog(new MainActivityDeferredTask(activity,13));; return;}
case 6:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showMotionLevelDialog(new MainActivityDeferredTask(activity,15));; return;}
case 7:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showScreen(activity.buildPrivacySettings());; return;}
case 8:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showScreen(activity.buildSettingsScreen2());; return;}
case 9:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showPanel(4);; return;}
case 10:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showOverview();; return;}
case 11:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.selectTab(5);; return;}
case 12:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showAppPermissions();; return;}
case 13:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused;
                // Sign-out stops the polling alert service first, then clears the stored session
                // and sets currentAccount to null. Only after that is the sign-in screen shown, so
                // no account is left set on the activity when it appears.
                MessagePollingService.stopAlertService(activity); activity.credentials.clearSession(); activity.currentAccount=null; activity.showSignInScreen(); return;}
case 14:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.openOwnProfile();; return;}
case 15:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.startQrScan();; return;}
case 16:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showSavedMessages();; return;}
case 17:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.openOwnProfile();; return;}
case 18:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showScreen(activity.buildTranslationScreen());; return;}
case 19:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showScreen(activity.buildNotificationSettings());; return;}
// Nearby access is requested with true and a MainActivityTask2 carrying code 21 for the activity
// to run.
case 20:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.ensureNearbyAccess(true,new MainActivityTask2(activity,21));; return;}
case 21:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.openProfessionalDirectory("profile");; return;}
case 22:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.selectTab(0);; return;}
// The voice dialog is dismissed if one is open. Deferred task 22 is then posted 180 ms later on
// the main looper, so it runs after the dismissal has been handled rather than in the same tap.
case 23:{MainActivity activity=this.activity; Dialog dialog=activity.voiceDialog; if(dialog!=null) dialog.dismiss(); new Handler(Looper.getMainLooper()).postDelayed(new MainActivityDeferredTask(activity,22),180L); return;}
case 24:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showStatusScreen();; return;}
case 25:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showTranslationVoiceDialog();; return;}
case 26:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showThemePicker(new MainActivityDeferredTask(activity,20),0);; return;}
case 27:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showLicenses();; return;}
case 28:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.selectTab(5);; return;}
// Unlisted modes open the selection dialog with MainActivityTask4 code 3. Mode 5 opens the same
// dialog with deferred task 13 instead.
default:{MainActivity activity=this.activity; boolean previewsPaused=MainActivity.previewsPaused; activity.showSelectionDialog(new MainActivityTask4(activity,3));; return;}}}
}
