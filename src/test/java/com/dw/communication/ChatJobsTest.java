package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import drive.Ui;
import supabase.BackendStandIn;

/** Chats from the start: Ann (an announcement admin) and Ben in a group "Plant", each job through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {
    Session ben;
    MainActivity ann;
    org.robolectric.android.controller.ActivityController<MainActivity> annScreen;

    @After
    public void stop() {
        if (Ui.backend != null) Ui.backend.stop();
    }

    /** Ann signs in, Ben accepted her contact request, she creates the group "Plant" with him and sends a first message. */
    MainActivity annSignedIn() throws Exception {
        Ui.pointAtStandIn();
        Ui.backend.stop();
        Ui.backend = BackendStandIn.start(0, "admin@example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", 0).edit()
                .putString("supabase_url", Ui.backend.url()).putString("supabase_anon_key", Ui.backend.anonKey()).commit();
        ben = Ui.account("ben@example.org", "Ben", "ben");
        Session me = Ui.signedInAs("admin@example.com", "Ann", "ann");
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6));
        String request = client.invokeCloudFunction(me, "dw_request_contact", new org.json.JSONObject().put("target_email", "ben@example.org"))
                .getJSONObject("result").getString("id");
        client.invokeCloudFunction(ben, "dw_accept_contact", new org.json.JSONObject().put("contact_id", request));
        annScreen = Robolectric.buildActivity(MainActivity.class).setup();
        ann = annScreen.get();
        Ui.click(ann, "Contacts");
        assertTrue(Ui.waitForText(ann, 5, "Ben"));
        Ui.click(ann, "Chats");
        return ann;
    }

    MainActivity annInPlant() throws Exception {
        annSignedIn();
        return createPlant();
    }

    MainActivity createPlant() throws Exception {
        Ui.click(ann, "New group");
        ((EditText) Ui.find(dialog(), "Group name")).setText("Plant");
        dialogClick("Ben");
        dialogClick("Create group");
        assertTrue(Ui.waitForText(ann, 5, "2 members"));
        send(ann, "Hello plants");
        return ann;
    }

    /** Ben's client, opened after the stored session is swapped to his. */
    MainActivity benClient() {
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(ben);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Records a voice note of about that many milliseconds and sends it; the recorder's "Recorded m:ss" is returned. */
    static String recordVoiceNote(MainActivity a, byte[] audio, long millis) throws Exception {
        tap(a, "Voice note");
        dialogClick("Record");
        // What the microphone writes: the host's recorder writes nothing.
        java.nio.file.Files.write(a.photoFile.toPath(), audio);
        Thread.sleep(millis);
        dialogClick("Stop recording");
        java.util.List<String> recorder = new java.util.ArrayList<>();
        Ui.texts(dialog(), recorder);
        dialogClick("Send");
        return recorder.get(1);
    }

    static void send(Activity a, String text) throws Exception {
        Ui.type(a, "Message", text);
        tap(a, "Send");
        assertTrue(Ui.waitFor(5, () -> Ui.texts(a).toString().contains(text + ", ") && !Ui.texts(a).toString().contains("sending")));
    }

    /** Lets the 15 s sync loops run until the condition holds. */
    static boolean syncUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return Ui.waitFor(5, () -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Ann's first message back from the server, with its server id. */
    boolean synced() throws InterruptedException {
        return syncUntil(() -> ann.currentChat.messages.get(0).remoteId != null && !ann.currentChat.messages.get(0).remoteId.isEmpty());
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void dialogClick(String text) {
        Ui.find(dialog(), text).performClick();
        Ui.idle();
    }

    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    static void menu(Activity a, String text, String item) {
        Ui.settle(a);
        View held = Ui.find(a, text);
        while (!held.isLongClickable() && held.getParent() instanceof View) held = (View) held.getParent();
        held.performLongClick();
        Ui.idle();
        // The message menu (AttachmentPreparer 22) names its rows and grid cells by their labels; a chat's menu is a list.
        View row = byDescription(dialog(), item);
        if (row == null) {
            pickItem(item);
            return;
        }
        row.performClick();
        Ui.idle();
    }

    /** Picks an item of the list dialog on top. */
    static void pickItem(String item) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence[] items = Shadows.shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            if (item.contentEquals(items[i])) {
                Shadows.shadowOf(menu).clickOnItem(i);
                Ui.idle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /** Icon buttons are found by their content description. */
    static void tap(Activity a, String description) {
        View icon = byDescription(Ui.root(a), description);
        assertNotNull(description, icon);
        icon.performClick();
        Ui.idle();
    }

    static View byDescription(View view, String description) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getContentDescription() != null && description.contentEquals(view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aNewGroupReachesTheMembersChatList() throws Exception {
        annSignedIn();
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "No chats yet. Start one from Contacts."));
        createPlant();
        // Ann's copy of the chat goes, so only the server's inbox can bring it.
        annScreen.pause();
        clearLocalChats();
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "Plant") != null));
    }

    @Test
    public void sentMessagesTurnSentAndAnEmptyOneIsNotSent() throws Exception {
        annInPlant();
        send(ann, "Second one");
        int rows = ann.messageList.getChildCount();
        Ui.type(ann, "Message", "   ");
        tap(ann, "Send");
        assertEquals(rows, ann.messageList.getChildCount());
        assertFalse(Ui.texts(ann).toString().contains("sending"));
    }

    @Test
    public void withReviewOnSendChecksTheMessageBeforeItGoesToThePeer() throws Exception {
        annInPlant();
        // A phone that proofreads on device (64-bit, 8 GB, 4 GB free) with English review on, as the Proofreading dialog keeps it.
        org.robolectric.shadows.ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = 8L << 30;
        memory.availMem = 4L << 30;
        Shadows.shadowOf((android.app.ActivityManager) ann.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        LanguageDetector.setLanguageEnabled(ann, "en", true);
        Ui.type(ann, "Message", "She go to school yesterday");
        byDescription(Ui.root(ann), "Send").performClick();
        assertTrue(Ui.texts(ann).contains("Checking grammar..."));
        assertTrue(Ui.waitFor(5, () -> Ui.texts(ann).toString().contains("She go to school yesterday, ") && !Ui.texts(ann).toString().contains("sending")));
        send(ann, "Then a plain one");
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "Then a plain one") != null));
        String seen = Ui.texts(b).toString();
        assertTrue(seen, seen.indexOf("She go to school yesterday") < seen.indexOf("Then a plain one"));
    }

    @Test
    public void thePeersReplyArrivesInTheOpenChat() throws Exception {
        annInPlant();
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        send(b, "Hi Ann");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(ann), "Hi Ann") != null));
        assertEquals("Message", String.valueOf(ann.inputField.getHint()));
    }

    @Test
    public void aReplyCarriesTheQuoteOfItsMessage() throws Exception {
        annInPlant();
        menu(ann, "Hello plants", "Reply");
        Ui.type(ann, "Reply to Hello plants", "Me again");
        tap(ann, "Send");
        assertTrue(Ui.waitForText(ann, 5, "admin@example.com: Hello plants"));
    }

    /** Ann and Ben react to two messages: each phone shows both and how many; Ann's keeps them over a restart, Ben's gets them from the server. */
    @Test
    public void reactionsShowOnBothPhonesAndStayAfterARestart() throws Exception {
        annInPlant();
        send(ann, "Water at noon");
        assertTrue(synced());
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(ben);
        org.robolectric.android.controller.ActivityController<MainActivity> benScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity b = benScreen.get();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(Ui.waitForText(b, 5, "Water at noon"));
        // No sync under way that could bring the message back as it was before the reaction.
        assertTrue(Ui.waitFor(5, () -> !ann.hasSelection));
        String[][] reactions = {{"Hello plants", "\uD83D\uDC4D", "\uD83D\uDC4D"}, {"Water at noon", "\u2764\uFE0F", "\uD83D\uDE02"}};
        for (String[] r : reactions) {
            menu(ann, r[0], "React");
            dialogClick(r[1]);
            menu(b, r[0], "React");
            dialogClick(r[2]);
        }
        java.util.List<String> atAnn = java.util.List.of("\uD83D\uDC4D 2", "\u2764\uFE0F \uD83D\uDE02 2"), atBen = java.util.List.of("\uD83D\uDC4D 2", "\uD83D\uDE02 \u2764\uFE0F 2");
        assertTrue(syncUntil(() -> Ui.texts(ann).containsAll(atAnn) && Ui.texts(b).containsAll(atBen)));
        Ui.settle(b);
        benScreen.pause().stop().destroy();
        Ui.settle(ann);
        annScreen.pause().stop().destroy();
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(ann.activeSession);
        annScreen = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.click(annScreen.get(), "Plant");
        assertTrue(Ui.texts(annScreen.get()).containsAll(atAnn));
        // Without its local copy Ben's chat comes back from the server with both reactions.
        Ui.settle(annScreen.get());
        annScreen.pause().stop().destroy();
        clearLocalChats();
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(b.activeSession);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(syncUntil(() -> Ui.find(Ui.root(again), "Plant") != null));
        Ui.click(again, "Plant");
        assertTrue(syncUntil(() -> Ui.texts(again).containsAll(atBen)));
    }

    /** Both clients of a test share this host's local store; a client that must hear from the server alone starts without it. */
    static void clearLocalChats() throws InterruptedException {
        android.content.SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("dw_local_store", 0);
        // The paused client may still be writing its last changes: the chats go until none come back for a second.
        for (long quiet = System.currentTimeMillis() + 1000; System.currentTimeMillis() < quiet; Thread.sleep(100)) {
            Ui.idle();
            if (store.getString("conversations_json", "").contains("Plant")) {
                store.edit().remove("conversations_json").commit();
                quiet = System.currentTimeMillis() + 1000;
            }
        }
    }

    @Test
    public void editsReachThePeerWithoutTheirOldTexts() throws Exception {
        annInPlant();
        send(ann, "Water at noon");
        assertTrue(synced());
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(Ui.waitForText(b, 5, "Water at noon"));
        for (String[] edit : new String[][] {{"Hello plants", "Hello, plants!"}, {"Water at noon", "Water at one"}}) {
            menu(ann, edit[0], "Edit");
            ((EditText) Ui.find(dialog(), "Message")).setText(edit[1]);
            positive();
            assertTrue(Ui.waitForText(ann, 5, edit[1]));
        }
        assertTrue(syncUntil(() -> Ui.find(b.messageList, "Hello, plants!") != null && Ui.find(b.messageList, "Water at one") != null));
        // No translation of the old texts is carried over onto the new ones.
        java.util.List<String> shown = new java.util.ArrayList<>();
        Ui.texts(b.messageList, shown);
        assertFalse(shown.toString(), shown.contains("Hello plants") || shown.contains("Water at noon"));
    }

    /** A turn keeps the app and its open chat: MainActivity takes the turn itself (configChanges). */
    @Test
    public void turningThePhoneKeepsTheChatOpen() throws Exception {
        annInPlant();
        for (String turn : new String[] {"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(turn);
            annScreen.configurationChange();
            assertTrue(syncUntil(() -> !ann.isBusy));
            assertTrue(annScreen.get() == ann && Ui.find(ann.messageList, "Hello plants") != null);
        }
        assertEquals(android.content.res.Configuration.ORIENTATION_PORTRAIT, ann.getResources().getConfiguration().orientation);
    }

    @Test
    public void viewingAChatSendsItsReadReceipt() throws Exception {
        annInPlant();
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        send(b, "Hi Ann");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(ann), "Hi Ann") != null));
        // Ben's next syncs bring his message back read once Ann's receipt reached the server.
        assertTrue(syncUntil(() -> Ui.texts(b).toString().contains("read")));
    }

    @Test
    public void aPickedFileIsUploadedAndSent() throws Exception {
        annInPlant();
        tap(ann, "Attach file");
        Intent picker = Shadows.shadowOf(ann).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/plan.txt");
        Shadows.shadowOf(ann.getContentResolver()).registerInputStream(file, new ByteArrayInputStream("water twice a week".getBytes()));
        Shadows.shadowOf(ann).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog().isShowing() && Ui.find(dialog(), "Caption") != null));
        ((EditText) Ui.find(dialog(), "Caption")).setText("The plan");
        dialogClick("Send");
        assertTrue(Ui.waitFor(5, () -> Ui.texts(ann).toString().contains("The plan, ") && !Ui.texts(ann).toString().contains("sending")));
        tap(ann, "Voice note");
        assertNotNull(Ui.find(dialog(), "Record"));
    }

    /** Ann sends Ben a view-once message and a view-once photo; Ben opens each once, and a second open is refused. */
    @Test
    public void viewOnceMessageAndPhotoOpenOnceOnBensPhone() throws Exception {
        annInPlant();
        tap(ann, "View once");
        Ui.type(ann, "Message", "Gate code 4471");
        tap(ann, "Send");
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(ann), "View once message") != null && Ui.find(Ui.root(ann), "Gate code 4471") == null));
        tap(ann, "View once");
        attachPicture("gate.png");
        dialogClick("Send");
        assertTrue(Ui.waitFor(5, () -> Ui.texts(ann).toString().contains("View once photo, ") && !Ui.texts(ann).toString().contains("sending")));
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "View once message") != null && Ui.find(Ui.root(b), "View once photo") != null));
        for (String[] kind : new String[][] {{"View once message", "Open message once?"}, {"View once photo", "Open photo once?"}}) {
            for (int open = 0; open < 2; open++) {
                Ui.click(b, kind[0]);
                assertEquals(kind[1], String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
                positive();
                if (open == 0) {
                    assertTrue(Ui.waitFor(5, () -> kind[0].equals(String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))));
                    if (kind[0].endsWith("message")) assertNotNull(Ui.find(dialog(), "Gate code 4471"));
                    ShadowDialog.getLatestDialog().dismiss();
                } else {
                    assertTrue(Ui.waitFor(5, () -> "This message was already opened.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
                }
            }
        }
        assertNull(Ui.find(Ui.root(b), "Gate code 4471"));
    }

    /** Text typed in Plant and left unsent is there after leaving and reopening Plant and after a relaunch, and gone once sent. */
    @Test
    public void unsentTextStaysInItsChatUntilSent() throws Exception {
        annInPlant();
        Ui.type(ann, "Message", "Half a line");
        // Ann pauses, then goes to the chat list and back.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Ui.click(ann, "Chats");
        Ui.click(ann, "Plant");
        assertEquals("Half a line", ((EditText) Ui.find(ann, "Message")).getText().toString());
        Ui.settle(ann);
        annScreen.pause().stop().destroy();
        annScreen = Robolectric.buildActivity(MainActivity.class).setup();
        ann = annScreen.get();
        Ui.click(ann, "Plant");
        assertEquals("Half a line", ((EditText) Ui.find(ann, "Message")).getText().toString());
        tap(ann, "Send");
        assertTrue(Ui.waitFor(5, () -> Ui.texts(ann).toString().contains("Half a line, ") && !Ui.texts(ann).toString().contains("sending")));
        Ui.click(ann, "Chats");
        Ui.click(ann, "Plant");
        assertEquals("", ((EditText) Ui.find(ann, "Message")).getText().toString());
    }

    @Test
    public void serverTimesShowAsClockTimesAndMineShowsRead() throws Exception {
        annInPlant();
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        send(b, "Hi Ann");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(ann), "Hi Ann") != null && Ui.texts(ann).stream().anyMatch(t -> t.endsWith(" \u00b7 read"))));
        // Ben's message and Ann's, as the server dated them, show the clock time the app gives its own.
        java.util.List<String> shown = Ui.texts(ann);
        assertTrue(shown.toString(), shown.get(shown.indexOf("Hi Ann") + 1).matches("\\d\\d:\\d\\d")
                && shown.get(shown.indexOf("Hello plants") + 1).matches("\\d\\d:\\d\\d \u00b7 read"));
    }

    @Test
    public void aRecordedVoiceNoteReachesThePeerWithItsLength() throws Exception {
        annInPlant();
        String length = recordVoiceNote(ann, new byte[4000], 2100);
        assertTrue(length, length.matches("Recorded 0:0[2-9]"));
        String note = "Voice note " + length.substring("Recorded ".length());
        assertTrue(Ui.waitFor(8, () -> Ui.texts(ann).contains(note) && Ui.texts(ann).get(Ui.texts(ann).indexOf(note) + 1).endsWith("sent")));
        // Ben's phone reads it from the server with its length and the uploaded file.
        java.util.ArrayList<ChatMessage> atBen = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6))
                .syncMessagesFallback(ben, ann.currentChat.id, "").items;
        assertEquals(note, atBen.get(atBen.size() - 1).body);
        assertTrue(new java.net.URL(atBen.get(atBen.size() - 1).mediaUrl).openStream().readAllBytes().length > 0);
    }

    @Test
    public void anAnnouncementIsListedOnThePeersClient() throws Exception {
        annInPlant();
        Ui.click(ann, "Settings");
        Ui.click(ann, "Send announcement");
        ((EditText) Ui.find(dialog(), "Title")).setText("Watering day");
        ((EditText) Ui.find(dialog(), "Message")).setText("Plants get water on Friday.");
        positive();
        Dialog composer = ShadowDialog.getLatestDialog();
        assertTrue(Ui.waitFor(5, () -> !composer.isShowing()));
        MainActivity b = benClient();
        Ui.click(b, "Settings");
        // Settings refreshes a session without a company id; a list asked for under the old session would be dropped.
        assertTrue(Ui.waitFor(5, () -> !b.refreshingSession));
        Ui.click(b, "Notices");
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != composer && Ui.find(dialog(), "Watering day") != null));
    }

    @Test
    public void aStatusShowsItsTextOnce() throws Exception {
        annInPlant();
        Ui.click(ann, "Settings");
        Ui.click(ann, "Status");
        Ui.click(ann, "Post a status");
        ((EditText) Ui.find(dialog(), "What would you like to share?")).setText("Repotting today");
        positive();
        assertTrue(Ui.waitForText(ann, 5, "Repotting today"));
        assertEquals(1, java.util.Collections.frequency(Ui.texts(ann), "Repotting today"));
    }

    /** An item of the chat's options menu. */
    static void chatMenu(Activity a, String item) {
        tap(a, "Chat options");
        pickItem(item);
    }

    static String texts(Dialog d) {
        java.util.List<String> out = new java.util.ArrayList<>();
        Ui.texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void schedule(Dialog panel, String text) {
        tap(panel, "Schedule text");
        ((EditText) Ui.find(dialog(), "Message")).setText(text);
        positive();
    }

    static void tap(Dialog d, String description) {
        View icon = byDescription(d.getWindow().getDecorView(), description);
        assertNotNull(description, icon);
        icon.performClick();
        Ui.idle();
    }

    @Test
    public void twoScheduledMessagesReachThePeerWhenDueAndAPastTimeIsRefused() throws Exception {
        annInPlant();
        chatMenu(ann, "Scheduled messages");
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(Ui.waitFor(5, () -> texts(panel).contains("No scheduled messages on this page.")));
        for (String text : new String[]{"Water the fern", "Feed the cactus"}) {
            schedule(panel, text);
            assertTrue(Ui.waitFor(5, () -> !ShadowDialog.getLatestDialog().isShowing()));
        }
        // A day in the past, picked with the form's date picker, is refused.
        tap(panel, "Schedule text");
        ((EditText) Ui.find(dialog(), "Message")).setText("Too late");
        Dialog form = ShadowDialog.getLatestDialog();
        java.time.LocalDate due = java.time.LocalDateTime.now().plusHours(1).toLocalDate(), past = due.minusDays(2);
        dialogClick(java.time.format.DateTimeFormatter.ofLocalizedDate(java.time.format.FormatStyle.MEDIUM).format(due));
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(past.getYear(), past.getMonthValue() - 1, past.getDayOfMonth());
        positive();
        ((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(texts(form).contains("Choose a time in the future."));
        form.dismiss();
        // Two hours on, both are due: the server sends them into the group, where Ben reads them.
        Ui.backend.clock = java.time.Clock.offset(java.time.Clock.systemUTC(), java.time.Duration.ofHours(2));
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "Water the fern") != null && Ui.find(Ui.root(b), "Feed the cactus") != null));
        // The sync places the earlier one above the last one by its server time.
        assertTrue(Ui.texts(b).toString(), Ui.texts(b).indexOf("Water the fern") < Ui.texts(b).indexOf("Feed the cactus"));
        tap(panel, "Refresh");
        assertTrue(Ui.waitFor(5, () -> texts(panel).contains("Sent | ")));
    }

    @Test
    public void aTopicFromAMessageGetsARepliesThread() throws Exception {
        annInPlant();
        assertTrue(synced());
        chatMenu(ann, "Topic threads");
        AlertDialog topics = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(topics).clickOnItem(0);
        Ui.idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(Ui.waitFor(5, () -> texts(panel).contains("No replies on this page.")));
        ((EditText) Ui.find(panel.getWindow().getDecorView(), "Reply to topic")).setText("Roots first");
        tap(panel, "Send reply");
        assertTrue(Ui.waitFor(5, () -> texts(panel).contains("Roots first, Ann | ")));
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "Roots first") != null));
    }

    @Test
    public void theAiSheetLeadsToJatayuSettingsWhoseSwitchesStay() throws Exception {
        annInPlant();
        chatMenu(ann, "Jatayu AI");
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Suggest a reply"));
        dialogClick("More");
        dialogClick("Jatayu AI in Settings");
        Intent open = Shadows.shadowOf(ann).getNextStartedActivity();
        JatayuSettingsActivity settings = Robolectric.buildActivity(JatayuSettingsActivity.class, open).setup().get();
        String wifi = "Download only on Wi-Fi", replies = "Show Jatayu AI suggested replies";
        Ui.click(settings, wifi);
        Ui.click(settings, replies);
        settings.finish();
        JatayuSettingsActivity again = Robolectric.buildActivity(JatayuSettingsActivity.class, open).setup().get();
        assertFalse(((android.widget.Switch) Ui.find(again, wifi)).isChecked());
        assertTrue(((android.widget.Switch) Ui.find(again, replies)).isChecked());
        // Settings has its row too.
        Ui.click(ann, "Settings");
        Ui.click(ann, "Jatayu AI");
        assertEquals(open.getComponent(), Shadows.shadowOf(ann).getNextStartedActivity().getComponent());
    }

    @Test
    public void aSlipGetsAWritingSuggestionBeforeItIsSent() throws Exception {
        annInPlant();
        Ui.type(ann, "Message", "She goes to school.");
        assertFalse(byDescription(Ui.root(ann), "Writing suggestion").isEnabled());
        Ui.type(ann, "Message", "She go to school yesterday");
        tap(ann, "Writing suggestion");
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Writing suggestion, She go to school yesterday."));
        positive();
        assertEquals("She go to school yesterday.", ann.inputField.getText().toString());
        send(ann, "She go to school yesterday.");
    }

    static final String HINDI = "\u0928\u092e\u0938\u094d\u0924\u0947, \u0906\u092a \u0915\u0948\u0938\u0947 \u0939\u0948\u0902?";

    static org.json.JSONObject rpc(Session who, String name, org.json.JSONObject args) throws Exception {
        return new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6))
                .invokeCloudFunction(who, name, args).getJSONObject("result");
    }

    /** Ann signed in with chats made at the server: Ben's group "Plant" with a German and a Hindi message, Cid's direct chat. */
    Session annWithServerChats() throws Exception {
        Ui.pointAtStandIn();
        ben = Ui.account("ben@example.org", "Ben", "ben");
        Session cid = Ui.account("cid@example.org", "Cid", "cid");
        Session me = Ui.signedInAs("ann@example.org", "Ann", "ann");
        String plant = rpc(ben, "dw_create_conversation", new org.json.JSONObject().put("title", "Plant")
                .put("members", new org.json.JSONArray().put("ann@example.org"))).getString("conversationId");
        rpc(ben, "dw_save_message", new org.json.JSONObject().put("conversation_id", plant).put("body", "Guten Morgen, wie geht es dir?"));
        rpc(ben, "dw_save_message", new org.json.JSONObject().put("conversation_id", plant).put("body", HINDI));
        rpc(cid, "dw_save_message", new org.json.JSONObject().put("conversation_id", "dm:ann@example.org:cid@example.org").put("body", "Hi Ann"));
        return me;
    }

    @Test
    public void serverChatsAreListedAfterARestartAndAGermanAndHindiGroupChatOpens() throws Exception {
        annWithServerChats();
        annScreen = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(annScreen.get()), "Plant") != null && Ui.find(Ui.root(annScreen.get()), "Cid") != null));
        // Its session refresh ends before the app closes: the next launch refreshes the same stored session.
        Ui.settle(annScreen.get());
        annScreen.pause().stop().destroy();
        rpc(ben, "dw_save_message", new org.json.JSONObject().put("conversation_id", "dm:ann@example.org:ben@example.org").put("body", "Hallo Ann"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(syncUntil(() -> Ui.find(Ui.root(again), "Ben") != null && Ui.find(Ui.root(again), "Plant") != null && Ui.find(Ui.root(again), "Cid") != null));
        Ui.click(again, "Plant");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(again), "Guten Morgen, wie geht es dir?") != null && Ui.find(Ui.root(again), HINDI) != null));
        // A server group's messages carry their sender's label.
        assertNotNull(Ui.find(again, "ben"));
    }

    @Test
    public void theAdminRenamesTheGroupAndAMemberLeavesIt() throws Exception {
        annInPlant();
        Ui.click(ann, "Chats");
        menu(ann, "Plant", "Group info");
        Ui.click(ann, "Rename");
        ((EditText) Ui.find(dialog(), "Group name")).setText("Plant room");
        positive();
        assertTrue(Ui.waitForText(ann, 5, "Plant room"));
        // Ben's client knows the group from the server's inbox only.
        annScreen.pause();
        clearLocalChats();
        MainActivity b = benClient();
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "Plant room") != null));
        menu(b, "Plant room", "Group info");
        assertTrue(Ui.find(Ui.root(b), "Rename") == null);
        Ui.click(b, "Leave group");
        positive();
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "Plant room") == null));
    }

    /** Cat, Yard's admin, makes Ben admin from Group info, takes it back and removes Ann (DialogClickHandler2 6). */
    @Test
    public void theAdminMakesBenAdminTakesItBackAndRemovesAnn() throws Exception {
        Ui.pointAtStandIn();
        Session cat = Ui.signedInAs("cat@example.org", "Cat", "cat");
        for (String peer : new String[] {"ann", "ben"})
            rpc(Ui.account(peer + "@example.org", peer, peer), "dw_accept_contact", new org.json.JSONObject().put("contact_id",
                    rpc(cat, "dw_request_contact", new org.json.JSONObject().put("target_email", peer + "@example.org")).getString("id")));
        MainActivity c = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(c, "Contacts");
        assertTrue(Ui.waitForText(c, 5, "ben"));
        Ui.click(c, "Chats");
        Ui.click(c, "New group");
        ((EditText) Ui.find(dialog(), "Group name")).setText("Yard");
        dialogClick("ann");
        dialogClick("ben");
        dialogClick("Create group");
        assertTrue(Ui.waitForText(c, 5, "3 members"));
        DialogJoinsTest.tapDescribed(c, "Chat options");
        DialogJoinsTest.menuItem("Group info");
        Ui.click(c, "ben@example.org");
        pickItem("Make admin");
        assertTrue(Ui.waitFor(5, () -> "Admin added.".equals(ShadowToast.getTextOfLatestToast())));
        // Group info comes back with the server's members.
        assertTrue(Ui.waitForText(c, 5, "ben"));
        Ui.click(c, "ben");
        pickItem("Remove admin powers");
        assertTrue(Ui.waitFor(5, () -> "Admin rights removed.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Ui.waitForText(c, 5, "ann"));
        Ui.click(c, "ann");
        pickItem("Remove from group");
        assertNotNull(Ui.find(dialog(), "They will no longer see or use this group."));
        positive();
        assertTrue(Ui.waitFor(5, () -> "Member removed.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Ui.waitForText(c, 5, "Members (2)"));
        assertTrue(Ui.find(Ui.root(c), "ann") == null);
    }

    /** Ann, a member of Yard and Shed whose newest chat is Barn, gets no member actions; Cat removes her from Yard and deletes Shed: her open app drops both at its next sync. */
    @Test
    public void aRemovedMemberLosesTheGroupWithoutARelaunch() throws Exception {
        Ui.pointAtStandIn();
        Session cat = Ui.account("cat@example.org", "Cat", "cat");
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        String[] ids = new String[3];
        String[] titles = {"Yard", "Shed", "Barn"};
        for (int i = 0; i < 3; i++) ids[i] = rpc(cat, "dw_create_conversation", new org.json.JSONObject().put("title", titles[i])
                .put("members", new org.json.JSONArray().put("ann@example.org"))).getString("conversationId");
        rpc(cat, "dw_save_message", new org.json.JSONObject().put("conversation_id", ids[2]).put("body", "Barn first"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(syncUntil(() -> Ui.find(Ui.root(a), "Yard") != null && Ui.find(Ui.root(a), "Shed") != null && Ui.find(Ui.root(a), "Barn first") != null));
        menu(a, "Yard", "Group info");
        Dialog shown = ShadowDialog.getLatestDialog();
        Ui.click(a, "cat@example.org");
        assertTrue(shown == ShadowDialog.getLatestDialog());
        a.onBackPressed();
        rpc(cat, "dw_manage_conversation", new org.json.JSONObject().put("conversation_key", ids[0]).put("action_value", "remove").put("target_email", "ann@example.org"));
        assertTrue(syncUntil(() -> Ui.find(Ui.root(a), "Yard") == null));
        rpc(cat, "dw_manage_conversation", new org.json.JSONObject().put("conversation_key", ids[1]).put("action_value", "delete"));
        assertTrue(syncUntil(() -> Ui.find(Ui.root(a), "Shed") == null));
        assertNotNull(Ui.find(Ui.root(a), "Barn first"));
    }

    @Test
    public void ownMessageFromAnotherPhoneRaisesNoAlert() throws Exception {
        Session me = annWithServerChats();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        annScreen = Robolectric.buildActivity(MainActivity.class).setup();
        annScreen.pause().stop();
        MessagePollingService alerts = Robolectric.buildService(MessagePollingService.class,
                new Intent(app, MessagePollingService.class).setAction("com.dw.communication.START_ALERTS")).create().startCommand(0, 1).get();
        String cidChat = "dm:ann@example.org:cid@example.org";
        String mine = rpc(me, "dw_save_message", new org.json.JSONObject().put("conversation_id", cidChat).put("body", "Sent from my tablet")).getString("id");
        alerts.requestSyncNow();
        assertTrue(Ui.waitFor(8, () -> alerts.alertPrefs.getString("last_messages", "").contains(mine)));
        rpc(Ui.account("dan@example.org", "Dan", "dan"), "dw_save_message", new org.json.JSONObject().put("conversation_id", "dm:ann@example.org:dan@example.org").put("body", "Hi from Dan"));
        alerts.requestSyncNow();
        assertTrue(Ui.waitFor(8, () -> alerted("Hi from Dan")));
        assertFalse(alerted("Sent from my tablet"));
        alerts.onDestroy();
    }

    static boolean alerted(String text) {
        for (android.app.Notification n : Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) return true;
        return false;
    }

    /** Ben's message raises an alert in Ann's open app under his name; her three chats keep their last message and her search through a reload and a restart. */
    @Test
    public void aPeersMessageAlertNamesTheSenderAndChatRowsKeepTheirLastMessageAndSearch() throws Exception {
        annWithServerChats();
        annScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = annScreen.get();
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(a), HINDI) != null && Ui.find(Ui.root(a), "Hi Ann") != null));
        rpc(ben, "dw_save_message", new org.json.JSONObject().put("conversation_id", "dm:ann@example.org:ben@example.org").put("body", "Lunch at noon?"));
        assertTrue(syncUntil(() -> "ben: Lunch at noon?".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The app's poll reloads the chats from the phone's store: the search and each row's last message stay.
        Ui.type(a, "Search chats", "Plant");
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(Ui.texts(a).toString(), Ui.find(Ui.root(a), HINDI) != null && Ui.find(Ui.root(a), "Cid") == null);
        annScreen.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Ui.texts(again).toString(), Ui.find(Ui.root(again), HINDI) != null && Ui.find(Ui.root(again), "Hi Ann") != null
                && Ui.find(Ui.root(again), "Lunch at noon?") != null);
    }

    /** Topic threads name each message's sender; Ann's shared picture opens on Ben's phone under its file name. */
    @Test
    public void topicRowsNameTheSenderAndAReceivedImageOpensUnderItsName() throws Exception {
        annInPlant();
        assertTrue(synced());
        // Ann shares a picture: the picker's answer is an image/png file.
        attachPicture("fern.png");
        dialogClick("Send");
        // The picture is at the server before Ben answers.
        assertTrue(Ui.waitFor(5, () -> Ui.texts(ann).toString().contains("Shared fern.png, ") && !Ui.texts(ann).toString().contains("sending")));
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        send(b, "Beans: soak overnight");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "Shared fern.png") != null));
        chatMenu(b, "Topic threads");
        assertEquals("[ben@example.org: Beans: soak overnight, admin@example.com: Shared fern.png, admin@example.com: Hello plants]",
                java.util.Arrays.toString(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()));
        ShadowDialog.getLatestDialog().dismiss();
        Ui.click(b, "Shared fern.png");
        assertEquals("fern.png", String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
    }

    /** Ben's Catch up lists Ann's "@ben", second of five lines new to him, that the chat's first sync brings: on his first open of Plant and, after a relaunch, on a later open (not the mention he read before). */
    @Test
    public void catchUpListsAMentionThatTheChatsFirstSyncBrings() throws Exception {
        annInPlant();
        Ui.type(ann, "Message", "@be");
        Ui.click(ann, "@ben");
        ((EditText) Ui.find(ann, "@ben ")).append("check the fern");
        tap(ann, "Send");
        for (String line : new String[] {"Soil is dry", "Sun after lunch", "Pots in the shed"}) send(ann, line);
        String plant = ann.currentChat.id, spans = ann.currentChat.messages.get(1).attachments;
        Ui.settle(ann);
        annScreen.pause().stop().destroy();
        clearLocalChats();
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(ben);
        org.robolectric.android.controller.ActivityController<MainActivity> benScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity b = benScreen.get();
        assertTrue(Ui.waitForText(b, 5, "Pots in the shed"));
        Ui.click(b, "Plant");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "@ben check the fern") != null));
        tap(b, "Catch up");
        assertNotNull(Ui.find(dialog(), "@ben check the fern"));
        ShadowDialog.getLatestDialog().dismiss();
        Ui.settle(b);
        benScreen.pause().stop().destroy();
        for (String line : new String[] {"Rain at six", "@ben bring the hose", "Seeds on Monday", "Done for today", "Pots are in"})
            rpc(ann.activeSession, "dw_save_message", new org.json.JSONObject().put("conversation_id", plant).put("body", line)
                    .put("formatting", new org.json.JSONArray(line.startsWith("@") ? spans : "[]")));
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(b.activeSession);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Ui.waitForText(again, 5, "Pots are in"));
        Ui.click(again, "Plant");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(again), "@ben bring the hose") != null));
        tap(again, "Catch up");
        assertNotNull(Ui.find(dialog(), "@ben bring the hose"));
        assertNull(Ui.find(dialog(), "@ben check the fern"));
    }

    /** Ann leaves the app with Back while her chat's sync, bringing Ben's two messages, waits at the server: its answer, coming after the app closed, throws nothing. */
    @Test
    public void leavingWithBackWhileAChatSyncRunsThrowsNothing() throws Exception {
        annInPlant();
        assertTrue(synced());
        for (String text : new String[] {"Hi Ann", "Lunch at noon?"})
            rpc(ben, "dw_save_message", new org.json.JSONObject().put("conversation_id", ann.currentChat.id).put("body", text));
        // The stand-in answers one request at a time: held here, the sync that the next tick starts waits for it.
        synchronized (Ui.backend) {
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
            assertTrue(ann.hasSelection);
            ann.onBackPressed();
            ann.onBackPressed();
            annScreen.pause().stop().destroy();
        }
        assertTrue(Ui.waitFor(5, () -> !ann.hasSelection));
    }

    /** Ann's toolbar makes a word bold and another a link (a blank link is refused first), and two lines a bullet list: Ben's bubbles show them so. */
    @Test
    public void formattingFromTheToolbarReachesThePeer() throws Exception {
        annInPlant();
        Ui.type(ann, "Message", "Water the ferns");
        ann.inputField.setSelection(0, 5);
        Ui.click(ann, "B");
        ann.inputField.setSelection(10, 15);
        Ui.click(ann, "Link");
        ((EditText) Ui.find(dialog(), "https://")).setText("");
        positive();
        assertEquals("Enter a complete http or https link.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ann.inputField.setSelection(10, 15);
        Ui.click(ann, "Link");
        ((EditText) Ui.find(dialog(), "https://")).setText("https://ferns.example.com");
        positive();
        tap(ann, "Send");
        assertTrue(Ui.waitFor(5, () -> Ui.texts(ann).toString().contains("Water the ferns, ") && !Ui.texts(ann).toString().contains("sending")));
        Ui.type(ann, "Message", "soil\nsun");
        Ui.click(ann, "\u2022");
        send(ann, "\u2022 soil\n\u2022 sun");
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "\u2022 soil\n\u2022 sun") != null));
        android.text.Spanned shown = (android.text.Spanned) Ui.find(b, "Water the ferns").getText();
        android.text.style.StyleSpan[] bold = shown.getSpans(0, 5, android.text.style.StyleSpan.class);
        assertTrue(bold.length == 1 && bold[0].getStyle() == android.graphics.Typeface.BOLD && shown.getSpanEnd(bold[0]) == 5);
        android.text.style.URLSpan[] link = shown.getSpans(10, 15, android.text.style.URLSpan.class);
        assertTrue(link.length == 1 && "https://ferns.example.com".equals(link[0].getURL()) && shown.getSpanStart(link[0]) == 10);
    }

    /** Plant's "Pinned and important" lists Ann's important message and her starred one; a new group has nothing pinned. */
    @Test
    public void pinnedAndImportantListsTheMarkedMessages() throws Exception {
        annInPlant();
        send(ann, "Repot on Friday");
        send(ann, "Just chatting");
        ChatJobsTest.menu(ann, "Repot on Friday", "Important");
        ChatJobsTest.menu(ann, "Hello plants", "Star");
        assertTrue(syncUntil(() -> MessageMenuJobsTest.shown(ann, "Repot on Friday").important && MessageMenuJobsTest.shown(ann, "Hello plants").starred));
        chatMenu(ann, "Pinned and important");
        assertTrue(Ui.waitForText(ann, 5, "Pinned and important"));
        String pinned = Ui.texts(ann).toString();
        assertTrue(pinned, pinned.contains("Hello plants") && pinned.contains("Repot on Friday") && !pinned.contains("Just chatting"));
        ann.onBackPressed();
        ann.onBackPressed();
        Ui.click(ann, "New group");
        ((EditText) Ui.find(dialog(), "Group name")).setText("Shed");
        dialogClick("Ben");
        dialogClick("Create group");
        assertTrue(Ui.waitForText(ann, 5, "2 members"));
        chatMenu(ann, "Pinned and important");
        assertTrue(Ui.waitForText(ann, 5, "Nothing pinned yet."));
    }

    /**
     * Ben saves Ann's pond.png and plan.pdf on his phone, each opening once saved; a second save says it is saved, a missing file that the download failed.
     * Ann's two voice notes, sent with no file name, are each saved under a name of their own and open their own file, also after a relaunch.
     */
    @Test
    public void aReceivedPhotoAndPdfAreSavedOnThePhoneAndOpen() throws Exception {
        annInPlant();
        Session me = ann.activeSession;
        java.util.List<String> notes = new java.util.ArrayList<>();
        for (int note = 0; note < 2; note++) {
            notes.add("Voice note " + recordVoiceNote(ann, ("note " + note).getBytes(), 2100 + note * 1000).substring("Recorded ".length()));
            assertTrue(Ui.waitFor(8, () -> Ui.texts(ann).contains(notes.get(notes.size() - 1)) && !Ui.texts(ann).toString().contains("sending")));
        }
        assertFalse(notes.toString(), notes.get(0).equals(notes.get(1)));
        for (String name : new String[] {"pond.png", "plan.pdf", "gone.pdf"}) {
            if (!name.equals("gone.pdf")) {
                java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL(Ui.backend.url() + "/storage/v1/object/chat-media/" + name).openConnection();
                upload.setRequestMethod("POST");
                upload.setDoOutput(true);
                upload.setRequestProperty("apikey", Ui.backend.anonKey());
                upload.setRequestProperty("Authorization", "Bearer " + me.sessionToken);
                upload.getOutputStream().write(("bytes of " + name).getBytes());
                assertEquals(200, upload.getResponseCode());
            }
            rpc(me, "dw_save_message", new org.json.JSONObject().put("conversation_id", ann.currentChat.id).put("body", name).put("file_name", name)
                    .put("media_type", name.endsWith(".png") ? "image/png" : "application/pdf").put("media_url", Ui.backend.url() + "/storage/v1/object/public/chat-media/" + name));
        }
        // Ben's phone hears of the voice notes from the server alone, not from Ann's saved copies.
        annScreen.pause();
        clearLocalChats();
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        // The list sync brings the newest (gone.pdf) before the chat's own sync brings the others.
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "pond.png") != null && Ui.find(Ui.root(b), "gone.pdf") != null));
        // The first-run walkthrough that Ben's launch started is not what a save opens.
        while (Shadows.shadowOf(b).getNextStartedActivity() != null) continue;
        for (String name : new String[] {"pond.png", "plan.pdf"}) {
            save(b, name);
            assertEquals("Saving file on this phone...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertTrue(Ui.waitFor(5, () -> Shadows.shadowOf(b).peekNextStartedActivity() != null));
            java.io.File saved = new java.io.File(Shadows.shadowOf(b).getNextStartedActivity().getData().getPath());
            assertEquals(name, saved.getName());
            assertEquals("bytes of " + name, new String(java.nio.file.Files.readAllBytes(saved.toPath())));
            save(b, name);
            assertEquals("Saved on this phone", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        save(b, "gone.pdf");
        assertTrue(Ui.waitFor(5, () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("Download failed: ")));
        java.util.Map<String, String> savedNotes = new java.util.HashMap<>();
        for (String note : notes) {
            save(b, note);
            assertTrue(Ui.waitFor(5, () -> Shadows.shadowOf(b).peekNextStartedActivity() != null));
            java.io.File saved = new java.io.File(Shadows.shadowOf(b).getNextStartedActivity().getData().getPath());
            assertTrue(saved.getName(), saved.getName().startsWith("dw-download-"));
            savedNotes.put(note, saved.getPath());
        }
        assertEquals(2, new java.util.HashSet<>(savedNotes.values()).size());
        Ui.settle(b);
        for (MainActivity phone : new MainActivity[] {b, Robolectric.buildActivity(MainActivity.class).setup().get()}) {
            if (phone != b) Ui.click(phone, "Plant");
            for (String note : notes) {
                Ui.click(phone, note);
                String path = Shadows.shadowOf(phone).getNextStartedActivity().getData().getPath();
                assertEquals(savedNotes.get(note), path);
                assertEquals("note " + notes.indexOf(note), new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path))));
            }
        }
    }

    /** Ann picks a 16x16 PNG of that name (an image/png file) for the open chat; the caption dialog shows. */
    void attachPicture(String name) throws Exception {
        android.content.ContentProvider files = new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return "image/png"; }
            public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public Uri insert(Uri u, android.content.ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
        };
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("pictures", files);
        tap(ann, "Attach file");
        Intent picker = Shadows.shadowOf(ann).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://pictures/" + name);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Shadows.shadowOf(ann.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        Shadows.shadowOf(ann).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog().isShowing() && Ui.find(dialog(), "Caption") != null));
    }

    /** Taps "Save on this phone" in the bubble of the named file. */
    static void save(MainActivity a, String name) {
        View bubble = Ui.find(a, name);
        while (!(bubble.getTag() instanceof ChatMessage)) bubble = (View) bubble.getParent();
        Ui.find(bubble, "Save on this phone").performClick();
        Ui.idle();
    }

    /** Ben's opened view-once photo offers no Save; pond.png and plan.pdf, once saved, open their saved copies with the server gone. */
    @Test
    public void anOpenedViewOncePhotoHasNoSaveAndSavedFilesOpenTheirCopies() throws Exception {
        annInPlant();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        for (String name : new String[] {"pond.png", "plan.pdf", "gate.png"}) {
            java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL(Ui.backend.url() + "/storage/v1/object/chat-media/" + name).openConnection();
            upload.setRequestMethod("POST");
            upload.setDoOutput(true);
            upload.setRequestProperty("apikey", Ui.backend.anonKey());
            upload.setRequestProperty("Authorization", "Bearer " + ann.activeSession.sessionToken);
            upload.getOutputStream().write(name.endsWith(".png") ? png.toByteArray() : "a plan".getBytes());
            assertEquals(200, upload.getResponseCode());
            rpc(ann.activeSession, name.startsWith("gate") ? "dw_send_view_once" : "dw_save_message", new org.json.JSONObject().put("conversation_id", ann.currentChat.id).put("body", name)
                    .put("file_name", name).put("media_type", name.endsWith(".png") ? "image/png" : "application/pdf").put("media_url", Ui.backend.url() + "/storage/v1/object/public/chat-media/" + name));
        }
        MainActivity b = benClient();
        assertTrue(Ui.waitForText(b, 5, "Plant"));
        Ui.click(b, "Plant");
        assertTrue(syncUntil(() -> Ui.find(Ui.root(b), "pond.png") != null && Ui.find(Ui.root(b), "View once photo") != null));
        Ui.click(b, "View once photo");
        positive();
        assertTrue(Ui.waitFor(5, () -> "View once photo".equals(String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(2, java.util.Collections.frequency(Ui.texts(b), "Save on this phone"));
        while (Shadows.shadowOf(b).getNextStartedActivity() != null) continue;
        for (String name : new String[] {"pond.png", "plan.pdf"}) {
            save(b, name);
            assertTrue(Ui.waitFor(5, () -> Shadows.shadowOf(b).getNextStartedActivity() != null));
        }
        Ui.backend.stop();
        Ui.click(b, "plan.pdf");
        assertEquals("file", Shadows.shadowOf(b).getNextStartedActivity().getData().getScheme());
        Ui.click(b, "pond.png");
        assertEquals("pond.png", String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        assertNotNull(((android.widget.ImageView) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).getDrawable());
    }

    /** "Half a line, more", its last words typed just before Back, is there whole when Plant opens again. */
    @Test
    public void wordsTypedJustBeforeBackAreKept() throws Exception {
        annInPlant();
        Ui.type(ann, "Message", "Half a line");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Ui.type(ann, "Message", "Half a line, more");
        ann.onBackPressed();
        Ui.click(ann, "Plant");
        assertEquals("Half a line, more", ((EditText) Ui.find(ann, "Message")).getText().toString());
    }
}
