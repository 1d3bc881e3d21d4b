package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drive.Ui;

/** Chat parts from the start, each through MainActivity: Ann and Ben in the group "Plant" (ChatJobsTest's set-up). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPartsJobsTest {
    final ChatJobsTest chat = new ChatJobsTest();

    @After
    public void stop() {
        if (Ui.backend != null) Ui.backend.stop();
    }

    static String texts(Dialog d) {
        return ChatJobsTest.texts(d);
    }

    @Test
    public void remindersAreMadeListedAndCancelled() throws Exception {
        MainActivity ann = chat.annInPlant();
        // A few seconds after launch the app has the account's reminders: none yet.
        assertTrue(ChatJobsTest.syncUntil(() -> ann.outbox != null && ann.outbox.length() == 0));
        ChatJobsTest.chatMenu(ann, "Reminders");
        Dialog reminders = ShadowDialog.getLatestDialog();
        for (String title : new String[] {"", "Water the fern", "Feed the cactus"}) {
            assertTrue(Ui.waitFor(5, () -> texts(reminders).contains("Assign a reminder")));
            android.view.View box = reminders.getWindow().getDecorView();
            ((android.widget.Spinner) ChatJobsTest.byDescription(box, "Recipient")).setSelection(1);
            ((EditText) Ui.find(box, "Reminder")).setText(title);
            Ui.find(box, "Assign").performClick();
            Ui.idle();
            // An empty title is refused on the spot.
            if (title.isEmpty()) assertTrue(texts(reminders).contains("Choose a member, title and future time."));
        }
        assertTrue(Ui.waitFor(5, () -> texts(reminders).contains("Feed the cactus")));
        Ui.find(reminders.getWindow().getDecorView(), "Cancel reminder").performClick();
        Ui.idle();
        ChatJobsTest.positive();
        assertTrue(Ui.waitFor(5, () -> !texts(reminders).contains("Feed the cactus") && texts(reminders).contains("Water the fern")));
        // The change reloads the account's list, which the app keeps (BackgroundTaskRunner 6 and 16).
        assertTrue(Ui.waitFor(5, () -> ann.outbox != null && ann.outbox.length() == 1));
    }

    /** A request made from the message's menu, due tomorrow at 9, for the member named. */
    static void requestAction(MainActivity a, String message, String title, String member) throws Exception {
        ChatJobsTest.menu(a, message, "Request action");
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(Ui.waitFor(5, () -> texts(create).contains(member)));
        ((EditText) Ui.find(create.getWindow().getDecorView(), "Title")).setText(title);
        Ui.find(create.getWindow().getDecorView(), member).performClick();
        Ui.find(create.getWindow().getDecorView(), "Add due date").performClick();
        Ui.idle();
        ChatJobsTest.positive();
        ChatJobsTest.positive();
        ((android.app.AlertDialog) create).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Made, the dialog turns to the group's list.
        assertTrue(Ui.waitFor(5, () -> texts(create).contains("Action requests") && texts(create).contains(title)));
        create.dismiss();
    }

    /** Taps the list's button once the list is idle (its buttons wait while it loads) and reads the question it asks. */
    static void ask(Dialog list, String button) throws Exception {
        assertTrue(Ui.waitFor(5, () -> {
            Ui.find(list.getWindow().getDecorView(), button).performClick();
            Ui.idle();
            return ShadowDialog.getLatestDialog() != list && ShadowDialog.getLatestDialog().isShowing();
        }));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(button + "?"));
    }

    @Test
    public void actionRequestsAreMadeAssignedClosedAndReopened() throws Exception {
        MainActivity ann = chat.annInPlant();
        ChatJobsTest.send(ann, "Repot the fern");
        assertTrue(ChatJobsTest.syncUntil(() -> ann.currentChat.messages.stream().allMatch(m -> m.remoteId != null && !m.remoteId.isEmpty())));
        requestAction(ann, "Hello plants", "Buy soil", "Ben");
        requestAction(ann, "Repot the fern", "Find a pot", "Ann");
        ChatJobsTest.chatMenu(ann, "Action requests");
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(Ui.waitFor(5, () -> texts(list).contains("Find a pot, Ann | Open") && texts(list).contains("Buy soil, Ann | Open")));
        // Close and Reopen ask first; Cancel keeps the request open.
        ask(list, "Close request");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertTrue(texts(list).contains("Buy soil, Ann | Open"));
        ask(list, "Close request");
        ChatJobsTest.positive();
        assertTrue(Ui.waitFor(5, () -> texts(list).contains("Buy soil, Ann | Closed")));
        ask(list, "Reopen request");
        ChatJobsTest.positive();
        assertTrue(Ui.waitFor(5, () -> texts(list).contains("Buy soil, Ann | Open")));
        // Ben finds the one assigned to him.
        MainActivity b = chat.benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        ChatJobsTest.chatMenu(b, "Action requests");
        Dialog his = ShadowDialog.getLatestDialog();
        assertTrue(Ui.waitFor(5, () -> texts(his).contains("Find a pot")));
        Ui.find(his.getWindow().getDecorView(), "Assigned to me").performClick();
        Ui.idle();
        assertTrue(texts(his).contains("Buy soil") && !texts(his).contains("Find a pot"));
    }

    /** Each query word matches the start of any word (ChatUtils.matchesNameTokens): a message's later words, a person's nickname and e-mail. */
    @Test
    public void searchEverythingFindsAPersonAChatAndAMessageWord() throws Exception {
        MainActivity ann = chat.annInPlant();
        Session cat = Ui.account("cat@example.org", "Cat", "kitty");
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(ann, 6));
        client.invokeCloudFunction(cat, "dw_accept_contact", new org.json.JSONObject().put("contact_id", client.invokeCloudFunction(ann.activeSession,
                "dw_request_contact", new org.json.JSONObject().put("target_email", "cat@example.org")).getJSONObject("result").getString("id")));
        ChatJobsTest.send(ann, "Water the fern on Monday");
        ann.onBackPressed();
        Ui.idle();
        Ui.click(ann, "Search everything");
        Dialog search = ShadowDialog.getLatestDialog();
        EditText field = (EditText) Ui.find(search.getWindow().getDecorView(), "Search people, chats and messages");
        String[][] found = {{"ben", "Person · Ben, ben@example.org"}, {"kitty", "Person · Cat, cat@example.org"}, {"cat example", "Person · Cat, cat@example.org"},
                {"plant", "Chat · Plant"}, {"fern", "Message · Plant, Water the fern on Monday"}, {"mon wat", "Message · Plant, Water the fern on Monday"}, {"fern zzz", "No matches"}};
        for (String[] query : found) {
            field.setText(query[0]);
            assertTrue(query[0] + ": " + texts(search), Ui.waitFor(5, () -> texts(search).contains(query[1])));
        }
    }

    @Test
    public void theVideoNoteButtonRecordsTheInterest() throws Exception {
        MainActivity ann = chat.annInPlant();
        ChatJobsTest.tap(ann, "Video note");
        assertTrue(Ui.waitFor(5, () -> "Interest recorded. The administrator was notified.".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** One team-forms action at the stand-in, as the account's own client sends it. */
    static org.json.JSONObject forms(Session who, String action, org.json.JSONObject payload) throws Exception {
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(org.robolectric.RuntimeEnvironment.getApplication(), 6));
        return client.invokeCloudFunction(who, "dw_team_forms", new org.json.JSONObject().put("action_value", action).put("payload", payload)).getJSONObject("result");
    }

    @Test
    public void privateApprovalsListAPeersPendingApprovals() throws Exception {
        MainActivity ann = chat.annInPlant();
        // Ben asks Ann to approve his answers to two forms of the group, at the service.
        for (String title : new String[] {"Leave request", "Travel request"}) {
            String form = forms(chat.ben, "create", new org.json.JSONObject().put("conversationId", ann.currentChat.id)
                    .put("form", new org.json.JSONObject().put("title", title))).getJSONObject("form").getString("formId");
            forms(chat.ben, "saveWorkflow", new org.json.JSONObject().put("formId", form).put("expectedRevision", 0).put("name", "Approval")
                    .put("steps", new org.json.JSONArray().put(new org.json.JSONObject().put("name", "Manager").put("mode", "any").put("dueHours", 24)
                            .put("approverIds", new org.json.JSONArray().put(ann.session.getUserId())))));
            String answer = forms(chat.ben, "submit", new org.json.JSONObject().put("formId", form).put("answers", new org.json.JSONArray()))
                    .getJSONObject("answer").getString("answerId");
            forms(chat.ben, "startApproval", new org.json.JSONObject().put("formId", form).put("responseId", answer));
        }
        // Ann's app, pointed at the work service, opens the group once its last message is in.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", 0).edit().putString("team_api_url", Ui.backend.url())
                .putString("app_link_url", Ui.backend.url()).commit();
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(a), "Travel request") != null));
        Ui.click(a, "Plant");
        Ui.click(a, "Forms");
        Dialog drawer = ShadowDialog.getLatestDialog();
        assertTrue(Ui.waitFor(5, () -> texts(drawer).contains("Leave request")));
        Ui.find(drawer.getWindow().getDecorView(), "Private approvals").performClick();
        Ui.idle();
        Dialog approvals = ShadowDialog.getLatestDialog();
        assertTrue(Ui.waitFor(5, () -> texts(approvals).contains("Ben, 2 pending")));
        android.view.View row = Ui.find(approvals.getWindow().getDecorView(), "Ben");
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
        row.performClick();
        assertTrue(texts(approvals), texts(approvals).contains("Leave request, Manager | Review needed, Received, Travel request, Manager | Review needed, Received"));
    }

    /** A row of a sheet (AppPrefs' action sheets): the clickable parent of its label. */
    static void sheetRow(String label) {
        android.view.View row = Ui.find(ChatJobsTest.dialog(), label);
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
        row.performClick();
        Ui.idle();
    }

    static void chatMenu(MainActivity a, String chat, String item) {
        a.onBackPressed();
        Ui.idle();
        ChatJobsTest.menu(a, chat, item);
    }

    @Test
    public void chatMenuMarksUnreadKeepsAThemeDeletesALocalChatCopiesACallLinkAndAReactionIsRemoved() throws Exception {
        MainActivity ann = chat.annInPlant();
        ChatJobsTest.rpc(chat.ben, "dw_save_message", new org.json.JSONObject().put("conversation_id", "dm:admin@example.com:ben@example.org").put("body", "Hi Ann"));
        // Ann's 👍 comes off again (once no sync can bring the message back as it was); the picker offers Remove only while she has one.
        assertTrue(ChatJobsTest.syncUntil(() -> ann.currentChat.messages.get(0).remoteId != null && !ann.hasSelection));
        ChatJobsTest.menu(ann, "Hello plants", "React");
        ChatJobsTest.dialogClick("\uD83D\uDC4D");
        assertTrue(Ui.waitFor(5, () -> "\uD83D\uDC4D".equals(ann.currentChat.messages.get(0).summary)));
        ChatJobsTest.menu(ann, "Hello plants", "React");
        ChatJobsTest.dialogClick("Remove");
        assertTrue(ChatJobsTest.syncUntil(() -> !Ui.texts(ann).contains("\uD83D\uDC4D") && !ann.hasSelection));
        ChatJobsTest.menu(ann, "Hello plants", "React");
        assertTrue(!texts(ShadowDialog.getLatestDialog()).contains("Remove"));
        ShadowDialog.getLatestDialog().dismiss();
        chatMenu(ann, "Plant", "Mark as unread");
        assertTrue(Ui.texts(ann).toString().contains("Plant, Hello plants, 1, Chats"));
        Ui.click(ann, "Plant");
        chatMenu(ann, "Plant", "Chat theme");
        assertTrue(Ui.texts(ann).toString().contains("Plant, Hello plants, Chats"));
        sheetRow("Sky");
        // Over a relaunch (pointed at the links service) Sky stays chosen until Match app.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", 0).edit().putString("team_api_url", Ui.backend.url()).commit();
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobsTest.menu(again, "Plant", "Chat theme");
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Match app, Sky (selected)"));
        sheetRow("Match app");
        chatMenu(again, "Plant", "Chat theme");
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Match app (selected), Sky,"));
        ShadowDialog.getLatestDialog().dismiss();
        // Cancel keeps Ben's direct chat; Delete removes it from this phone.
        for (int button : new int[] {android.content.DialogInterface.BUTTON_NEGATIVE, android.content.DialogInterface.BUTTON_POSITIVE}) {
            assertTrue(Ui.texts(again).contains("Hi Ann"));
            ChatJobsTest.menu(again, "Ben", "Delete local chat");
            assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Delete local chat?, Messages saved only on this phone will be removed."));
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            Ui.idle();
        }
        assertTrue(!Ui.texts(again).contains("Hi Ann") && Ui.texts(again).contains("Plant"));
        ChatJobsTest.menu(again, "Plant", "Call");
        ChatJobsTest.pickItem("Copy call link");
        assertTrue(ChatJobsTest.syncUntil(() -> "Join link copied. It works in a browser for 4 hours.".equals(ShadowToast.getTextOfLatestToast())));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) again.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(CallPayloads.LINK_PATTERN.matcher(clip.getPrimaryClip().getItemAt(0).getText()).matches());
        MainActivity b = chat.benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(Ui.waitForText(b, 5, "Hello plants") && !Ui.texts(b).contains("\uD83D\uDC4D"));
    }

    /** Plant translates to Hindi: "Hello" is shown in Hindi before it goes, a Hindi line is already in Hindi; a camera photo goes out uploaded. */
    @Test
    public void aLineIsTranslatedBeforeSendingAndACameraPhotoReachesThePeer() throws Exception {
        MainActivity ann = chat.annInPlant();
        ChatJobsTest.chatMenu(ann, "Group info");
        Ui.click(ann, "Translation language");
        ChatJobsTest.pickItem("Hindi");
        Ui.click(ann, "Chats");
        Ui.click(ann, "Plant");
        Ui.type(ann, "Message", ChatJobsTest.HINDI);
        ChatJobsTest.tap(ann, "Translate");
        assertTrue(Ui.texts(ann).contains("Already in Hindi"));
        Ui.type(ann, "Message", "Hello");
        ChatJobsTest.tap(ann, "Translate");
        assertTrue(Ui.waitForText(ann, 5, "Hindi  \u0928\u092e\u0938\u094d\u0924\u0947"));
        ChatJobsTest.tap(ann, "Send");
        // The camera asks for its permission first; the camera app's photo goes through the send dialog.
        ChatJobsTest.tap(ann, "Photo or camera");
        ChatJobsTest.dialogClick("Camera");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        ann.onRequestPermissionsResult(4191, new String[] {"android.permission.CAMERA"}, new int[] {0});
        android.content.Intent camera = org.robolectric.Shadows.shadowOf(ann).getNextStartedActivityForResult().intent;
        assertTrue("android.media.action.IMAGE_CAPTURE".equals(camera.getAction()));
        org.robolectric.Shadows.shadowOf(ann).receiveResult(camera, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("data", android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(Ui.waitFor(5, () -> Ui.find(ChatJobsTest.dialog(), "Caption") != null));
        ((EditText) Ui.find(ChatJobsTest.dialog(), "Caption")).setText("The fern today");
        ChatJobsTest.dialogClick("Send");
        MainActivity b = chat.benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(Ui.waitFor(5, () -> Ui.texts(b).toString().contains("Hello, \u0928\u092e\u0938\u094d\u0924\u0947") && Ui.texts(b).contains("The fern today")));
        ChatMessage photo = b.currentChat.messages.get(b.currentChat.messages.size() - 1);
        assertTrue("image/jpeg".equals(photo.mediaType) && photo.mediaUrl.startsWith(Ui.backend.url() + "/storage/v1/"));
    }

    /** The open chat's background, a line's bubble and its text colour, as drawn. */
    static java.util.List<Integer> colours(MainActivity a, String line) {
        Ui.settle(a);
        android.view.View bubble = Ui.find(a.messageList, line);
        while (!(bubble instanceof BubbleView)) bubble = (android.view.View) bubble.getParent();
        return java.util.List.of(((android.graphics.drawable.ColorDrawable) a.chatScroll.getBackground()).getColor(),
                ((android.graphics.drawable.GradientDrawable) bubble.getBackground()).getColor().getDefaultColor(), Ui.find(bubble, line).getCurrentTextColor());
    }

    /** Plant in Sky, also after a relaunch; Dusk picked from the Chats list leaves the list working; Match app: the app's colours.
     *  Ann's translation made before sending reaches Ben on his own phone; her line already in Hindi goes without one. */
    @Test
    public void aChatThemePaintsItsChatAndATranslationMadeBeforeSendingReachesThePeer() throws Exception {
        MainActivity ann = chat.annInPlant();
        String plant = ann.currentChat.id;
        java.util.List<Integer> app = colours(ann, "Hello plants");
        ChatTheme sky = ChatThemes.findTheme("sky"), dusk = ChatThemes.findTheme("dusk");
        ChatJobsTest.chatMenu(ann, "Chat theme");
        sheetRow("Sky");
        assertEquals(java.util.List.of(sky.background, sky.accent, sky.text), colours(ann, "Hello plants"));
        ChatJobsTest.chatMenu(ann, "Group info");
        Ui.click(ann, "Translation language");
        ChatJobsTest.pickItem("Hindi");
        Ui.click(ann, "Chats");
        Ui.click(ann, "Plant");
        Ui.type(ann, "Message", "Hello");
        ChatJobsTest.tap(ann, "Translate");
        assertTrue(Ui.waitForText(ann, 5, "Hindi  \u0928\u092e\u0938\u094d\u0924\u0947"));
        ChatJobsTest.tap(ann, "Send");
        ChatJobsTest.send(ann, ChatJobsTest.HINDI);
        chat.annScreen.pause();
        org.robolectric.android.controller.ActivityController<MainActivity> relaunch = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity again = relaunch.get();
        Ui.click(again, "Plant");
        assertEquals(java.util.List.of(sky.background, sky.accent, sky.text), colours(again, "Hello plants"));
        chatMenu(again, "Plant", "Chat theme");
        sheetRow("Dusk");
        ChatJobsTest.rpc(chat.ben, "dw_save_message", new org.json.JSONObject().put("conversation_id", plant).put("body", "Ben here"));
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.texts(again).contains("Ben here")));
        Ui.click(again, "Plant");
        assertEquals(java.util.List.of(dusk.background, dusk.bubble, dusk.text), colours(again, "Ben here"));
        ChatJobsTest.chatMenu(again, "Chat theme");
        sheetRow("Match app");
        assertEquals(app, colours(again, "Hello plants"));
        relaunch.pause();
        ChatJobsTest.clearLocalChats();
        MainActivity b = chat.benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(Ui.waitFor(5, () -> Ui.texts(b).toString().contains("Hello, \u0928\u092e\u0938\u094d\u0924\u0947, ")));
        java.util.List<String> seen = Ui.texts(b);
        assertTrue(seen.get(seen.indexOf(ChatJobsTest.HINDI) + 1).matches("\\d+:\\d+"));
    }
}
