package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import drive.Ui;

/** Translation, language packs, voices, speech, proofreading and voice notes, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TranslationJobsTest {
    @Before
    public void start() throws Exception {
        Ui.pointAtStandIn();
    }

    @After
    public void stop() {
        Ui.backend.stop();
    }

    private static Session ben;

    /** Ann, signed in, with the group chat "Plant" that Ben wrote in. */
    private static MainActivity openChat() throws Exception {
        ben = Ui.account("ben@example.org", "Ben", "ben");
        Session ann = Ui.signedInAs("ann@example.org", "Ann", "ann");
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6));
        JSONObject group = new JSONObject().put("title", "Plant").put("type", "Group").put("members", new JSONArray().put("ben@example.org"));
        String id = client.invokeCloudFunction(ann, "dw_create_conversation", new JSONObject().put("payload", group)).getJSONObject("result").getString("conversationId");
        Conversation2 chat = new Conversation2(id, "Plant", "", "Group", 0, false);
        chat.messages.add(new ChatMessage("m-1", "ben@example.org", "Shift starts at six", "en", "", "", "", false, false));
        ArrayList<Conversation2> chats = new ArrayList<>();
        chats.add(chat);
        new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(chats);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Plant");
        return activity;
    }

    /** Picks the item of the message menu (AttachmentPreparer 22) whose label starts so. */
    private static void messageItem(MainActivity activity, String label) {
        View bubble = Ui.find(activity, "Shift starts at six");
        while (!bubble.isLongClickable()) bubble = (View) bubble.getParent();
        bubble.performLongClick();
        Ui.idle();
        ArrayList<View> rows = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        rows.get(0).performClick();
        Ui.idle();
    }

    /** The phone's speech engine, ready and speaking English, as the host's TextToSpeech stands for it. */
    private static TextToSpeech phoneVoice() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Ui.idle();
        return tts;
    }

    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        Ui.texts(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static Switch switchOf(MainActivity activity, String title) {
        ViewGroup row = (ViewGroup) Ui.find(activity, title).getParent().getParent();
        return (Switch) row.getChildAt(row.getChildCount() - 1);
    }

    @Test
    public void onlineTranslationIsSwitchedOnAndAMessageGoesToTheService() throws Exception {
        new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6).setTranslationLanguage("Hindi");
        MainActivity activity = openChat();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        assertTrue("phone translation is on until switched off", switchOf(activity, "Translate on this phone").isChecked());
        switchOf(activity, "Translate online").performClick();
        Ui.idle();
        assertEquals("Online translation on.", ShadowToast.getTextOfLatestToast());
        Ui.click(activity, "Chats");
        Ui.click(activity, "Plant");
        // Every address the app opens is noted; none is redirected.
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.net.ProxySelector before = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                asked.add(uri.toString());
                return java.util.Collections.singletonList(java.net.Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException failure) {
            }
        });
        try {
            messageItem(activity, "Translate to");
            assertTrue(Ui.waitFor(5, () -> !"Online translation on.".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            java.net.ProxySelector.setDefault(before);
        }
        assertTrue(asked.toString(), asked.contains(Ui.backend.url() + "/rest/v1/rpc/dw_translate"));
        // The service refuses; the app says why there is no translation.
        assertEquals("The matching phone translation model is not ready yet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCloudPackListShowsAndADownloadIsRefusedOverThisNetwork() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Language downloads");
        Dialog downloads = ShadowDialog.getLatestDialog();
        Ui.find(downloads.getWindow().getDecorView(), "DW cloud packs").performClick();
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != downloads));
        AlertDialog packs = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(packs).toString(), texts(packs).contains("English - Hindi  \u00b7  v1  \u00b7  18.0 MB"));
        packs.getListView().performItemClick(null, 0, 0);
        assertTrue(Ui.waitFor(5, () -> !"Loading Northwind language packs...".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("TLS"));
    }

    @Test
    public void anInstalledLanguagePackIsDeletedFromTheDownloadsDialog() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        // A pack as install leaves it (only DW-signed packs install): its folder, retained file and checksum.
        LanguagePackManager packs = activity.chatController;
        File folder = new File(new File(packs.installedDir, "dw-en-hi"), "1");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "model.bin")).close();
        File retained = new File(packs.packsDir, "dw-en-hi-1.dwpack");
        new FileOutputStream(retained).close();
        new FileOutputStream(new File(packs.packsDir, "dw-en-hi-1.dwpack.sha256")).close();
        packs.installedPacks.add(new LanguagePack("dw-en-hi", 1, "English - Hindi", "", "model", "", "", new JSONArray(), new JSONArray(),
                retained, folder, 0L, "", new JSONObject()));
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Language downloads");
        Dialog downloads = ShadowDialog.getLatestDialog();
        assertTrue(texts(downloads).toString(), texts(downloads).contains("English - Hindi  \u00b7  v1"));
        View row = Ui.find(downloads.getWindow().getDecorView(), "English - Hindi  \u00b7  v1");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Ui.idle();
        assertEquals("English - Hindi deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(!folder.exists() && !retained.exists() && packs.listPacks().isEmpty());
    }

    @Test
    public void theOfflineSetEndsWithHowManyItemsDidNotInstall() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "First-time setup");
        OnboardingActivity setup = Robolectric.buildActivity(OnboardingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Ui.idle();
        Ui.click(setup, "Begin");
        Ui.click(setup, "Next");
        Ui.click(setup, "Next");
        Ui.click(setup, "Prepare");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        CompleteOfflineSetService service = Robolectric.buildService(CompleteOfflineSetService.class, started).create().startCommand(0, 1).get();
        // Nothing installs here (no approved model download, no translation model): the set ends saying so.
        android.app.NotificationManager notifications = (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(Ui.waitFor(60, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
            return service.finished;
        }));
        assertEquals(0, service.completedCount);
        assertEquals(service.totalCount, service.failedCount);
        android.app.Notification last = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Complete offline set finished: " + service.failedCount + " items did not install",
                String.valueOf(last.extras.getCharSequence("android.text")));
    }

    @Test
    public void theVoicesScreenHasARowPerVoiceThatStartsItsDownload() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        voicePhone(activity);
        Ui.click(activity, "Settings");
        Ui.click(activity, "Voices");
        assertNotNull(Ui.find(activity, "medium  \u00b7  61 MB  \u00b7  Not downloaded"));
        Ui.click(activity, "English 1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Use mobile data?"
        Ui.idle();
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalVoiceDownloadService.class.getName(), started.getComponent().getClassName());
        // The service the app started runs; every address it asks for is noted and refused (no outside network).
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.net.ProxySelector before = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                asked.add(uri.toString());
                return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException failure) {
            }
        });
        try {
            Robolectric.buildService(LocalVoiceDownloadService.class, started).create().startCommand(0, 1);
            assertTrue(asked.toString(), Ui.waitFor(8, () -> asked.stream().anyMatch(url -> url.startsWith("https://huggingface.co/") && url.endsWith(".onnx"))));
        } finally {
            java.net.ProxySelector.setDefault(before);
        }
    }

    @Test
    public void aPeersEnglishSentenceGetsSmartRepliesOrTheNoneState() throws Exception {
        MainActivity activity = openChat();
        Conversation2 chat = activity.currentChat;
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6));
        assertTrue(client.sendMessage(chat, new ChatMessage("m-2", "ben@example.org", "Could you check the pump this morning?", "en", "", "", "", false, false), ben).c);
        assertTrue(Ui.waitFor(5, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
            return Ui.find(Ui.root(activity), "Could you check the pump this morning?") != null;
        }));
        // The reply request went out and its answer came back: the language id finds no supported
        // language here, so there is nothing to offer and nothing is sent for Ann.
        assertNotNull(activity.smartReplies);
        assertTrue(Ui.waitFor(5, () -> !activity.pendingIds.contains(chat.id)));
        assertEquals(2, chat.messages.size());
    }

    @Test
    public void theProofreadingControlShowsInTheComposer() throws Exception {
        MainActivity activity = openChat();
        assertNotNull(activity.composerController);
        ArrayList<View> found = new ArrayList<>();
        Ui.root(activity).findViewsWithText(found, "Proofreading", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
        Ui.idle();
        assertTrue(texts(ShadowDialog.getLatestDialog()).toString(), texts(ShadowDialog.getLatestDialog()).contains("On-device grammar"));
    }

    @Test
    public void aTranslatedVoiceNoteIsEncodedToMp3AndSent() throws Exception {
        MainActivity activity = openChat();
        TextToSpeech tts = phoneVoice();
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileCallbackSuppression", "true");
        try {
            // The menu offers a translation's voice note once the message has its translation.
            activity.currentChat.messages.get(0).translation = "Shift starts at six";
            messageItem(activity, "Send translation as voice note");
            Ui.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            assertTrue(Ui.waitFor(3, () -> !activity.api.pendingFiles.isEmpty()));
            // The phone voice writes its speech as a WAV file, then reports the utterance done.
            writeTone(shadowOf(tts).getLastSynthesizeToFile());
            shadowOf(tts).getUtteranceProgressListener().onDone(activity.api.pendingFiles.keySet().iterator().next());
            assertTrue(Ui.waitFor(8, () -> activity.currentChat.messages.size() == 2 && "sent".equals(activity.currentChat.messages.get(1).deliveryState)));
        } finally {
            System.clearProperty("robolectric.enableShadowTtsSynthesisToFileCallbackSuppression");
        }
        ChatMessage note = activity.currentChat.messages.get(1);
        assertEquals("audio/mpeg", note.mediaType);
        // Ben's phone reads it from the server with its length and the uploaded file's key.
        ArrayList<ChatMessage> atBen = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6))
                .syncMessagesFallback(ben, activity.currentChat.id, "").items;
        ChatMessage arrived = atBen.get(atBen.size() - 1);
        assertEquals("Translated voice note 0:01", arrived.body);
        assertTrue(new java.net.URL(arrived.mediaUrl).openStream().readAllBytes().length > 0);
    }

    private static View described(MainActivity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        Ui.root(activity).findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void theLiveTranslatorTranslatesTypedSentencesAndClearsItsHistory() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Translator");
        ArrayList<android.widget.Spinner> pair = new ArrayList<>();
        for (View v : Ui.root(activity).getTouchables()) if (v instanceof android.widget.Spinner) pair.add((android.widget.Spinner) v);
        // English to Hindi: the pair is saved; with no phone model the app says so.
        MainActivity.selectSpinnerItem(pair.get(1), "Hindi");
        Ui.idle();
        assertEquals("Hindi", ((android.content.SharedPreferences) activity.session.preferences).getString("translator_target_v1", ""));
        Ui.type(activity, "Type instead", "Good morning");
        Ui.click(activity, "Translate");
        assertTrue(Ui.waitForText(activity, 5, "Translation unavailable  \u00b7  The matching phone translation model is not ready yet."));
        // English to English passes through: two sentences go into the history.
        MainActivity.selectSpinnerItem(pair.get(1), "English");
        Ui.idle();
        for (String sentence : new String[]{"Good morning", "The pump is ready"}) {
            Ui.type(activity, "Type instead", sentence);
            Ui.click(activity, "Translate");
            assertTrue(Ui.waitFor(5, () -> activity.mediaPlayerHolder.prefs.getString("entries_v1", "").contains(sentence)));
        }
        assertTrue(Ui.waitForText(activity, 5, "The pump is ready"));
        // The microphone asks for its permission (4118) and starts once it is granted.
        described(activity, "Start listening").performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        activity.onRequestPermissionsResult(4118, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{0});
        assertNotNull(Ui.find(activity, "Starting microphone..."));
        described(activity, "Clear translator history?").performClick();
        Ui.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertNotNull(Ui.find(activity, "Speech will appear here"));
        assertNotNull(Ui.find(activity, "Speak or type to start translating."));
        assertEquals("none", activity.mediaPlayerHolder.prefs.getString("entries_v1", "none"));
    }

    @Test
    public void peerSourcesAreListedAndAnImportedPackFileReachesTheInstaller() throws Exception {
        // Ben's other phone offers two packs.
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        String hash = "ab".repeat(32);
        JSONArray resources = new JSONArray()
                .put(new JSONObject().put("kind", "language_pack").put("id", "dw-en-ta").put("version", 1).put("name", "English - Tamil").put("size", 2048).put("sha256", hash))
                .put(new JSONObject().put("kind", "language_pack").put("id", "dw-en-ko").put("version", 2).put("name", "English - Korean").put("size", 4096).put("sha256", hash));
        JSONObject offer = new JSONObject().put("device_key_value", "ben-phone").put("enabled_value", true)
                .put("catalog_payload", new JSONObject().put("deviceId", "ben-phone").put("deviceName", "Ben's phone").put("resources", resources));
        new BackendApi(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6)).callRpc("dw_publish_model_source", ben.sessionToken, offer);
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Language downloads");
        Dialog downloads = ShadowDialog.getLatestDialog();
        // Import: the picker (4115) returns a file that is no pack; the installer says why.
        Ui.find(downloads.getWindow().getDecorView(), "Import DW language pack").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4115, picked.requestCode);
        File bad = new File(activity.getCacheDir(), "notes.dwpack");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a pack".getBytes());
        }
        shadowOf(activity).receiveResult(picked.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(bad)));
        assertTrue(Ui.waitFor(5, () -> "Pack rejected: Language pack file is invalid.".equals(ShadowToast.getTextOfLatestToast())));
        // Peer sources: Ben's two packs are listed; picking one shows its details (DispatchRunnable 22), whose Download starts it.
        Ui.find(downloads.getWindow().getDecorView(), "Peer models and packs").performClick();
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != downloads));
        AlertDialog peers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(peers).toString(), texts(peers).contains("English - Tamil  \u00b7  Eagle language pack  \u00b7  2 KB\nInternet peer  \u00b7  ")
                && texts(peers).contains("English - Korean  \u00b7  Eagle language pack  \u00b7  4 KB\nInternet peer  \u00b7  "));
        peers.getListView().performItemClick(null, 1, 1);
        Ui.idle();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("English - Korean", String.valueOf(shadowOf(details).getTitle()));
        assertTrue(texts(details).toString(), texts(details).contains("Ben's phone\nlanguage_pack\n4 KB\nNot verified"));
        details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Connecting to the peer...") != null);
    }

    /** With the server out of reach, Peer models and packs says the search failed rather than that no packs were found. */
    @Test
    public void aPeerSearchWithoutTheServerSaysItFailed() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Language downloads");
        Dialog downloads = ShadowDialog.getLatestDialog();
        Ui.backend.stop();
        Ui.find(downloads.getWindow().getDecorView(), "Peer models and packs").performClick();
        assertTrue(Ui.waitFor(5, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Peer search failed: ")));
        assertTrue(ShadowDialog.getLatestDialog() == downloads);
    }

    @Test
    public void aTranslationModeIsAppliedAndOneWithoutItsModelIsRefused() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Translation mode");
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Premium needs its downloaded, verified model: refused, the mode stays.
        Ui.find(modes.getWindow().getDecorView(), "Premium translation").performClick();
        modes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("Download and verify this translation model first.", ShadowToast.getTextOfLatestToast());
        assertEquals("automatic", activity.session.getTranslationEngineMode());
        Ui.click(activity, "Translation");
        Ui.click(activity, "Translation mode");
        modes = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.find(modes.getWindow().getDecorView(), "Basic translation").performClick();
        modes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("Translation mode applied", ShadowToast.getTextOfLatestToast());
        assertEquals("basic", activity.session.getTranslationEngineMode());
        Ui.click(activity, "Translation");
        assertNotNull(Ui.find(activity, "Basic translation"));
    }

    @Test
    public void aChatsTranslationLanguageIsChosenFromItsInfo() throws Exception {
        MainActivity activity = openChat();
        Conversation2 chat = activity.currentChat;
        chat.messages.get(0).translation = "old";
        described(activity, "Chat options").performClick();
        Ui.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5); // Group info
        Ui.idle();
        Ui.click(activity, "Translation language");
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        languages.getListView().performItemClick(null, 2, 2); // Hindi
        Ui.idle();
        assertEquals("This chat will translate to Hindi.", ShadowToast.getTextOfLatestToast());
        assertEquals("Hindi", activity.getTargetLanguage(chat));
        assertNotNull(Ui.find(activity, "Hindi"));
        // The message's translation into the old language is dropped, so it is translated again.
        assertEquals("", chat.messages.get(0).translation);
    }

    @Test
    public void translateInsideChatsTurnsTheEarlierMessagesOfEveryChatIntoTheNewLanguage() throws Exception {
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Session cid = Ui.account("cid@example.org", "Cid", "cid");
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        String plant = ChatJobsTest.rpc(ben, "dw_create_conversation", new JSONObject().put("title", "Plant")
                .put("members", new JSONArray().put("ann@example.org"))).getString("conversationId");
        ChatJobsTest.rpc(ben, "dw_save_message", new JSONObject().put("conversation_id", plant).put("body", "The machine is ready."));
        ChatJobsTest.rpc(cid, "dw_save_message", new JSONObject().put("conversation_id", "dm:ann@example.org:cid@example.org").put("body", "Please reply immediately."));
        MainActivity ann = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both are read in English first.
        for (String chat : new String[]{"Plant", "Cid"}) {
            assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(ann), chat) != null));
            Ui.click(ann, chat);
            assertTrue(ChatJobsTest.syncUntil(() -> "English".equals(ann.currentChat.messages.get(0).targetLang)));
            ann.onBackPressed();
        }
        Ui.click(ann, "Settings");
        Ui.click(ann, "Translation");
        switchOf(ann, "Translate inside chats").performClick();
        ChatJobsTest.pickItem("Chinese");
        assertNotNull(Ui.find(ann, "Messages are translated into Chinese"));
        Ui.click(ann, "Chats");
        Ui.click(ann, "Plant");
        assertTrue(Ui.waitForText(ann, 5, "\u673a\u5668\u5df2\u7ecf\u51c6\u5907\u597d\u4e86\u3002"));
        ann.onBackPressed();
        Ui.click(ann, "Cid");
        assertTrue(Ui.waitForText(ann, 5, "\u8bf7\u9a6c\u4e0a\u56de\u590d\u3002"));
    }

    @Test
    public void myVoiceRecordsASampleAndTheNaturalVoiceSaysWhenItCannotStart() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Voices");
        voicePhone(activity);
        Ui.click(activity, "Natural voice");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Use mobile data?"
        Ui.idle();
        assertEquals(NeuralVoiceDownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Ui.click(activity, "Voices");
        Ui.click(activity, "My voice");
        AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.find(voice.getWindow().getDecorView(), "Record voice").performClick();
        Ui.idle();
        assertEquals("Confirm that you have permission to use this voice.", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) Ui.find(voice.getWindow().getDecorView(), "I have permission to use this voice")).setChecked(true);
        Ui.find(voice.getWindow().getDecorView(), "Record voice").performClick();
        Ui.idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        activity.onRequestPermissionsResult(4120, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{0});
        // No microphone here: the sample read is not the phrase, and the app says so.
        assertTrue(Ui.waitFor(5, () -> texts(voice).contains("The recorded phrase does not match the selected language")));
        assertTrue(texts(voice).contains("Record again"));
        Ui.find(voice.getWindow().getDecorView(), "Close").performClick();
        Ui.idle();
        assertTrue(!voice.isShowing() && activity.voiceDialog == null && activity.database == null);
    }

    /** The phone reports 8 GB of memory, enough for the voices and models. */
    /** A phone that can hold offline voices: 64-bit, 8 GB, 4 GB free. */
    private static void voicePhone(MainActivity activity) {
        org.robolectric.shadows.ShadowStatFs.registerStats(activity.getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        org.robolectric.shadows.ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
        eightGigabytes(activity);
    }

    private static void eightGigabytes(MainActivity activity) {
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = 8L << 30;
        shadowOf((android.app.ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static void tap(Dialog dialog, String text) {
        View row = Ui.find(dialog.getWindow().getDecorView(), text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Ui.idle();
    }

    private static Object constant(String name) throws Exception {
        java.lang.reflect.Field field = ModelSettings.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void thePremiumRowSaysWhatIsMissingAndTheInstalledModelIsTested() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Language downloads");
        Dialog downloads = ShadowDialog.getLatestDialog();
        tap(downloads, "Premium model");
        // Not on this phone: the app says why (the host's processor).
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Premium translation is not available for this phone processor."));
        // The model as its verified install leaves it (a sparse file of its size and the marker).
        File dir = activity.documentImporter.int4ModelDir;
        dir.mkdirs();
        try (java.io.RandomAccessFile model = new java.io.RandomAccessFile(new File(dir, (String) constant("INT4_FILE")), "rw")) {
            model.setLength((Long) constant("INT4_BYTES"));
        }
        try (FileOutputStream marker = new FileOutputStream(new File(dir, "installed.json"))) {
            marker.write(new JSONObject().put("revision", constant("INT4_REVISION")).put("sha256", constant("INT4_SHA256")).put("bytes", constant("INT4_BYTES")).toString().getBytes());
        }
        tap(downloads, "Premium model test");
        AlertDialog test = (AlertDialog) ShadowDialog.getLatestDialog();
        test.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        android.widget.EditText input = (android.widget.EditText) Ui.find(test.getWindow().getDecorView(), "Enter text to translate.");
        assertEquals("Enter text to translate.", String.valueOf(input.getError()));
        input.setText("Good morning");
        ArrayList<View> spinners = new ArrayList<>();
        for (View v : test.getWindow().getDecorView().getTouchables()) if (v instanceof android.widget.Spinner) spinners.add(v);
        MainActivity.selectSpinnerItem((android.widget.Spinner) spinners.get(1), "Hindi");
        test.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(10, () -> test.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()));
        // LiteRT-LM's stand-in loads no engine: the test ends in the fallback's message.
        assertTrue(texts(test).toString(), texts(test).contains("The matching phone translation model is not ready yet."));
    }

    private static void writeTone(File wav) {
        int rate = 16000;
        float[] samples = new float[rate];
        for (int i = 0; i < rate; i++) samples[i] = 0.25f * (float) Math.sin(i * 2 * Math.PI * 440 / rate);
        assertTrue(new com.k2fsa.sherpa.onnx.GeneratedAudio(samples, rate).save(wav.getPath()));
    }

    private static MainActivity openTranslator() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Translator");
        return activity;
    }

    /** English to English passes through, so a sentence comes back as its own translation. */
    private static void translateToEnglish(MainActivity activity) {
        ArrayList<android.widget.Spinner> pair = new ArrayList<>();
        for (View v : Ui.root(activity).getTouchables()) if (v instanceof android.widget.Spinner) pair.add((android.widget.Spinner) v);
        MainActivity.selectSpinnerItem(pair.get(1), "English");
        Ui.idle();
    }

    private static long count(MainActivity activity, String text) {
        return Ui.texts(activity).stream().filter(text::equals).count();
    }

    @Test
    public void spokenSentencesAreTranslatedOnScreenAndListedInTheHistory() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = openTranslator();
        translateToEnglish(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        described(activity, "Start listening").performClick();
        Ui.idle();
        // The phone's recognizer hears two sentences; each is shown translated and added to the history below.
        for (String sentence : new String[]{"Good morning", "The pump is ready"}) {
            android.os.Bundle heard = new android.os.Bundle();
            heard.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(sentence)));
            shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
            assertTrue(Ui.texts(activity).toString(), Ui.waitFor(5, () -> count(activity, sentence) == 4));
        }
        // The panels show the last sentence, the history both; the status is back to listening.
        assertEquals(2, count(activity, "Good morning"));
        assertNotNull(Ui.find(activity, "Listening"));
    }

    @Test
    public void typedResultsAreListedWhenTheTranslatorIsOpenedAgain() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = openTranslator();
        translateToEnglish(activity);
        for (String sentence : new String[]{"Good morning", "The pump is ready"}) {
            Ui.type(activity, "Type instead", sentence);
            Ui.click(activity, "Translate");
            assertTrue(Ui.waitFor(5, () -> activity.mediaPlayerHolder.prefs.getString("entries_v1", "").contains(sentence)));
        }
        // Back to Translation and in again, then the app started anew: both are listed, oldest first.
        activity.onBackPressed();
        Ui.click(activity, "Translator");
        List<String> shown = Ui.texts(activity);
        assertEquals(shown.toString(), List.of("Good morning", "Good morning", "The pump is ready", "The pump is ready"),
                shown.subList(shown.indexOf("Translate") + 1, shown.indexOf("Translate") + 5));
        MainActivity reopened = openTranslator();
        assertEquals(2, count(reopened, "Good morning"));
        assertEquals(2, count(reopened, "The pump is ready"));
    }

    @Test
    public void thePremiumModelRowOpensItsTestIsRemovedAndThenOffersItsDownload() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        // A phone premium translation runs on: 64-bit, 8 GB; the model as its verified install leaves it.
        org.robolectric.shadows.ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        eightGigabytes(activity);
        File dir = activity.documentImporter.int4ModelDir;
        dir.mkdirs();
        File model = new File(dir, (String) constant("INT4_FILE"));
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(model, "rw")) {
            file.setLength((Long) constant("INT4_BYTES"));
        }
        try (FileOutputStream marker = new FileOutputStream(new File(dir, "installed.json"))) {
            marker.write(new JSONObject().put("revision", constant("INT4_REVISION")).put("sha256", constant("INT4_SHA256")).put("bytes", constant("INT4_BYTES")).toString().getBytes());
        }
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Language downloads");
        Dialog downloads = ShadowDialog.getLatestDialog();
        assertTrue(texts(downloads).contains("Installed"));
        tap(downloads, "Premium model");
        assertEquals("Premium model test", String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        ShadowDialog.getLatestDialog().dismiss();
        tap(downloads, "Remove premium model?");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(!model.exists() && !activity.documentImporter.isInt4Installed());
        assertTrue(texts(downloads).toString(), texts(downloads).contains("Not downloaded") && !texts(downloads).contains("Installed"));
        // Not on the phone now: the row offers the download, which starts and stops at the free space this phone lacks.
        tap(downloads, "Premium model");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(offer).contains("Download and verify this translation model first."));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(5, () -> "Free at least 3.1 GB before downloading this model.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Premium model paused", activity.titleView2.getText().toString());
        // Import: the picked file starts the copy, which stops at the same missing space.
        tap(downloads, "Premium model");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Ui.idle();
        File small = new File(activity.getCacheDir(), "model.litertlm");
        try (FileOutputStream out = new FileOutputStream(small)) {
            out.write("not the model".getBytes());
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(small)));
        assertTrue(Ui.waitFor(5, () -> "Free at least 3.1 GB before adding this model.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void myVoiceClosedAndOpenedAgainStillStartsTheVoiceAiDownload() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        // A phone with the memory for the voice AI, but not the free space its download needs.
        eightGigabytes(activity);
        Ui.click(activity, "Settings");
        Ui.click(activity, "Voices");
        Ui.click(activity, "My voice");
        Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close").performClick();
        Ui.idle();
        Ui.click(activity, "My voice");
        AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.find(voice.getWindow().getDecorView(), "Download").performClick();
        Ui.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Use mobile data?"
        assertTrue(texts(voice).toString(), Ui.waitFor(5, () -> texts(voice).contains("Free at least 750 MB to prepare the voice  \u00b7  156 MB")));
    }

    @Test
    public void applyingATranslationModeAndAVoicesDownloadLeaveThePageShown() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        voicePhone(activity);
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Translation mode");
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.find(modes.getWindow().getDecorView(), "Basic translation").performClick();
        modes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // Translation stays, showing the mode applied.
        assertTrue(Ui.texts(activity).toString(), Ui.texts(activity).containsAll(List.of("Language downloads", "Basic translation")) && !Ui.texts(activity).contains("General"));
        activity.onBackPressed();
        Ui.click(activity, "Voices");
        Ui.click(activity, "English 1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Use mobile data?"
        Ui.idle();
        assertTrue(Ui.texts(activity).toString(), Ui.texts(activity).contains("My voice") && !Ui.texts(activity).contains("General"));
    }

    @Test
    public void aRunningPremiumDownloadIsPausedFromTheDownloadsDialog() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        // A phone premium translation runs on, with room for the model; the model server can't be reached (refused).
        org.robolectric.shadows.ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        eightGigabytes(activity);
        activity.documentImporter.int4ModelDir.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(activity.documentImporter.int4ModelDir, 1 << 22, 1 << 22, 1 << 22);
        java.net.ProxySelector before = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException failure) {
            }
        });
        try {
            Ui.click(activity, "Settings");
            Ui.click(activity, "Translation");
            Ui.click(activity, "Language downloads");
            Dialog downloads = ShadowDialog.getLatestDialog();
            tap(downloads, "Premium model");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Download
            assertTrue(Ui.waitFor(5, () -> "Preparing premium translation".equals(activity.titleView2.getText().toString())));
            // While it reconnects, Pause stops it; the partial download is kept.
            Ui.find(downloads.getWindow().getDecorView(), "Pause").performClick();
            Ui.idle();
            assertTrue(texts(downloads).contains("Premium model paused"));
            assertTrue(Ui.waitFor(10, () -> "Download paused. Progress is saved.".equals(ShadowToast.getTextOfLatestToast())));
            // Started again and paused from its row (ModelActionClickListener 2: "Pausing"), the button reads Pause again once it stops.
            ShadowToast.reset();
            tap(downloads, "Premium model");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(Ui.waitFor(5, () -> "Preparing premium translation".equals(activity.titleView2.getText().toString())));
            tap(downloads, "Premium model");
            assertTrue(Ui.waitFor(10, () -> "Download paused. Progress is saved.".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(texts(downloads).toString(), texts(downloads).contains("Pause") && Ui.find(downloads.getWindow().getDecorView(), "Pause").isEnabled());
        } finally {
            java.net.ProxySelector.setDefault(before);
        }
    }

    /** Ann's posts, saying their language is sourceLang (none when null), in Plant with Ben; Ben, on a new phone, opens it for the first time. */
    private static MainActivity bensFirstOpenOfPlant(Session ann, String sourceLang, String... posts) throws Exception {
        Ui.signedInAs("ben@example.org", "Ben", "ben");
        String plant = ChatJobsTest.rpc(ann, "dw_create_conversation", new JSONObject().put("title", "Plant")
                .put("members", new JSONArray().put("ben@example.org"))).getString("conversationId");
        for (String post : posts)
            ChatJobsTest.rpc(ann, "dw_save_message", new JSONObject().put("conversation_id", plant).put("body", post).put("source_lang", sourceLang));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(activity), "Plant") != null));
        Ui.click(activity, "Plant");
        return activity;
    }

    /** On a new phone Ben opens Plant for the first time: Ann's three older Hindi messages, brought by the chat's first sync, all show in English. */
    @Test
    public void aChatsOlderMessagesAreTranslatedOnItsFirstOpen() throws Exception {
        MainActivity activity = bensFirstOpenOfPlant(Ui.account("ann@example.org", "Ann", "ann"), null,
                "\u0928\u092e\u0938\u094d\u0924\u0947", "\u0927\u0928\u094d\u092f\u0935\u093e\u0926", "\u092e\u0936\u0940\u0928 \u092c\u0902\u0926 \u0939\u0948");
        assertTrue(Ui.texts(activity).toString(), Ui.waitFor(5, () -> Ui.texts(activity).containsAll(List.of("Hello", "Thank you", "The machine is stopped."))));
    }

    /** With Translate online on, Ann's new lines in Plant, open on Ben's phone, each show in their own row, also the one the chat list's sync brings first and the phone cannot translate. */
    @Test
    public void newLinesInAnOpenChatShowInTheirRowsWithTranslateOnline() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        MainActivity activity = bensFirstOpenOfPlant(ann, null, "\u0928\u092e\u0938\u094d\u0924\u0947", "\u092e\u0936\u0940\u0928 \u092c\u0902\u0926 \u0939\u0948");
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        switchOf(activity, "Translate online").performClick();
        Ui.click(activity, "Chats");
        Ui.click(activity, "Plant");
        for (String line : new String[]{"\u0915\u0932 \u0938\u0941\u092c\u0939 \u092e\u093f\u0932\u0924\u0947 \u0939\u0948\u0902", "\u092a\u093e\u0928\u0940 \u0926\u094b", "\u0927\u0928\u094d\u092f\u0935\u093e\u0926"}) {
            ChatJobsTest.rpc(ann, "dw_save_message", new JSONObject().put("conversation_id", activity.currentChat.id).put("body", line));
            assertTrue(ChatJobsTest.syncUntil(() -> Ui.texts(activity).contains(line)));
        }
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.texts(activity).contains("Thank you")));
        assertEquals(5, activity.messageList.getChildCount());
    }

    /** Ann's Hindi posts say their language is "Auto": Ben's correction of one is saved under Hindi, so her next such post shows it. */
    @Test
    public void aCorrectionOfAnAutoMessageIsUsedForTheNextOne() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        String water = "\u092a\u093e\u0928\u0940 \u0926\u094b";
        MainActivity activity = bensFirstOpenOfPlant(ann, "Auto", water, "\u0927\u0928\u094d\u092f\u0935\u093e\u0926");
        // The chat's first sync brings the older post after the row's own.
        assertTrue(Ui.waitFor(5, () -> Ui.texts(activity).containsAll(List.of(water, "Thank you"))));
        ChatJobsTest.menu(activity, water, "Correct translation");
        ((android.widget.EditText) Ui.find(ChatJobsTest.dialog(), "Correct translation")).setText("Give water");
        ChatJobsTest.positive();
        assertEquals("Correction saved.", ShadowToast.getTextOfLatestToast());
        ChatJobsTest.rpc(ann, "dw_save_message", new JSONObject().put("conversation_id", activity.currentChat.id).put("body", water).put("source_lang", "Auto"));
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.texts(activity).stream().filter("Give water"::equals).count() == 2));
    }

    /** Ben's phone opened anew on what it keeps (he signs in by typing when it keeps no session), on Plant once count of its rows read shown. */
    private static org.robolectric.android.controller.ActivityController<MainActivity> bensPlant(String shown, long count) throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = phone.get();
        if (activity.activeSession == null) {
            Ui.type(activity, "Email or @nickname", "ben@example.org");
            Ui.type(activity, "Password", "secret-pass");
            Ui.click(activity, "Sign in");
        }
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(activity), "Plant") != null));
        Ui.click(activity, "Plant");
        assertTrue(Ui.texts(activity).toString(), ChatJobsTest.syncUntil(() -> Ui.texts(activity).stream().filter(shown::equals).count() == count));
        return phone;
    }

    /** Ben corrects Ann's post after a typed sign-in: her same sentence shows it after a restart, and on a new phone after his typed sign-in. */
    @Test
    public void aCorrectionFollowsBensAccountOverARestartAndToANewPhone() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Ui.account("ben@example.org", "Ben", "ben");
        String water = "\u092a\u093e\u0928\u0940 \u0926\u094b";
        JSONObject post = new JSONObject().put("body", water).put("conversation_id", ChatJobsTest.rpc(ann, "dw_create_conversation",
                new JSONObject().put("title", "Plant").put("members", new JSONArray().put("ben@example.org"))).getString("conversationId"));
        ChatJobsTest.rpc(ann, "dw_save_message", post);
        org.robolectric.android.controller.ActivityController<MainActivity> phone = bensPlant(water, 1);
        ChatJobsTest.menu(phone.get(), water, "Correct translation");
        ((android.widget.EditText) Ui.find(ChatJobsTest.dialog(), "Correct translation")).setText("Give water");
        ChatJobsTest.positive();
        assertEquals("Correction saved.", ShadowToast.getTextOfLatestToast());
        Ui.settle(phone.get());
        phone.pause().stop().destroy();
        ChatJobsTest.rpc(ann, "dw_save_message", post);
        phone = bensPlant("Give water", 2);
        // A new phone: no session, chats or corrections kept on it.
        Ui.settle(phone.get());
        phone.pause().stop().destroy();
        new AccountStore(RuntimeEnvironment.getApplication()).clearSession();
        ChatJobsTest.clearLocalChats();
        RuntimeEnvironment.getApplication().getSharedPreferences("dw_translation_memory", 0).edit().clear().commit();
        bensPlant("Give water", 2);
    }

    /** Ann's Voices screen after a launch: the phone's engine ready with two English voices and a Chinese one; the language and voice spinners. */
    private static android.widget.Spinner[] voicesScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        for (Locale locale : new Locale[]{Locale.US, Locale.CHINA}) ShadowTextToSpeech.addLanguageAvailability(locale);
        for (String name : new String[]{"en-a", "en-b", "zh-a"})
            ShadowTextToSpeech.addVoice(new android.speech.tts.Voice(name, name.startsWith("en") ? Locale.US : Locale.CHINA, 400, 200, false, new java.util.HashSet<>()));
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Voices");
        ArrayList<android.widget.Spinner> spinners = new ArrayList<>();
        for (View v : Ui.root(activity).getTouchables()) if (v instanceof android.widget.Spinner) spinners.add((android.widget.Spinner) v);
        return spinners.toArray(new android.widget.Spinner[0]);
    }

    /** Picks the language, then its voice; returns the voice the phone's engine speaks the sample with. */
    private static String pick(android.widget.Spinner[] chooser, String language, String voice) throws Exception {
        MainActivity.selectSpinnerItem(chooser[0], language);
        Ui.idle();
        MainActivity.selectSpinnerItem(chooser[1], voice);
        Ui.idle();
        assertEquals(voice, chooser[1].getSelectedItem());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).clearLastSpokenText();
        described((MainActivity) chooser[0].getContext(), "Play sample").performClick();
        assertTrue(Ui.waitFor(5, () -> shadowOf(tts).getLastSpokenText() != null));
        return shadowOf(tts).getCurrentVoice().getName();
    }

    @Test
    public void aVoiceIsChosenPerLanguageKeptOverARelaunchAndSpeaks() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        android.widget.Spinner[] chooser = voicesScreen();
        assertEquals("en-b", pick(chooser, "English", "Phone voice 2 - offline"));
        assertEquals("zh-a", pick(chooser, "Chinese", "Phone voice 1 - offline"));
        // After a relaunch each language shows its voice and speaks with it; then Automatic is kept for both.
        chooser = voicesScreen();
        assertEquals("Phone voice 2 - offline", chooser[1].getSelectedItem());
        assertEquals("en-b", pick(chooser, "English", "Phone voice 2 - offline"));
        MainActivity.selectSpinnerItem(chooser[0], "Chinese");
        Ui.idle();
        assertEquals("Phone voice 1 - offline", chooser[1].getSelectedItem());
        pick(chooser, "Chinese", "Automatic");
        pick(chooser, "English", "Automatic");
        chooser = voicesScreen();
        assertEquals("Automatic", chooser[1].getSelectedItem());
        MainActivity.selectSpinnerItem(chooser[0], "Chinese");
        Ui.idle();
        assertEquals("Automatic", chooser[1].getSelectedItem());
        // A downloadable voice shows its size and Download; on this phone (too little memory) the download says why it failed.
        MainActivity.selectSpinnerItem(chooser[0], "English");
        Ui.idle();
        MainActivity.selectSpinnerItem(chooser[1], "English 1");
        Ui.idle();
        MainActivity activity = (MainActivity) chooser[0].getContext();
        assertNotNull(Ui.find(activity, "Not downloaded  \u00b7  61 MB"));
        Ui.click(activity, "Download");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Use mobile data?"
        assertTrue(Ui.waitForText(activity, 5, "Offline voices need a 64-bit phone with at least 4 GB RAM  \u00b7  61 MB"));
    }

    /** Ann picks a phone voice for English; after a relaunch a tap on the English translation of Ben's Hindi line in Plant speaks it in that voice. */
    @Test
    public void aSpokenChatTranslationUsesTheChosenVoice() throws Exception {
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        String plant = ChatJobsTest.rpc(ben, "dw_create_conversation", new JSONObject().put("title", "Plant")
                .put("members", new JSONArray().put("ann@example.org"))).getString("conversationId");
        ChatJobsTest.rpc(ben, "dw_save_message", new JSONObject().put("conversation_id", plant).put("body", "\u0928\u092e\u0938\u094d\u0924\u0947"));
        pick(voicesScreen(), "English", "Phone voice 2 - offline");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextToSpeech tts = phoneVoice();
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(activity), "Plant") != null));
        Ui.click(activity, "Plant");
        assertTrue(Ui.waitForText(activity, 5, "Hello"));
        Ui.click(activity, "Hello");
        assertTrue(Ui.waitFor(5, () -> shadowOf(tts).getLastSpokenText() != null));
        assertEquals("Hello. en-b", shadowOf(tts).getLastSpokenText() + " " + shadowOf(tts).getCurrentVoice().getName());
    }

    @Test
    public void theTranslatorsSwapExchangesItsLanguagesAndAnAutoSourceTakesTheTarget() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(activity, "Settings");
        Ui.click(activity, "Translation");
        Ui.click(activity, "Translator");
        ArrayList<android.widget.Spinner> pair = new ArrayList<>();
        for (View v : Ui.root(activity).getTouchables()) if (v instanceof android.widget.Spinner) pair.add((android.widget.Spinner) v);
        String[][] swaps = {{"English", "Hindi", "Hindi", "English"}, {"Auto", "Hindi", "Hindi", "English"}};
        for (String[] swap : swaps) {
            MainActivity.selectSpinnerItem(pair.get(0), swap[0]);
            MainActivity.selectSpinnerItem(pair.get(1), swap[1]);
            Ui.idle();
            described(activity, "Swap languages").performClick();
            Ui.idle();
            assertEquals(swap[2] + " \u2192 " + swap[3], pair.get(0).getSelectedItem() + " \u2192 " + pair.get(1).getSelectedItem());
            assertEquals(swap[2], ((android.content.SharedPreferences) activity.session.preferences).getString("translator_source_v1", ""));
        }
    }

    /** Issue 85: Ann downloads English 1 and queues English 2; English 1 fails (no outside network) and English 2's download starts. */
    @Test
    public void aQueuedVoiceStartsAfterTheVoiceBeforeItFails() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        voicePhone(activity);
        Ui.click(activity, "Settings");
        Ui.click(activity, "Voices");
        // Every address asked for is noted and, once the gate opens, refused; English 1 waits at the gate while English 2 is queued.
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        java.net.ProxySelector before = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                asked.add(uri.toString());
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException failure) {
            }
        });
        try {
            org.robolectric.android.controller.ServiceController<LocalVoiceDownloadService> service = null;
            for (String voice : new String[] {"English 1", "English 2"}) {
                Dialog shown = ShadowDialog.getLatestDialog();
                Ui.click(activity, voice);
                if (ShadowDialog.getLatestDialog() != shown) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Use mobile data?"
                Ui.idle();
                android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                service = service == null ? Robolectric.buildService(LocalVoiceDownloadService.class, started).create() : service.withIntent(started);
                service.startCommand(0, 1);
            }
            assertEquals("[en_US-joe-medium]", service.get().pending.toString());
            gate.countDown();
            assertTrue(asked.toString(), Ui.waitFor(8, () -> {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                return asked.stream().anyMatch(url -> url.endsWith("en_US-joe-medium.onnx"));
            }));
        } finally {
            java.net.ProxySelector.setDefault(before);
        }
    }
}
