package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import drive.Ui;

/** Issue 41: parts of the first commit that nothing started, each run from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsJobsTest {
    @After
    public void stop() {
        if (Ui.backend != null) Ui.backend.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out;
    }

    /** Clicks the text's nearest clickable view (a dialog's row). */
    private static void tap(View root, String text) {
        View v = Ui.find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Ui.idle();
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void theIntroPlaysAtLaunchThenTheSignInScreenShows() throws Exception {
        Ui.pointAtStandIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        assertTrue(Ui.texts(a).contains("Messages, calls and team tools."));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(Ui.texts(a).contains("Messages, calls and team tools."));
        assertTrue(Ui.texts(a).contains("Sign in"));
    }

    @Test
    public void whatsNewShowsOnceAfterSignIn() throws Exception {
        Ui.pointAtStandIn();
        Ui.account("ann@example.org", "Ann", "ann");
        for (int launch = 0; launch < 2; launch++) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            Ui.type(a, "Email or @nickname", "@ann");
            Ui.type(a, "Password", "wrong-pass");
            Ui.click(a, "Sign in");
            assertTrue(Ui.waitForText(a, 5, "Email or password is incorrect. Use Reset password to regain access."));
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            Ui.type(a, "Password", "secret-pass");
            Ui.click(a, "Sign in");
            assertTrue(Ui.waitForText(a, 5, "Chats"));
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            if (launch == 0) {
                assertEquals("What's new in 2.0", Shadows.shadowOf(shown).getTitle().toString());
                Ui.find(shown.getWindow().getDecorView(), "OK").performClick();
                Ui.click(a, "Settings");
                Ui.click(a, "Sign out");
            } else {
                // Not again: the next sign-in asks who can find the (hidden) account instead.
                assertEquals("Who can find you", Shadows.shadowOf(shown).getTitle().toString());
            }
        }
    }

    /** After a typed sign-in of a findable account, "Who can find you" saves the checked level through VisibilityChoiceListener. */
    @Test
    public void whoCanFindYouSavesTheCheckedLevel() throws Exception {
        Ui.pointAtStandIn();
        Ui.account("ann@example.org", "Ann", "ann");
        app().getSharedPreferences("eagle_whats_new", 0).edit().putBoolean("seen_2_0", true).commit();
        app().getSharedPreferences("eagle_directory_visibility_2_0", 0).edit().putString("level_2_0", "everyone").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.type(a, "Email or @nickname", "@ann");
        Ui.type(a, "Password", "secret-pass");
        Ui.click(a, "Sign in");
        assertTrue(Ui.waitForText(a, 5, "Chats"));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Who can find you", Shadows.shadowOf(shown).getTitle().toString());
        // With no level checked, Save keeps the dialog open and says so.
        View friends = Ui.find(shown.getWindow().getDecorView(), "Friends");
        ((android.widget.RadioGroup) friends.getParent()).clearCheck();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shown.isShowing() && Ui.find(shown.getWindow().getDecorView(), "Choose who can find you.") != null);
        friends.performClick();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertFalse(shown.isShowing());
        assertEquals("friends", app().getSharedPreferences("eagle_directory_visibility_2_0", 0).getString("level_2_0", ""));
    }

    @Test
    public void aMiniAppSharedIntoAGroupReachesAMember() throws Exception {
        Ui.pointAtStandIn();
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        Ui.waitFor(5, () -> a.session2 != null);
        String yard = "";
        for (String title : new String[] {"Plant", "Yard"}) {
            JSONObject row = a.session2.callRpc(a.currentSession, "dw_create_conversation", new JSONObject().put("payload",
                    new JSONObject().put("title", title).put("type", "Group").put("members", new JSONArray().put("ben@example.org")))).optJSONObject("result");
            Conversation2 group = new Conversation2(row.optString("conversationId"), title, "", "Group", 0, false);
            a.session2.applyChatDetails(group, row, a.currentSession);
            a.groups.add(group);
            yard = group.id;
        }
        Ui.click(a, "Apps");
        Ui.click(a, "Games");
        Ui.click(a, "Eagle Trail");
        MiniAppActivity game = Robolectric.buildActivity(MiniAppActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        assertTrue(Ui.waitFor(5, () -> game.webView != null));
        MiniAppActivity.NativeBridge page = (MiniAppActivity.NativeBridge) Shadows.shadowOf(game.webView).getJavascriptInterface("EagleMiniAppNative");
        page.shareGame("Eagle Trail", "");
        Ui.idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        page.shareGame("Eagle Trail", "I reached level 3 on Eagle Trail");
        Ui.idle();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Share Eagle Trail", Shadows.shadowOf(share).getTitle().toString());
        Shadows.shadowOf(share).clickOnItem(0);
        screen.newIntent(Shadows.shadowOf(game).getNextStartedActivity());
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Share Eagle Trail", "Plant", "Yard")));
        Ui.click(a, "Chats");
        tap(picker.getWindow().getDecorView(), "Yard");
        String chat = yard;
        assertTrue(Ui.waitFor(5, () -> {
            ArrayList<ChatMessage> atBen = new app.remote.BackendClient(new app.remote.BackendClient(app(), 6)).syncMessagesFallback(ben, chat, "").items;
            return !atBen.isEmpty() && "I reached level 3 on Eagle Trail".equals(atBen.get(atBen.size() - 1).body);
        }));
    }

    @Test
    public void companyPeopleAndTheProfessionalProfileCloseOnAnEndedSession() throws Exception {
        Ui.pointAtStandIn();
        Ui.backend.stop();
        Ui.backend = supabase.BackendStandIn.start(0, "admin@example.com");
        app().getSharedPreferences("dw_config", Context.MODE_PRIVATE).edit().putString("supabase_url", Ui.backend.httpsUrl())
                .putString("supabase_anon_key", Ui.backend.anonKey()).putString("team_api_url", Ui.backend.url()).commit();
        Session ann = Ui.signedInAs("ann@example.org", "Ann", "ann");
        new app.remote.BackendClient(new app.remote.BackendClient(app(), 6)).callRpc(ann, "dw_register_company_group",
                new JSONObject().put("payload", new JSONObject().put("name", "Acme Works").put("handle", "acme")));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(5, () -> a.session2 != null && !a.refreshingSession);
        Ui.click(a, "Settings");
        Ui.click(a, "Access");
        Ui.click(a, "Company people");
        Activity people = next(a);
        Ui.click(a, "Settings");
        Ui.click(a, "Ann");
        Ui.click(a, "Professional profile");
        Activity profile = next(a);
        assertFalse(Ui.texts(people).toString(), Ui.texts(people).toString().contains("session"));
        Ui.click(a, "Settings");
        Ui.click(a, "Sign out");
        assertTrue(Ui.waitForText(people, 5, "Your session changed. Reopen Company people after signing in."));
        assertTrue(Ui.waitForText(profile, 5, "Your session changed. Reopen your professional profile."));
    }

    /** Ann's phone at the stand-in's API: a POST to the document service, or a PUT of a copy's chunk, as her registered phone. */
    private static JSONObject documents(Session who, String path, String method, byte[] body, JSONObject device) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Ui.backend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + who.sessionToken);
        c.setRequestProperty("X-Eagle-Device-Id", device.getString("deviceId"));
        c.setRequestProperty("X-Eagle-Device-Secret", device.getString("deviceSecret"));
        c.getOutputStream().write(body);
        return new JSONObject(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }

    private static JSONObject documents(Session who, String action, JSONObject payload, JSONObject device) throws Exception {
        for (String key : new String[] {"deviceId", "deviceSecret"}) payload.put(key, device.getString(key));
        return documents(who, "/team-api/v1/documents", "POST",
                new JSONObject().put("action_value", action).put("payload", payload).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), device);
    }

    @Test
    public void aDocumentCopyAColleagueSharedIsReceivedAndSaved() throws Exception {
        Ui.pointAtStandIn();
        app().getSharedPreferences("dw_config", Context.MODE_PRIVATE).edit().putString("team_api_url", Ui.backend.url())
                .putString("document_recovery_url", Ui.backend.url()).commit();
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session ben = Ui.signedInAs("ben@example.org", "Ben", "ben");
        // Ann sends a 300 kB plan (two chunks) into a group with Ben, and her phone proves it keeps a verified copy.
        byte[] plan = new byte[300000];
        new java.util.Random(7).nextBytes(plan);
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(app(), 6));
        java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL(Ui.backend.url() + "/storage/v1/object/chat-media/plan.pdf").openConnection();
        upload.setRequestMethod("POST");
        upload.setDoOutput(true);
        upload.setRequestProperty("apikey", Ui.backend.anonKey());
        upload.setRequestProperty("Authorization", "Bearer " + ann.sessionToken);
        upload.getOutputStream().write(plan);
        assertEquals(200, upload.getResponseCode());
        String group = client.callRpc(ann, "dw_create_conversation", new JSONObject().put("payload", new JSONObject().put("title", "Plant")
                .put("type", "Group").put("members", new JSONArray().put("ben@example.org")))).getJSONObject("result").getString("conversationId");
        String planId = client.callRpc(ann, "dw_save_message", new JSONObject().put("payload", new JSONObject().put("conversation_id", group)
                .put("body", "plan.pdf").put("file_name", "plan.pdf").put("media_type", "application/pdf")
                .put("media_url", Ui.backend.url() + "/storage/v1/object/public/chat-media/plan.pdf"))).getJSONObject("result").getString("id");
        JSONObject annPhone = new JSONObject().put("deviceId", java.util.UUID.randomUUID().toString()).put("deviceSecret", "ann-phone-secret");
        documents(ann, "registerDevice", new JSONObject(), annPhone);
        JSONObject challenge = documents(ann, "challenge", new JSONObject().put("attachmentId", planId), annPhone);
        int index = challenge.getInt("index");
        documents(ann, "receipt", new JSONObject().put("attachmentId", planId).put("state", "verified").put("generation", 1).put("nonce", challenge.getString("nonce"))
                .put("proof", java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(plan, index * 262144, Math.min(plan.length, index * 262144 + 262144)))), annPhone);

        // Ben opens the plan's peer copies from his chat and asks colleagues for a copy.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(5, () -> b.session2 != null);
        Ui.settle(b);
        ChatMessage message = null;
        for (Object m : client.syncMessagesFallback(ben, group, "").items) if (planId.equals(((ChatMessage) m).id)) message = (ChatMessage) m;
        new MessageActionTask(b, message, 10).run();
        Activity copies = next(b);
        assertTrue(Ui.texts(copies).toString(), Ui.waitForText(copies, 5, "Ask colleagues for a copy"));
        Ui.click(copies, "Ask colleagues for a copy");
        assertTrue(Ui.waitForText(copies, 5, "Waiting for a colleague to share"));
        Ui.click(copies, "Check for the shared copy");
        assertTrue(Ui.waitForText(copies, 5, "Waiting for a colleague to share"));
        assertFalse(Ui.texts(copies).contains("Save the shared copy"));

        // Ann's phone shares its copy into the request, chunk by chunk.
        String request = documents(ann, "pending", new JSONObject().put("attachmentId", planId), annPhone).getJSONArray("requests").getJSONObject(0).getString("requestId");
        documents(ann, "offer", new JSONObject().put("attachmentId", planId).put("requestId", request), annPhone);
        for (int chunk = 0; chunk < 2; chunk++) {
            documents(ann, "/team-api/v1/document-copy/" + planId + "/" + request + "/" + chunk, "PUT",
                    java.util.Arrays.copyOfRange(plan, chunk * 262144, Math.min(plan.length, chunk * 262144 + 262144)), annPhone);
        }

        Ui.click(copies, "Check for the shared copy");
        assertTrue(Ui.waitForText(copies, 5, "Copy ready to receive"));
        Ui.click(copies, "Save the shared copy");
        assertEquals("Save the shared copy?", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.texts(copies).toString(), Ui.waitForText(copies, 10, "Saved on this phone and verified"));
        assertTrue(Ui.texts(copies).contains("Save to Files"));
    }

    /** Issue 85: Cat's "Shift change" names its Settings action on a button that opens Settings and marks it actioned; Ann deletes her own status (after a Cancel), not Ben's. */
    @Test
    public void anAnnouncementsActionOpensSettingsAndAnOwnStatusIsDeleted() throws Exception {
        Ui.pointAtStandIn();
        Ui.backend.stop();
        Ui.backend = supabase.BackendStandIn.start(0, "cat@example.org");
        app().getSharedPreferences("dw_config", 0).edit().putString("supabase_url", Ui.backend.url()).putString("supabase_anon_key", Ui.backend.anonKey()).commit();
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(app(), 6));
        client.callRpc(Ui.account("cat@example.org", "Cat", "cat"), "dw_send_broadcast", new JSONObject().put("title", "Shift change").put("body", "Night shift starts at 22:00.").put("actionKind", "settings"));
        client.callRpc(Ui.account("ben@example.org", "Ben", "ben"), "dw_publish_status", new JSONObject().put("body", "Ben is out").put("visibility", "everyone"));
        Session ann = Ui.signedInAs("ann@example.org", "Ann", "ann");
        for (String text : new String[] {"Repotting today", "Watering tomorrow"}) client.callRpc(ann, "dw_publish_status", new JSONObject().put("body", text));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(a);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(Ui.waitFor(20, () -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Shift change")));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Settings");
        assertTrue(Ui.texts(a).contains("Who can find you and what is shared"));
        assertTrue(Ui.waitFor(5, () -> client.callRpc(ann, "dw_broadcasts", new JSONObject()).optJSONArray("result").length() == 0));

        Ui.click(a, "Status");
        assertTrue(Ui.waitForText(a, 5, "Ben is out"));
        assertEquals(null, Ui.find((View) Ui.find(a, "Ben is out").getParent(), "Delete"));
        for (int press : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            tap((View) Ui.find(a, "Repotting today").getParent(), "Delete");
            assertEquals("[Delete status?, This update will be removed for everyone., Cancel, Delete]", dialogTexts().toString());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(press).performClick();
        }
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(a), "Repotting today") == null));
        assertTrue(Ui.texts(a).contains("Watering tomorrow"));
    }

    /** The dialog on top once a launch's session refresh is in. */
    private static AlertDialog launched() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(a);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Issue 89: Cat (no nickname) is asked at launch, Later, asked again, saves one (not Ann's) and gets "Add your photo"; then neither again. Blank text is no status. */
    @Test
    public void anAccountWithoutANicknameIsAskedAtLaunchAndBlankTextIsNoStatus() throws Exception {
        Ui.pointAtStandIn();
        Ui.account("ann@example.org", "Ann", "ann");
        Ui.signedInAs("cat@example.org", "Cat", "");
        AlertDialog later = launched();
        assertEquals("Create your nickname", Shadows.shadowOf(later).getTitle().toString());
        later.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog prompt = launched();
        assertTrue(prompt != later && prompt.isShowing());
        EditText nickname = (EditText) Ui.find(prompt.getWindow().getDecorView(), "Unique nickname");
        nickname.setText("ann");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(5, () -> "That nickname is already in use. Choose another one.".equals(String.valueOf(nickname.getError()))));
        nickname.setText("cat_one");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(5, () -> !prompt.isShowing()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog photo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add your photo", Shadows.shadowOf(photo).getTitle().toString());
        photo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(launched() == photo);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(a, "Settings");
        Ui.click(a, "Status");
        Ui.click(a, "Post a status");
        EditText status = (EditText) Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "What would you like to share?");
        status.setText("   ");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Write an update or add a photo", String.valueOf(status.getError()));
    }
}
