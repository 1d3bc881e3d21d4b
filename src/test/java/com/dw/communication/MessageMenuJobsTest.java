package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import drive.Ui;

/** The first commit's message menu (AttachmentPreparer 22), long-pressed on Ann's and Ben's messages in the group "Plant". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageMenuJobsTest {
    final ChatJobsTest chat = new ChatJobsTest();

    @After
    public void stop() {
        if (Ui.backend != null) Ui.backend.stop();
    }

    /** The items of the menu a long-press on the message opens, its title first. */
    static List<String> menuOf(MainActivity a, String text) {
        Ui.settle(a);
        View held = Ui.find(a, text);
        while (!held.isLongClickable()) held = (View) held.getParent();
        held.performLongClick();
        Ui.idle();
        List<String> out = new ArrayList<>();
        Ui.texts(ChatJobsTest.dialog(), out);
        ShadowDialog.getLatestDialog().dismiss();
        return out;
    }

    /** Ben writes into Ann's open chat at the server; her sync brings it. */
    void benSays(MainActivity ann, String text) throws Exception {
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6));
        assertTrue(client.sendMessage(ann.currentChat, new ChatMessage(java.util.UUID.randomUUID().toString(), "ben@example.org", text, "en", "", "", "", false, false), chat.ben).c);
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(ann), text) != null));
    }

    static ChatMessage shown(MainActivity a, String body) {
        for (ChatMessage message : a.currentChat.messages) if (body.equals(message.body)) return message;
        return null;
    }

    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Ui.texts(ChatJobsTest.dialog(), out);
        return out;
    }

    @Test
    public void importantStarAndDeleteForMeAreKeptByTheServer() throws Exception {
        // Ann's bubbles move: the menu presses the bubble, and a message deleted for her leaves with an animation.
        RuntimeEnvironment.getApplication().getSharedPreferences("eagle_appearance", 0).edit().putString("style_v1", "fluid").putString("bubble_motion_v1", "lively").commit();
        MainActivity ann = chat.annInPlant();
        assertTrue(chat.synced());
        benSays(ann, "Hi Ann");
        benSays(ann, "Bye Ann");
        // Only the sender's own message can be marked important or deleted for everyone.
        List<String> peers = menuOf(ann, "Hi Ann");
        assertTrue(peers.toString(), peers.get(0).equals("Message") && peers.contains("Star") && !peers.contains("Important") && !peers.contains("Delete for everyone"));
        assertTrue(menuOf(ann, "Hello plants").contains("Delete for everyone"));
        ChatJobsTest.menu(ann, "Hello plants", "Important");
        assertTrue(Ui.waitFor(5, () -> Ui.texts(ann).stream().anyMatch(t -> t.endsWith(" \u00b7 Important"))));
        assertTrue(Ui.texts(ann).contains("Hello plants"));
        ChatJobsTest.menu(ann, "Hi Ann", "Star");
        assertTrue(ChatJobsTest.syncUntil(() -> shown(ann, "Hi Ann").starred));
        ChatJobsTest.menu(ann, "Hello plants", "Star");
        assertTrue(ChatJobsTest.syncUntil(() -> shown(ann, "Hello plants").starred));
        ChatJobsTest.menu(ann, "Bye Ann", "Delete for me");
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(ann.messageList, "Bye Ann") == null && !ann.isBusy));
        // The chat's last message, deleted for Ann, stays gone from its row and from the chat reopened.
        Ui.click(ann, "Chats");
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(ann), "Hi Ann") != null));
        Ui.click(ann, "Plant");
        assertTrue(ChatJobsTest.syncUntil(() -> !ann.isBusy));
        assertNull(Ui.find(ann.messageList, "Bye Ann"));
        // Without its local copy the chat comes back from the server as Ann left it.
        chat.annScreen.pause();
        ChatJobsTest.clearLocalChats();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(again), "Plant") != null));
        Ui.click(again, "Plant");
        // The chat's row brings its last message, "Hi Ann", the chat's sync the others.
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(again.messageList, "Hello plants") != null));
        assertNull(Ui.find(again.messageList, "Bye Ann"));
        assertTrue(Ui.texts(again).stream().anyMatch(t -> t.endsWith(" \u00b7 Important")));
        Ui.click(again, "Settings");
        Ui.click(again, "Saved messages");
        assertTrue(Ui.texts(again).containsAll(List.of("Hi Ann", "Hello plants")));
    }

    @Test
    public void deleteForEveryoneLeavesItsMarkerAtThePeer() throws Exception {
        MainActivity ann = chat.annInPlant();
        ChatJobsTest.send(ann, "Water at noon");
        MainActivity b = chat.benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(Ui.waitForText(b, 5, "Water at noon"));
        assertTrue(ChatJobsTest.syncUntil(() -> shown(ann, "Water at noon").remoteId != null && !shown(ann, "Water at noon").remoteId.isEmpty()));
        ChatJobsTest.menu(ann, "Water at noon", "Delete for everyone");
        ChatJobsTest.positive();
        assertTrue(Ui.waitForText(ann, 5, "Message deleted"));
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(b), "Message deleted") != null));
        assertTrue(Ui.texts(b).contains("Hello plants") && !Ui.texts(b).contains("Water at noon"));
    }

    @Test
    public void followUpsAreListedResolvedAndReopened() throws Exception {
        MainActivity ann = chat.annInPlant();
        ChatJobsTest.send(ann, "Water at noon");
        ChatJobsTest.menu(ann, "Hello plants", "Follow up privately");
        ShadowDialog.getLatestDialog().dismiss();
        ChatJobsTest.menu(ann, "Water at noon", "Follow up privately");
        assertEquals(List.of("Private follow-ups", "Open", "Resolved", "Plant", "admin@example.com: Water at noon", "Plant", "admin@example.com: Hello plants", "Close"), dialogTexts());
        ShadowDialog.getLatestDialog().dismiss();
        ChatJobsTest.menu(ann, "Hello plants", "Resolve follow-up");
        assertFalse(dialogTexts().contains("admin@example.com: Hello plants"));
        ChatJobsTest.dialogClick("Resolved");
        assertEquals(List.of("Plant", "admin@example.com: Hello plants"), dialogTexts().subList(3, 5));
        ShadowDialog.getLatestDialog().dismiss();
        ChatJobsTest.menu(ann, "Hello plants", "Reopen follow-up");
        assertTrue(dialogTexts().containsAll(List.of("admin@example.com: Water at noon", "admin@example.com: Hello plants")));
    }

    @Test
    public void retrySendingSendsAFailedMessage() throws Exception {
        MainActivity ann = chat.annInPlant();
        ChatMessage failed = new ChatMessage(java.util.UUID.randomUUID().toString(), "admin@example.com", "Sent while offline", "", "", "",
                AccountStore.currentTimeLabel(), true, true, "", "", "failed");
        failed.clientMessageId = failed.id;
        ann.appendMessage(ann.currentChat, failed);
        assertFalse(menuOf(ann, "Hello plants").contains("Retry sending"));
        ChatJobsTest.menu(ann, "Sent while offline", "Retry sending");
        assertTrue(Ui.waitFor(8, () -> "sent".equals(failed.deliveryState) || "read".equals(failed.deliveryState)));
        ArrayList<ChatMessage> atBen = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6))
                .syncMessagesFallback(chat.ben, ann.currentChat.id, "").items;
        assertEquals("Sent while offline", atBen.get(atBen.size() - 1).body);
    }

    @Test
    public void peerCopiesOpensTheCopyRequest() throws Exception {
        assertFalse(Ui.texts(peerCopies(chat.annInPlant())).contains("Document recovery is unavailable"));
    }

    @Test
    public void aDocumentOver100MbIsRefusedAndLeavesItsStoredMetadataAsItWas() throws Exception {
        DocumentRecoveryActivity copies = peerCopies(chat.annInPlant());
        // A sparse file: its size is read from the file system, not written.
        java.io.File big = java.io.File.createTempFile("plan", ".txt");
        big.deleteOnExit();
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(big, "rw")) {
            file.setLength(100_000_001L);
        }
        assertTrue(Ui.waitFor(5, () -> !copies.busy.get()));
        String before = copies.client.readLocalMetadata(copies.documentId).toString();
        Ui.click(copies, "Keep a copy on this phone");
        ChatJobsTest.positive();
        Shadows.shadowOf(copies).receiveResult(Shadows.shadowOf(copies).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertTrue(Ui.waitForText(copies, 5, "Each document may be up to 100 MB."));
        assertEquals(before, copies.client.readLocalMetadata(copies.documentId).toString());
    }

    /** Ann's document "The plan", sent to the group and opened from its menu's "Peer copies". */
    DocumentRecoveryActivity peerCopies(MainActivity ann) throws Exception {
        // The managed document service is the stand-in (as MainActivity reads team_api_url at launch).
        RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", 0).edit().putString("document_recovery_url", Ui.backend.url()).commit();
        ChatUtils.teamApiOrigin = Ui.backend.url();
        ChatJobsTest.tap(ann, "Attach file");
        Intent picker = Shadows.shadowOf(ann).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/plan.txt");
        Shadows.shadowOf(ann.getContentResolver()).registerInputStream(file, new ByteArrayInputStream("water twice a week".getBytes()));
        Shadows.shadowOf(ann).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog().isShowing() && Ui.find(ChatJobsTest.dialog(), "Caption") != null));
        ((EditText) Ui.find(ChatJobsTest.dialog(), "Caption")).setText("The plan");
        ChatJobsTest.dialogClick("Send");
        assertTrue(Ui.waitFor(5, () -> Ui.texts(ann).toString().contains("The plan, ") && !Ui.texts(ann).toString().contains("sending")));
        assertTrue(ChatJobsTest.syncUntil(() -> shown(ann, "The plan").remoteId != null && !shown(ann, "The plan").remoteId.isEmpty()));
        ChatJobsTest.menu(ann, "The plan", "Peer copies");
        Intent started = Shadows.shadowOf(ann).getNextStartedActivity();
        DocumentRecoveryActivity copies = Robolectric.buildActivity(DocumentRecoveryActivity.class, started).setup().get();
        assertTrue(Ui.waitForText(copies, 5, "Keep a copy on this phone"));
        return copies;
    }

    @Test
    public void aVoiceNoteIsTranscribedOnThisPhone() throws Exception {
        MainActivity ann = chat.annInPlant();
        // The host's recorder writes no audio: what the microphone wrote is silence without a track.
        ChatJobsTest.recordVoiceNote(ann, new byte[4000], 2100);
        assertTrue(Ui.waitFor(8, () -> ann.currentChat.messages.size() == 2 && "sent".equals(ann.currentChat.messages.get(1).deliveryState)));
        String note = ann.currentChat.messages.get(1).body;
        assertFalse(menuOf(ann, "Hello plants").contains("Transcribe on this phone"));
        ChatJobsTest.menu(ann, note, "Transcribe on this phone");
        assertEquals("Transcribe voice note", dialogTexts().get(0));
        ChatJobsTest.positive();
        assertTrue(Ui.waitFor(8, () -> dialogTexts().contains("No supported audio track was found.")));
    }

    @Test
    public void topicThreadAndTranslationItemsDoTheirJobs() throws Exception {
        MainActivity ann = chat.annInPlant();
        assertTrue(chat.synced());
        benSays(ann, "Hi Ann");
        ChatJobsTest.menu(ann, "Hi Ann", "Open topic thread");
        assertEquals(List.of("Topic thread", "Hi Ann"), dialogTexts().subList(0, 2));
        ShadowDialog.getLatestDialog().dismiss();
        // The chat's sync translates Ben's message; the correction replaces that translation.
        assertTrue(ChatJobsTest.syncUntil(() -> !shown(ann, "Hi Ann").translation.isEmpty()));
        ChatJobsTest.menu(ann, "Hi Ann", "Correct translation");
        ((EditText) Ui.find(ChatJobsTest.dialog(), "Hi Ann")).setText("Hallo Ann");
        ChatJobsTest.positive();
        assertTrue(Ui.waitForText(ann, 5, "Hallo Ann"));
        ChatJobsTest.menu(ann, "Hi Ann", "Copy translation");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ann.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Hallo Ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ChatJobsTest.menu(ann, "Hello plants", "Copy");
        assertEquals("Hello plants", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // No other translation language is on this phone.
        ChatJobsTest.menu(ann, "Hi Ann", "Another language");
        assertTrue(Ui.waitFor(5, () -> dialogTexts().contains("No downloaded translation language is ready for this message.")));
    }

    static void correct(MainActivity a, String text, String correction) {
        ChatJobsTest.menu(a, text, "Correct translation");
        ((EditText) Ui.find(ChatJobsTest.dialog(), "Correct translation")).setText(correction);
        ChatJobsTest.positive();
    }

    @Test
    public void correctionsStayAfterTheNextMessageAndARestartAndTranslateTheSameSentence() throws Exception {
        MainActivity ann = chat.annInPlant();
        assertTrue(chat.synced());
        ChatJobsTest.chatMenu(ann, "Group info");
        Ui.click(ann, "Translation language");
        ChatJobsTest.pickItem("Chinese");
        ann.onBackPressed();
        // A line of the glossary and one the phone cannot translate, corrected.
        String machine = "\u673a\u5668\u597d\u4e86\u3002", water = "\u4e2d\u5348\u6d47\u82b1\u3002";
        benSays(ann, "The machine is ready.");
        benSays(ann, "Water the plants at noon");
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(ann), "\u673a\u5668\u5df2\u7ecf\u51c6\u5907\u597d\u4e86\u3002") != null));
        correct(ann, "The machine is ready.", machine);
        correct(ann, "Water the plants at noon", water);
        benSays(ann, "See you");
        assertTrue(Ui.texts(ann).containsAll(List.of(machine, water)));
        chat.annScreen.pause();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(again), "Plant") != null));
        Ui.click(again, "Plant");
        assertTrue(Ui.texts(again).containsAll(List.of(machine, water)));
        benSays(again, "Water the plants at noon");
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.texts(again).stream().filter(water::equals).count() == 2));
    }

    /** Ann's messages take their server id from the send's answer: her menu works on them before the chat's sync. */
    @Test
    public void justSentMessagesAreStarredAndDeletedForMeBeforeAnySync() throws Exception {
        MainActivity ann = chat.annInPlant();
        // The chat's first sync, started as it opened, has answered: its refill, read before the stars, cannot come after them.
        assertTrue(Ui.waitFor(5, () -> !ann.hasSelection));
        ChatJobsTest.send(ann, "Quick one");
        ChatJobsTest.send(ann, "And another");
        ChatJobsTest.menu(ann, "Quick one", "Star");
        ChatJobsTest.menu(ann, "And another", "Star");
        // The first answer redraws the chat, whose sync may read the server before the second star and land after it: the next sync brings both.
        assertTrue(ChatJobsTest.syncUntil(() -> shown(ann, "Quick one").starred && shown(ann, "And another").starred));
        ChatJobsTest.menu(ann, "Quick one", "Delete for me");
        ChatJobsTest.menu(ann, "And another", "Delete for me");
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(ann.messageList, "Quick one") == null && Ui.find(ann.messageList, "And another") == null));
        assertNotNull(Ui.find(ann.messageList, "Hello plants"));
        // A send the server never answered leaves the message without an id.
        Ui.backend.stop();
        Ui.type(ann, "Message", "Lost one");
        ChatJobsTest.tap(ann, "Send");
        assertTrue(Ui.waitFor(5, () -> "failed".equals(shown(ann, "Lost one").deliveryState)));
        ChatJobsTest.menu(ann, "Lost one", "Star");
        assertTrue(Ui.waitFor(5, () -> "Message is local-only.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    /** Ann deletes for herself the last message of her chat with Ben and at once goes back to Chats, five times. */
    @Test
    public void deleteForMeOfADirectChatsLastMessageShowsTheOneBeforeInItsRowAndHeader() throws Exception {
        MainActivity ann = chat.annSignedIn();
        Ui.click(ann, "Contacts");
        Ui.click(ann, "Ben");
        ChatJobsTest.send(ann, "Hi Ben");
        for (int run = 1; run <= 5; run++) {
            String last = "See you soon " + run;
            ChatJobsTest.send(ann, last);
            // The chat's sync has read the message and is not running.
            assertTrue(ChatJobsTest.syncUntil(() -> last.equals(ann.currentChat.subtitle)) && Ui.waitFor(5, () -> !ann.hasSelection));
            // The header shows it too: the long-press goes to the message's row.
            View held = Ui.find(ann.messageList, last);
            while (!held.isLongClickable()) held = (View) held.getParent();
            held.performLongClick();
            Ui.idle();
            ChatJobsTest.byDescription(ChatJobsTest.dialog(), "Delete for me").performClick();
            Ui.click(ann, "Chats");
            // Once the list's sync, started as it opened, has landed.
            assertTrue(Ui.texts(ann).toString(), Ui.waitFor(5, () -> !ann.isBusy && Ui.find(Ui.root(ann), "Hi Ben") != null && Ui.find(Ui.root(ann), last) == null));
            Ui.click(ann, "Ben");
            // The chat's header line, under its title.
            assertEquals(Ui.texts(ann).toString(), "Hi Ben", Ui.texts(ann).get(1));
        }
    }
}
