package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import drive.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Appearance settings, help and info rows, sharing and a chat's translation language, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceJobsTest {
    @Before
    public void signIn() throws Exception {
        Ui.pointAtStandIn();
        Ui.signedInAs("ann@example.org", "Ann", "ann");
    }

    @After
    public void stop() {
        Ui.backend.stop();
    }

    @Test
    public void motionChoiceIsSavedWhereTheBubblesReadIt() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(a, "Settings");
        Ui.click(a, "Motion");
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Ui.idle();
        assertEquals("calm", AppPrefs.loadBubbleMotion(a));
        Ui.find(a, "Calm");
    }

    @Test
    public void themePickKeepsThePickerOpenOnTheNewTheme() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(a, "Settings");
        Ui.click(a, "Theme");
        // The launch's Nearby access check answers while the picker is open: the picker stays.
        a.ensureNearbyAccess(false, null);
        Ui.waitFor(5, () -> !a.adminChecked);
        Ui.click(a, "Berry on Pearl");
        assertEquals("berry-pearl", a.session.getThemeName());
        Ui.find(a, "Teal on Pearl");
    }

    static MainActivity open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        return a;
    }

    static String latestDialogTitle() {
        return String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void helpFromTheMainMenu() {
        MainActivity a = open();
        DialogJoinsTest.tapDescribed(a, "More options");
        DialogJoinsTest.menuItem("Help");
        assertEquals("Help", latestDialogTitle());
    }

    @Test
    public void aboutFromSettings() {
        MainActivity a = open();
        Ui.click(a, "Settings");
        Ui.click(a, "About");
        assertTrue(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("DW Communication"));
    }

    @Test
    public void whatIsSharedFromPrivacy() {
        MainActivity a = open();
        Ui.click(a, "Settings");
        Ui.click(a, "Privacy");
        Ui.click(a, "What is shared");
        assertEquals("Privacy", latestDialogTitle());
    }

    @Test
    public void shareMyContactFromProfile() {
        MainActivity a = open();
        DialogJoinsTest.tapDescribed(a, "More options");
        DialogJoinsTest.menuItem("Profile");
        Ui.click(a, "Share my contact");
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Chat with me on DW Communication: @ann", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chatTranslationLanguageFromGroupInfo() throws Exception {
        Ui.backend.stop();
        MainActivity a = DialogJoinsTest.annWithPlant();
        Ui.click(a, "Plant");
        DialogJoinsTest.tapDescribed(a, "Chat options");
        DialogJoinsTest.menuItem("Group info");
        Ui.click(a, "Translation language");
        assertEquals("Translate this chat to", latestDialogTitle());
        DialogJoinsTest.menuItem("Hindi");
        assertEquals("Hindi", a.currentChat.translationLanguage);
    }

    @Test
    public void importantMessagesOverOtherAppsFromNotifications() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = open();
        Ui.click(a, "Settings");
        Ui.click(a, "Notifications");
        Ui.click(a, "Important messages on top");
        assertTrue(((SharedPreferences) a.session.preferences).getBoolean("escalation_overlay", false));
    }

    @Test
    public void backgroundAlertsOffFromNotifications() {
        MainActivity a = open();
        Ui.click(a, "Settings");
        Ui.click(a, "Notifications");
        Ui.click(a, "Reliable background alerts");
        assertFalse(a.session.isBackgroundAlertsEnabled());
    }

    /** The poll dialog (question, ChoiceListLayout, multiple choice) from a chat's + and the form builder's Poll. */
    @Test
    public void pollFromAChatsPlus() throws Exception {
        Ui.backend.stop();
        MainActivity a = DialogJoinsTest.annWithPlant();
        a.getSharedPreferences("dw_config", 0).edit().putString("team_api_url", Ui.backend.url()).commit();
        Ui.click(a, "Plant");
        DialogJoinsTest.tapDescribed(a, "New form");
        Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Poll").performClick();
        Ui.idle();
        View poll = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.widget.Button send = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        send.performClick();
        assertEquals("Enter the poll question.", String.valueOf(((EditText) Ui.find(poll, "Question")).getError()));
        ((EditText) Ui.find(poll, "Question")).setText("Lunch?");
        ((EditText) Ui.find(poll, "Choice 1")).setText("Rice");
        ((EditText) Ui.find(poll, "Choice 2")).setText("Noodles");
        send.performClick();
        assertTrue(Ui.waitForText(a, 5, "Lunch?"));
        assertEquals("Poll sent.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The chat menu's automatic replies: ActionTask 2 asks first, DialogActionListener 3 turns them on; again turns them off. */
    @Test
    public void automaticRepliesFromTheChatMenu() throws Exception {
        Ui.backend.stop();
        MainActivity a = DialogJoinsTest.annWithPlant();
        Ui.click(a, "Plant");
        DialogJoinsTest.tapDescribed(a, "Chat options");
        DialogJoinsTest.menuItem("Jatayu AI automatic replies");
        assertEquals("Jatayu AI automatic replies", latestDialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(JsonUtils.isAutoAttachAllowed(a, a.currentChat.id));
        DialogJoinsTest.tapDescribed(a, "Chat options");
        DialogJoinsTest.menuItem("Jatayu AI automatic replies");
        assertFalse(JsonUtils.isAutoAttachAllowed(a, a.currentChat.id));
        assertEquals("Jatayu AI automatic replies are off in this chat.", ShadowToast.getTextOfLatestToast());
    }

    /** Two messages in a row from Ann join into one run: ChildAnimationListener posts DispatchRunnable2 17, which tightens the gap; the first is back from the server, the second is not. */
    @Test
    public void aSendersRunOfBubblesJoins() throws Exception {
        Ui.backend.stop();
        MainActivity a = DialogJoinsTest.annWithPlant();
        Ui.click(a, "Plant");
        ChatJobsTest.send(a, "First");
        assertTrue(ChatJobsTest.syncUntil(() -> !ChatUtils.isBlank(((ChatMessage) a.messageList.getChildAt(0).getTag()).remoteId)));
        Ui.backend.stop();
        ChatJobsTest.send(a, "Second");
        float density = a.getResources().getDisplayMetrics().density;
        assertEquals((int) (3 * density), ((android.view.ViewGroup.MarginLayoutParams) a.messageList.getChildAt(0).getLayoutParams()).bottomMargin);
        assertEquals((int) (10 * density), ((android.view.ViewGroup.MarginLayoutParams) a.messageList.getChildAt(1).getLayoutParams()).bottomMargin);
    }

    /** Style (DialogClickListener 1): Dark, then Glass Bubble; after a relaunch Settings, the chat's bubbles and Motion keep the glass style. */
    @Test
    public void darkThenGlassBubbleStyleKeepsOverARelaunch() throws Exception {
        Ui.backend.stop();
        MainActivity a = DialogJoinsTest.annWithPlant();
        Ui.click(a, "Settings");
        Ui.click(a, "Style");
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Ui.idle();
        Ui.find(a, "Dark");
        assertEquals(ThemePalette2.darkTheme().background, a.backgroundColor);
        assertFalse(AppPrefs.isBubbleMotionEnabled(a));
        Ui.click(a, "Style");
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        MainActivity b = open();
        Ui.click(b, "Settings");
        Ui.find(b, "Glass Bubble");
        assertTrue(AppPrefs.isBubbleMotionEnabled(b));
        Ui.click(b, "Chats");
        Ui.click(b, "Plant");
        ChatJobsTest.send(b, "Hello plants");
        View bubble = b.messageList.getChildAt(0);
        assertTrue(java.util.Arrays.equals(new int[] {0xCCFFFFFF, 0xB3F6FAFD}, ((android.graphics.drawable.GradientDrawable) bubble.getBackground()).getColors()));
    }

    static android.widget.Switch switchOf(MainActivity a, String label) {
        return (android.widget.Switch) ((android.view.ViewGroup) Ui.find(a.screenRoot, label).getParent().getParent()).getChildAt(2);
    }

    /** App permissions lists a switch per permission (PermissionSwitchListener 0); on asks, and the switch follows a grant and a refusal. */
    @Test
    public void appPermissionsAskAndFollowTheAnswer() {
        MainActivity a = open();
        Ui.click(a, "Settings");
        Ui.click(a, "App permissions");
        for (String label : new String[] {"Microphone", "Camera", "Contacts", "Notifications"}) assertFalse(label, switchOf(a, label).isChecked());
        switchOf(a, "Camera").performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(a).getLastRequestedPermission();
        assertEquals(4123, asked.requestCode);
        assertEquals("android.permission.CAMERA", asked.requestedPermissions[0]);
        Shadows.shadowOf(a.getApplication()).grantPermissions("android.permission.CAMERA");
        a.onRequestPermissionsResult(4123, asked.requestedPermissions, new int[] {0});
        assertTrue(switchOf(a, "Camera").isChecked());
        switchOf(a, "Microphone").performClick();
        a.onRequestPermissionsResult(4123, Shadows.shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[] {-1});
        assertFalse(switchOf(a, "Microphone").isChecked());
    }
}
