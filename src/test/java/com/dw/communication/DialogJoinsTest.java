package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drive.Ui;
import supabase.BackendStandIn;

/** Issue 24's joins (D-L), each job through MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogJoinsTest {
    @After
    public void stop() {
        if (Ui.backend != null) Ui.backend.stop();
    }

    /** Ann signed in, with a group "Plant" she owns at the server in her chat list. */
    static MainActivity annWithPlant() throws Exception {
        java.security.Security.removeProvider("AndroidKeyStore");
        Ui.pointAtStandIn();
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        group(a, "Plant");
        return a;
    }

    /** A group Ann owns at the server, in her chat list. */
    static void group(MainActivity a, String title) throws Exception {
        JSONObject row = a.session2.callRpc(a.currentSession, "dw_create_conversation",
                new JSONObject().put("payload", new JSONObject().put("title", title).put("type", "Group"))).optJSONObject("result");
        Conversation2 group = new Conversation2(row.optString("conversationId"), title, "", "Group", 0, false);
        a.session2.applyChatDetails(group, row, a.currentSession);
        group.lastActivityAt = row.optString("createdAt");
        a.groups.add(group);
        a.chatStore.updateConversationCache(a.groups);
        a.selectTab(0);
        Ui.idle();
    }

    static void menuItem(String item) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence[] items = Shadows.shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) if (item.contentEquals(items[i])) Shadows.shadowOf(menu).clickOnItem(i);
        Ui.idle();
    }

    /** Group info from the chat's options: Rename (DialogClickHandler4 8) and Leave (DialogActionListener 0) reach the server. */
    @Test
    public void renameAndLeaveGroup() throws Exception {
        MainActivity a = annWithPlant();
        Ui.click(a, "Plant");
        tapDescribed(a, "Chat options");
        menuItem("Group info");
        Ui.click(a, "Rename");
        ((EditText) Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Group name")).setText("Plant floor");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitForText(a, 20, "Plant floor"));
        assertEquals("Group renamed.", ShadowToast.getTextOfLatestToast());
        tapDescribed(a, "Chat options");
        menuItem("Group info");
        Ui.click(a, "Leave group");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(20, () -> "You left the group.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Ui.waitForText(a, 20, "No chats yet. Start one from Contacts."));
    }

    /** The keyboard's Send action in a chat's composer sends the typed text (EnterKeyClickListener). */
    @Test
    public void keyboardSendSends() throws Exception {
        MainActivity a = annWithPlant();
        Ui.click(a, "Plant");
        Ui.type(a, "Message", "Gloves on");
        ((EditText) Ui.find(a, "Gloves on")).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(Ui.waitFor(20, () -> Ui.texts(a).stream().anyMatch(t -> t.startsWith("Gloves on") && !t.startsWith("E:"))));
        assertEquals("", ((EditText) Ui.find(a, "Message")).getText().toString());
    }

    /** Ann's two announcements: Ben's launch opens the first by itself (MainActivityDeferredTask 9); once closed, his next launch opens the second. */
    @Test
    public void aLaunchOpensTheFirstAnnouncementUntilItIsClosed() throws Exception {
        java.security.Security.removeProvider("AndroidKeyStore");
        Ui.pointAtStandIn();
        Ui.backend.stop();
        Ui.backend = BackendStandIn.start(0, "admin@example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", 0).edit()
                .putString("supabase_url", Ui.backend.url()).putString("supabase_anon_key", Ui.backend.anonKey()).commit();
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6));
        Session ann = Ui.account("admin@example.com", "Ann", "ann");
        client.callRpc(ann, "dw_send_broadcast", new JSONObject().put("title", "Shift change").put("body", "Night shift starts at 22:00."));
        client.callRpc(ann, "dw_send_broadcast", new JSONObject().put("title", "Fire drill").put("body", "Friday at 10:00."));
        Ui.signedInAs("ben@example.org", "Ben", "ben");
        assertEquals("Shift change", launchedAnnouncement());
        Ui.find(dialogRoot(), "Close").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Fire drill", launchedAnnouncement());
    }

    /** The title of the announcement a launch opens by itself, a few seconds after its session refresh. */
    static String launchedAnnouncement() throws Exception {
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(b);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(Ui.waitFor(20, () -> !b.isRefreshing && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ((android.widget.TextView) ((android.view.ViewGroup) Ui.find(dialogRoot(), "Close").getParent()).getChildAt(0)).getText().toString();
    }

    /** A choice question is checked before it joins the form (DialogShowListener10, QuestionSaveListener). */
    @Test
    public void choiceQuestionIsCheckedBeforeItIsAdded() throws Exception {
        MainActivity a = annWithPlant();
        Ui.click(a, "Plant");
        tapDescribed(a, "New form");
        Ui.find(dialogRoot(), "Add question").performClick();
        Ui.idle();
        ((EditText) Ui.find(dialogRoot(), "Question")).setText("Which shift?");
        ((android.widget.Spinner) Ui.find(dialogRoot(), "Short text").getParent()).setSelection(2);
        ChoiceListLayout choices = (ChoiceListLayout) Ui.find(dialogRoot(), "Add choice").getParent();
        ((EditText) choices.editors.get(0)).setText("Day");
        positive();
        assertEquals("Enter choice 2 or remove it.", String.valueOf(((EditText) choices.editors.get(1)).getError()));
        ((EditText) choices.editors.get(1)).setText("Night");
        positive();
        assertTrue(Ui.waitFor(20, () -> Ui.find(dialogRoot(), "1. Which shift?") != null));
        // Back from a new question returns to the form (CancelDialogListener 1).
        Ui.find(dialogRoot(), "Add question").performClick();
        Ui.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Ui.find(dialogRoot(), "1. Which shift?") != null);
    }

    /** Ann's call rings in Ben's open app; when she hangs up the dialog closes and the ringing stops (DialogDismissListener4 1). */
    @Test
    public void anEndedCallStopsRinging() throws Exception {
        java.security.Security.removeProvider("AndroidKeyStore");
        Ui.pointAtStandIn();
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6));
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Ui.signedInAs("ben@example.org", "Ben", "ben");
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject call = client.callRpc(ann, "dw_start_call", new JSONObject().put("provider", "supabase").put("form_id", "dm:ann@example.org:ben@example.org")
                .put("file_name", "ben@example.org").put("call_type", "video")).optJSONObject("result");
        assertTrue(Ui.waitFor(20, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
            return b.dialog != null && b.dialog.isShowing();
        }));
        android.app.Dialog ringing = b.dialog;
        client.callRpc(ann, "dw_end_call", new JSONObject().put("call_id", call.optJSONObject("call").optString("id")));
        assertTrue(Ui.waitFor(20, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
            return !ringing.isShowing();
        }));
        assertEquals("", b.callerName);
        assertEquals(null, b.ringtonePlayer);
    }

    /** A sent message goes to the ticked chats at the server (DialogShowListener3, ActionClickListener7 8). */
    @Test
    public void messageIsForwardedToTickedChats() throws Exception {
        MainActivity a = annWithPlant();
        group(a, "Yard");
        Ui.click(a, "Plant");
        Ui.type(a, "Message", "Gloves on");
        tapDescribed(a, "Send");
        assertTrue(Ui.waitFor(20, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
            return a.currentChat.messages.stream().anyMatch(m -> "Gloves on".equals(m.body) && m.remoteId != null && !m.remoteId.isEmpty());
        }));
        ChatJobsTest.menu(a, "Gloves on", "Forward");
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        positive();
        assertTrue(Ui.waitFor(20, () -> "Forwarded to 1 chat.".equals(ShadowToast.getTextOfLatestToast())));
        Conversation2 yard = a.groups.get(1);
        assertEquals("Gloves on", yard.messages.get(yard.messages.size() - 1).body);
    }

    static android.view.View dialogRoot() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    static void tapDescribed(MainActivity a, String description) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        Ui.root(a).findViewsWithText(found, description, android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Ui.idle();
    }
}
