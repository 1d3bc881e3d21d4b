package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drive.Ui;

/** The account jobs of issue 16, each run from MainActivity as a user would, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void start() throws Exception {
        Ui.pointAtStandIn();
    }

    @After
    public void stop() {
        Ui.backend.stop();
    }

    private static Activity launch() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        return a;
    }

    private static void fillAccount(Activity a, String email, String nickname) {
        Ui.type(a, "Email", email);
        Ui.type(a, "Password", "secret-pass");
        Ui.type(a, "Display name", "Bob");
        Ui.type(a, "Phone number", "9876543210");
        Ui.type(a, "Unique nickname", nickname);
        Ui.click(a, "Create account");
    }

    private static boolean shows(Activity a, String text) {
        return Ui.find(Ui.root(a), text) != null;
    }

    @Test
    public void createAccountRefusesAnEmptyOrTakenNicknameThenOpensTheApp() throws Exception {
        Ui.account("ann@example.org", "Ann", "ann");
        Activity a = launch();
        Ui.click(a, "Create account");
        fillAccount(a, "bob@example.org", "");
        assertTrue(shows(a, "Choose a unique nickname."));
        fillAccount(a, "bob@example.org", "ann");
        assertTrue(Ui.waitForText(a, 5, "That nickname is already in use. Choose another one."));
        fillAccount(a, "bob@example.org", "bobby");
        assertTrue(Ui.waitForText(a, 5, "Chats"));
        assertEquals("Account created.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifyEmailWithThePrintedCodeSignsIn() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Ui.account("cy@example.org", "Cy", "cyril");
        } finally {
            System.setOut(out);
        }
        String code = printed.toString().replaceAll("(?s).*signup token_hash for cy@example.org: (\\w+).*", "$1");
        Activity a = launch();
        Ui.click(a, "Create account");
        Ui.type(a, "Verification code", code);
        Ui.click(a, "Verify email");
        assertTrue(Ui.waitForText(a, 5, "Chats"));
        assertEquals("Email confirmed. Signed in.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInByNicknameRetriesAfterAWrongPassword() throws Exception {
        Ui.account("ann@example.org", "Ann", "ann");
        Activity a = launch();
        Ui.type(a, "Email or @nickname", "@ann");
        Ui.type(a, "Password", "wrong-pass");
        Ui.click(a, "Sign in");
        assertTrue(Ui.waitForText(a, 5, "Email or password is incorrect. Use Reset password to regain access."));
        assertTrue(Ui.find(a, "Sign in").isEnabled());
        Ui.type(a, "Password", "secret-pass");
        Ui.click(a, "Sign in");
        assertTrue(Ui.waitForText(a, 5, "Chats"));
        assertEquals("ann@example.org", ((MainActivity) a).activeSession.email);
    }

    @Test
    public void aRestartedActivityOpensSignedIn() throws Exception {
        Ui.account("ann@example.org", "Ann", "ann");
        Activity a = launch();
        Ui.type(a, "Email or @nickname", "ann@example.org");
        Ui.type(a, "Password", "secret-pass");
        Ui.click(a, "Sign in");
        assertTrue(Ui.waitForText(a, 5, "Chats"));
        Activity again = launch();
        assertTrue(shows(again, "Chats"));
        assertEquals("ann@example.org", ((MainActivity) again).activeSession.email);
    }

    @Test
    public void editProfileChangesTheNickname() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        Activity a = launch();
        Ui.click(a, "Settings");
        Ui.click(a, "Ann");
        Ui.click(a, "Edit profile");
        Ui.type(a, "Phone number", "9876543210");
        Ui.type(a, "Unique nickname", "ann_new");
        Ui.click(a, "Save");
        assertTrue(Ui.waitForText(a, 5, "@ann_new \u00b7 ann@example.org"));
    }

    @Test
    public void changePhotoUploadsThePickedImage() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        Activity a = launch();
        File png = new File("target/account-photo.png").getAbsoluteFile();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        Ui.click(a, "Settings");
        Ui.click(a, "Ann");
        Ui.click(a, "Change photo");
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(Ui.waitFor(5, () -> Ui.find(ContactJobsTest.dialogView(), "Use photo") != null));
        ContactJobsTest.dialogClick("Use photo");
        assertTrue(Ui.waitFor(5, () -> "Profile photo updated.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(((MainActivity) a).activeSession.avatarUrl.contains("/dw-avatars/"));
    }

    @Test
    public void appLanguageSavesTheCodeAndRelabels() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        Activity a = launch();
        Ui.click(a, "Settings");
        Ui.click(a, "General");
        Ui.click(a, "App language");
        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(6);
        Ui.idle();
        assertEquals("ko", a.getSharedPreferences("dw_config", 0).getString("interface_language", ""));
        assertNotNull(Ui.find(Ui.root(a), "\ub85c\uadf8\uc544\uc6c3"));
    }

    private static void revoke(Session session) throws Exception {
        HttpURLConnection logout = (HttpURLConnection) new URL(Ui.backend.url() + "/auth/v1/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("apikey", Ui.backend.anonKey());
        logout.setRequestProperty("Authorization", "Bearer " + session.sessionToken);
        assertTrue(logout.getResponseCode() < 300);
    }

    @Test
    public void aRevokedSessionReturnsToSignInAtLaunch() throws Exception {
        revoke(Ui.signedInAs("ann@example.org", "Ann", "ann"));
        Activity a = launch();
        assertTrue(Ui.waitForText(a, 5, "Sign in"));
        assertEquals("Your session ended. Sign in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSessionRevokedWhileOpenEndsOnTheNextLoad() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity a = (MainActivity) launch();
        assertTrue(Ui.waitFor(5, () -> !a.refreshingSession));
        revoke(a.activeSession);
        Ui.settle(a);
        // The chat list's sync in flight, or Settings' own session refresh (no company id yet), may already have ended it.
        if (Ui.find(Ui.root(a), "Settings") != null) Ui.click(a, "Settings");
        if (Ui.find(Ui.root(a), "Status") != null) Ui.click(a, "Status");
        assertTrue(Ui.waitForText(a, 5, "Sign in"));
        assertEquals("Your session ended. Sign in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyResetIsRefusedAndANicknameResetIsSent() throws Exception {
        Ui.account("ann@example.org", "Ann", "ann");
        Activity a = launch();
        Ui.click(a, "Reset password");
        assertTrue(Ui.waitForText(a, 5, "Enter a valid email address."));
        Ui.type(a, "Email or @nickname", "@ann");
        Ui.click(a, "Reset password");
        assertTrue(Ui.waitForText(a, 5, "Reset email sent. Check Inbox and Spam."));
    }

    @Test
    public void theResetLinkOpensTheNewPasswordDialogThatChangesThePassword() throws Exception {
        Ui.account("ann@example.org", "Ann", "ann");
        Ui.account("bob@example.org", "Bob", "bob");
        Activity a = launch();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Ui.type(a, "Email or @nickname", "@ann");
            Ui.click(a, "Reset password");
            assertTrue(Ui.waitForText(a, 5, "Reset email sent. Check Inbox and Spam."));
        } finally {
            System.setOut(out);
        }
        String link = printed.toString().replaceAll("(?s).*recovery link for ann@example.org: (\\S+).*", "$1");
        Activity b = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(Ui.waitFor(5, () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText password = (EditText) Ui.find(dialog.getWindow().getDecorView(), "New password");
        EditText confirm = (EditText) Ui.find(dialog.getWindow().getDecorView(), "Confirm password");
        password.setText("short");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Use at least 8 characters", String.valueOf(password.getError()));
        password.setText("new-secret-pass");
        confirm.setText("other-secret-pass");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Passwords do not match", String.valueOf(confirm.getError()));
        confirm.setText("new-secret-pass");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(5, () -> "Password updated. Sign in with your new password.".equals(ShadowToast.getTextOfLatestToast())));
        Ui.type(b, "Email or @nickname", "@ann");
        Ui.type(b, "Password", "secret-pass");
        Ui.click(b, "Sign in");
        assertTrue(Ui.waitForText(b, 5, "Email or password is incorrect. Use Reset password to regain access."));
        Ui.type(b, "Password", "new-secret-pass");
        Ui.click(b, "Sign in");
        assertTrue(Ui.waitForText(b, 5, "Chats"));
        assertEquals("ann@example.org", ((MainActivity) b).activeSession.email);
    }

    @Test
    public void settingsShowsTheAppVersion() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        Activity a = launch();
        Ui.click(a, "Settings");
        assertTrue(shows(a, "2.0.2 (1)"));
    }

    @Test
    public void resetPasswordWithABlankDataServiceAddressAsksForTheConfiguration() throws Exception {
        Ui.account("ann@example.org", "Ann", "ann");
        Activity a = launch();
        Ui.click(a, "Data service settings");
        ((EditText) Ui.find(a, "Supabase URL")).setText("");
        Ui.click(a, "Save");
        Ui.click(a, "Back to sign in");
        Ui.type(a, "Email or @nickname", "@ann");
        Ui.click(a, "Reset password");
        assertTrue(Ui.waitForText(a, 5, "DW server configuration is missing. Contact the administrator."));
    }

    /** The stand-in started anew with admin@example.com as its owner, who grants Nearby direct to these new accounts (named by nickname). */
    private static void grantNearby(String... nicknames) throws Exception {
        Ui.backend.stop();
        Ui.backend = supabase.BackendStandIn.start(0, "admin@example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", 0).edit()
                .putString("supabase_url", Ui.backend.url()).putString("supabase_anon_key", Ui.backend.anonKey()).commit();
        Session admin = Ui.account("admin@example.com", "Admin", "admin");
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6));
        for (String nickname : nicknames) {
            client.invokeCloudFunction(admin, "dw_owner_set_feature_grant", new org.json.JSONObject()
                    .put("target_user_id", Ui.account(nickname + "@example.org", nickname, nickname).objectId)
                    .put("feature_key_value", "nearby_bluetooth").put("enabled_value", true));
        }
    }

    /** Typed sign-ins of Ben (granted), Cy (not) and Dee (granted) in one running app: each Nearby row says its own grant. */
    @Test
    public void eachTypedSignInShowsItsOwnNearbyAccess() throws Exception {
        grantNearby("ben", "dee");
        Ui.account("cy@example.org", "Cy", "cy");
        MainActivity a = (MainActivity) launch();
        for (String who : new String[] {"ben", "cy", "dee"}) {
            Ui.type(a, "Email or @nickname", "@" + who);
            Ui.type(a, "Password", "secret-pass");
            Ui.click(a, "Sign in");
            assertTrue(Ui.waitForText(a, 5, "Chats"));
            Ui.click(a, "Settings");
            assertTrue(who, Ui.waitFor(5, () -> !a.adminChecked));
            Ui.idle();
            assertEquals(who, !who.equals("cy"), shows(a, "Encrypted messages to phones nearby"));
            Ui.click(a, "Sign out");
        }
    }

    /** Cy, signed in, taps Nearby direct as Ben's (granted) confirmation link signs him in: his row says his grant without a restart. */
    @Test
    public void aConfirmationLinkOverAnotherAccountShowsItsNearbyAccess() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            grantNearby("ben");
        } finally {
            System.setOut(out);
        }
        String link = printed.toString().replaceAll("(?s).*signup link for ben@example.org: (\\S+).*", "$1");
        Ui.signedInAs("cy@example.org", "Cy", "cy");
        MainActivity a = (MainActivity) launch();
        Ui.click(a, "Settings");
        assertTrue(Ui.waitFor(5, () -> !a.adminChecked));
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The link's sign-in waits on the main thread while Cy's tap sends her own check.
        for (int i = 0; i < 50 * Ui.SLACK && Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle(); i++) Thread.sleep(100);
        android.view.View row = Ui.find(a, "Nearby direct");
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
        row.performClick();
        assertTrue(Ui.waitFor(5, () -> "Email confirmed. Signed in.".equals(ShadowToast.getTextOfLatestToast())));
        Ui.click(a, "Settings");
        assertTrue(Ui.waitForText(a, 5, "Encrypted messages to phones nearby"));
    }

    /** Ann posts in her company's chat and signs out; Hal creates an account on that phone: his Chats, also after a relaunch, are his own. */
    @Test
    public void theNextAccountSeesNoneOfTheSignedOutAccountsChats() throws Exception {
        Session ann = Ui.signedInAs("ann@example.org", "Ann", "ann");
        ((BackendApi) new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6)).secondary).request("POST",
                "/rest/v1/rpc/dw_register_company_group", ann.sessionToken, new org.json.JSONObject().put("payload", new org.json.JSONObject().put("name", "Acme Works")), false);
        Activity a = launch();
        assertTrue(Ui.waitForText(a, 5, "Acme Works"));
        Ui.click(a, "Acme Works");
        ChatJobsTest.send(a, "Payroll list for March attached");
        a.onBackPressed();
        Ui.click(a, "Settings");
        Ui.click(a, "Sign out");
        Ui.click(a, "Create account");
        fillAccount(a, "hal@example.org", "hal");
        assertTrue(Ui.waitForText(a, 5, "Chats"));
        assertFalse(shows(a, "Acme Works"));
        Ui.settle(a);
        assertFalse(shows(launch(), "Acme Works"));
    }

    /** Ann and Ben share Plant, which holds the newest message; Ann signs out and Ben signs in by typing: his first sync lists Plant. */
    @Test
    public void theNextAccountListsTheChatItSharesWithTheSignedOutOne() throws Exception {
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        String plant = ChatJobsTest.rpc(ben, "dw_create_conversation", new org.json.JSONObject().put("title", "Plant")
                .put("members", new org.json.JSONArray().put("ann@example.org"))).getString("conversationId");
        ChatJobsTest.rpc(ben, "dw_save_message", new org.json.JSONObject().put("conversation_id", plant).put("body", "Water at noon"));
        Activity a = launch();
        assertTrue(Ui.waitForText(a, 5, "Plant"));
        Ui.click(a, "Settings");
        Ui.click(a, "Sign out");
        Ui.type(a, "Email or @nickname", "ben@example.org");
        Ui.type(a, "Password", "secret-pass");
        Ui.click(a, "Sign in");
        assertTrue(Ui.waitForText(a, 5, "Plant"));
    }
    /** Ben reads and answers Plant, which he shares with Ann, and signs out; Ann's typed sign-in opens Plant with her own earlier line. */
    @Test
    public void theNextAccountOpensASharedChatWithAllItsMessages() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Ui.signedInAs("ben@example.org", "Ben", "ben");
        String plant = ChatJobsTest.rpc(ann, "dw_create_conversation", new org.json.JSONObject().put("title", "Plant")
                .put("members", new org.json.JSONArray().put("ben@example.org"))).getString("conversationId");
        ChatJobsTest.rpc(ann, "dw_save_message", new org.json.JSONObject().put("conversation_id", plant).put("body", "Ann in Plant early"));
        Activity a = launch();
        assertTrue(Ui.waitForText(a, 5, "Plant"));
        Ui.click(a, "Plant");
        assertTrue(Ui.waitForText(a, 5, "Ann in Plant early"));
        ChatJobsTest.send(a, "Ben answers");
        a.onBackPressed();
        Ui.click(a, "Settings");
        Ui.click(a, "Sign out");
        Ui.type(a, "Email or @nickname", "ann@example.org");
        Ui.type(a, "Password", "secret-pass");
        Ui.click(a, "Sign in");
        assertTrue(Ui.waitForText(a, 5, "Plant"));
        Ui.click(a, "Plant");
        assertTrue(Ui.waitForText(a, 5, "Ben answers"));
        assertTrue(Ui.waitForText(a, 5, "Ann in Plant early"));
    }

    /** Dan, on a fresh phone, taps the intro away, mistypes his password, then signs in: Solo is listed; Duo, brought by a sync
     *  that runs while Chats is tapped (the chat list built again), shows in the list that shows. */
    @Test
    public void theFirstSyncListsItsChatsInTheChatListThatShows() throws Exception {
        Session dan = Ui.account("dan@example.org", "Dan", "dan");
        ChatJobsTest.rpc(dan, "dw_create_conversation", new org.json.JSONObject().put("title", "Solo").put("members", new org.json.JSONArray()));
        MainActivity a = (MainActivity) Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(a, "Messages, calls and team tools.");
        Ui.type(a, "Email or @nickname", "@dan");
        Ui.type(a, "Password", "wrong-pass");
        Ui.click(a, "Sign in");
        assertTrue(Ui.waitForText(a, 5, "Email or password is incorrect. Use Reset password to regain access."));
        Ui.type(a, "Password", "secret-pass");
        Ui.click(a, "Sign in");
        assertTrue(Ui.waitForText(a, 5, "Solo"));
        Ui.settle(a);
        ChatJobsTest.rpc(dan, "dw_create_conversation", new org.json.JSONObject().put("title", "Duo").put("members", new org.json.JSONArray()));
        // The stand-in answers one request at a time: held here, the sync that the next tick starts waits while Chats is tapped.
        synchronized (Ui.backend) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue(a.isBusy);
            android.view.View tab = Ui.find(a, "Chats");
            while (!tab.hasOnClickListeners()) tab = (android.view.View) tab.getParent();
            tab.performClick();
        }
        assertTrue(Ui.waitForText(a, 5, "Duo"));
        assertTrue(shows(a, "Solo"));
    }

    /** The button {@code description} in the users list's row of {@code name}. */
    private static android.view.View userButton(Activity a, String name, String description) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        Ui.root(a).findViewsWithText(found, description, android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (android.view.View button : found) if (Ui.find((android.view.View) button.getParent(), name) != null) return button;
        throw new AssertionError("no " + description + " for " + name);
    }

    /** Screen 5 (#84): Cat, the admin, syncs the users, disables Dee and approves her again (the list is reloaded from the stand-in), sends Ben a reset; Invitations opens. */
    @Test
    public void theUsersScreenSyncsDisablesApprovesAndResets() throws Exception {
        Ui.backend.stop();
        Ui.backend = supabase.BackendStandIn.start(0, "cat@example.org");
        RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", 0).edit()
                .putString("supabase_url", Ui.backend.url()).putString("supabase_anon_key", Ui.backend.anonKey()).commit();
        Ui.account("ben@example.org", "Ben", "ben");
        Ui.account("dee@example.org", "Dee", "dee");
        Ui.signedInAs("cat@example.org", "Cat", "cat");
        Activity a = launch();
        Ui.click(a, "Settings");
        Ui.click(a, "Access");
        Ui.click(a, "Users");
        Ui.click(a, "Sync users");
        assertTrue(Ui.waitFor(5, () -> "Users synced.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Ui.waitForText(a, 5, "dee@example.org"));
        for (String step : new String[] {"Disable account", "Approve account"}) {
            userButton(a, "Dee", "Account access").performClick();
            android.view.View item = Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), step);
            while (!item.hasOnClickListeners()) item = (android.view.View) item.getParent();
            item.performClick();
            assertTrue(Ui.waitForText(a, 5, step.startsWith("Disable") ? "Disabled" : "dee@example.org"));
        }
        userButton(a, "Ben", "Reset password").performClick();
        assertTrue(Ui.waitFor(5, () -> "Reset email sent to ben@example.org.".equals(ShadowToast.getTextOfLatestToast())));
        java.util.ArrayList<android.view.View> invitations = new java.util.ArrayList<>();
        Ui.root(a).findViewsWithText(invitations, "Invitations", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        invitations.get(0).performClick();
        assertTrue(shows(a, "Search invitations"));
    }

    /** The profile editor (#84, ActionClickListener6 4): an 81-character area is refused; Ann's name, country, phone and area come back after a relaunch. */
    @Test
    public void theProfileEditorSavesNameCountryPhoneAndArea() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        Activity a = launch();
        Ui.click(a, "Settings");
        Ui.click(a, "Ann");
        Ui.click(a, "Edit profile");
        Ui.type(a, "Display name", "Ann Lee");
        ((android.widget.Spinner) Ui.find(a, "India +91").getParent()).setSelection(PhoneRegions.regionIndex("DE"));
        Ui.type(a, "Phone number", "1701234567");
        Ui.type(a, "Area", "x".repeat(81));
        Ui.click(a, "Save");
        assertEquals("Keep the area within 80 characters.", ShadowToast.getTextOfLatestToast());
        Ui.type(a, "Area", "Harbour district");
        Ui.click(a, "Save");
        assertTrue(Ui.waitFor(5, () -> "Profile saved.".equals(ShadowToast.getTextOfLatestToast())));
        Activity b = launch();
        Ui.click(b, "Settings");
        Ui.click(b, "Ann Lee");
        assertTrue(shows(b, "@ann \u00b7 ann@example.org \u00b7 +491701234567"));
        assertTrue(shows(b, "English \u00b7 Harbour district"));
        Ui.click(b, "Edit profile");
        assertTrue(shows(b, "Germany +49"));
    }
}
