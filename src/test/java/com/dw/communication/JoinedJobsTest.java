package com.dw.communication;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import drive.Ui;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs that the first commit's listeners do once joined where the app creates them (issue 26). */
@RunWith(RobolectricTestRunner.class)
public class JoinedJobsTest {
    private static Activity open() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        return a;
    }

    @Test
    public void searchOnTheChatListFindsPeopleAfterTypingPauses() throws Exception {
        Ui.pointAtStandIn();
        try {
            Ui.signedInAs("ann@example.org", "Ann", "ann");
            Ui.account("ben@example.org", "Ben Baker", "ben");
            Activity a = open();
            Ui.type(a, "Search chats", "ben");
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertTrue(Ui.texts(a).toString(), Ui.waitFor(5, () -> Ui.find(Ui.root(a), "Ben Baker") != null && Ui.find(Ui.root(a), "1 result") != null));
            Ui.type(a, "Search chats", "");
            assertTrue(Ui.texts(a).toString(), Ui.find(Ui.root(a), "Ben Baker") == null);
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void tappingASettingsRowFlipsItsSwitch() throws Exception {
        Ui.pointAtStandIn();
        try {
            Ui.signedInAs("ann@example.org", "Ann", "ann");
            Activity a = open();
            Ui.click(a, "Settings");
            Ui.click(a, "Translation");
            Ui.click(a, "Speak translations");
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", Context.MODE_PRIVATE).getBoolean("spoken_translation", false));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void anAdminSwitchesTranslationDiagnosticsOn() throws Exception {
        Ui.pointAtStandIn();
        try {
            Session s = Ui.account("ann@example.org", "Ann", "ann");
            new AccountStore(RuntimeEnvironment.getApplication()).saveSession(new Session(s.email, s.displayName, true, s.objectId, s.sessionToken,
                    s.remote, s.phone, s.avatarUrl, s.avatarFileName, s.avatarLocalPath, s.language, s.backendProvider, s.refreshToken,
                    s.nickname, s.region, s.area, s.discoverable, s.contactMatchable));
            Activity a = open();
            Ui.click(a, "Settings");
            Ui.click(a, "Translation");
            assertTrue(Ui.waitForText(a, 3, "Translation diagnostics"));
            Ui.click(a, "Translation diagnostics");
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("dw_usage_log", Context.MODE_PRIVATE).getBoolean("enabled", false));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void theComposersQuickRepliesFillTheMessageField() throws Exception {
        Ui.pointAtStandIn();
        try {
            Ui.signedInAs("ann@example.org", "Ann", "ann");
            ArrayList<Conversation2> chats = new ArrayList<>();
            chats.add(new Conversation2("dm:ann@example.org:ben@example.org", "Ben", "", "direct", 0, false));
            new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(chats);
            MainActivity a = (MainActivity) open();
            Ui.click(a, "Ben");
            ArrayList<View> quick = new ArrayList<>();
            Ui.root(a).findViewsWithText(quick, "Quick replies", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            quick.get(0).performClick();
            assertTrue(Ui.find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "No quick replies yet") != null);
            a.getLocalChatStore().saveAccountArray(a.computeConversationKey(), "replies", new JSONArray().put(new JSONObject().put("id", "r1").put("text", "On my way")));
            quick.get(0).performClick();
            Ui.find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "On my way").performClick();
            assertTrue(Ui.texts(a).toString(), Ui.texts(a).contains("E:On my way"));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void aPrivateFollowUpIsListedResolvedAndShownUnderItsTab() throws Exception {
        Ui.pointAtStandIn();
        try {
            Ui.signedInAs("ann@example.org", "Ann", "ann");
            ArrayList<Conversation2> chats = new ArrayList<>();
            chats.add(new Conversation2("dm:ann@example.org:ben@example.org", "Ben", "", "direct", 0, false));
            chats.get(0).messages.add(new ChatMessage("m1", "ben@example.org", "Send the report by Friday", "English", "English", "", "10:00", false, true));
            new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(chats);
            MainActivity a = (MainActivity) open();
            Ui.click(a, "Ben");
            // What the message sheet's "Follow up privately" runs (AttachmentPreparer).
            new ChatListAdapter(a, a.computeConversationKey(), (FollowupItem) null, a.currentChat, a.currentChat.messages.get(0), 24).run();
            View dialog = ShadowAlertDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(Ui.find(dialog, "Ben") != null);
            ArrayList<View> resolve = new ArrayList<>();
            dialog.findViewsWithText(resolve, "Resolve follow-up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            resolve.get(0).performClick();
            assertTrue(Ui.find(dialog, "No open follow-ups") != null);
            Ui.find(dialog, "Resolved").performClick();
            assertTrue(Ui.find(dialog, "Ben") != null);
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void setupsRegionTabsListThatRegionsLanguages() throws Exception {
        Ui.pointAtStandIn();
        try {
            Ui.signedInAs("ann@example.org", "Ann", "ann");
            Activity a = open();
            Ui.click(a, "Settings");
            Ui.click(a, "First-time setup");
            Activity setup = Robolectric.buildActivity(OnboardingActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
            Ui.click(setup, "Begin");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Ui.click(setup, "Indian");
            assertTrue(Ui.texts(setup).toString(), Ui.find(Ui.root(setup), "Hindi \u00b7 \u0939\u093f\u0928\u094d\u0926\u0940") != null);
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void translateToAnotherLanguageReportsItsOutcome() throws Exception {
        Ui.pointAtStandIn();
        try {
            Ui.signedInAs("ann@example.org", "Ann", "ann");
            ArrayList<Conversation2> chats = new ArrayList<>();
            chats.add(new Conversation2("dm:ann@example.org:ben@example.org", "Ben", "", "direct", 0, false));
            chats.get(0).messages.add(new ChatMessage("m1", "ben@example.org", "Good morning, see you at ten", "English", "English", "", "10:00", false, true));
            new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(chats);
            MainActivity a = (MainActivity) open();
            Ui.waitFor(3, () -> a.translationManager != null);
            Ui.click(a, "Ben");
            // What the message sheet's "Translate to" runs (AttachmentPreparer); no model or service answers here.
            new MessageIconTask(a, a.currentChat.messages.get(0), "German").run();
            assertTrue(Ui.waitFor(8, () -> "The matching phone translation model is not ready yet.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        } finally {
            Ui.backend.stop();
        }
    }
}
