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
}
