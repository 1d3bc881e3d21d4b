package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drive.Ui;

/** Forms, the Work screen and mini-apps, run from MainActivity as Ann and Ben of the group chat "Plant". */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {
    private Session ann;
    private Session ben;
    private Session cat;
    private Conversation2 plant;
    private app.remote.BackendClient client;

    @Before
    public void twoMembersOfAGroupChat() throws Exception {
        Ui.pointAtStandIn();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("dw_config", Context.MODE_PRIVATE).edit()
                .putString("team_api_url", Ui.backend.url()).putString("app_link_url", Ui.backend.url()).commit();
        ben = Ui.account("ben@example.org", "Ben", "ben");
        ann = Ui.signedInAs("ann@example.org", "Ann", "ann");
        client = new app.remote.BackendClient(new app.remote.BackendClient(app, 6));
        JSONObject group = new JSONObject().put("title", "Plant").put("type", "Group").put("members", new JSONArray().put("ben@example.org"));
        String id = client.invokeCloudFunction(ann, "dw_create_conversation", new JSONObject().put("payload", group))
                .getJSONObject("result").getString("conversationId");
        plant = new Conversation2(id, "Plant", "", "Group", 0, false);
        new AccountStore(app).updateConversationCache(new ArrayList<>(List.of(plant)));
    }

    @After
    public void stopTheStandIn() {
        Ui.backend.stop();
    }

    private String publishSafetyCheck() throws Exception {
        JSONObject form = new JSONObject().put("title", "Safety check").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Helmet on?").put("type", "shortText")));
        return ((JSONObject) ((JSONObject) client.createForm(plant, form, ann).owner).get("form")).getString("formId");
    }

    private MainActivity openAs(Session who) throws Exception {
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(who);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(activity);
        return activity;
    }

    private static View dialogRoot() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void tap(View root, String text) {
        View view = Ui.find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        Ui.idle();
    }

    private static View described(View view, String description) {
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = described(((ViewGroup) view).getChildAt(i), description);
            if (found != null) return found;
        }
        return null;
    }

    private static void choose(String item) {
        android.widget.ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) if (item.equals(String.valueOf(list.getItemAtPosition(i)))) list.performItemClick(null, i, i);
        Ui.idle();
    }

    /** A form picked from the chat's Forms bar opens in its Forms and quizzes space (SpaceView); Fill form opens the form itself. */
    private static void fillFormFromItsSpace(MainActivity main, String title) throws InterruptedException {
        openSpace(main, title);
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Fill form") != null));
        android.app.Dialog space = ShadowDialog.getLatestDialog();
        tap(dialogRoot(), "Fill form");
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != space));
    }

    private static void pressPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    @Test
    public void twoMiniAppsOpenFromTheAppsTabToTheirPages() throws Exception {
        MainActivity main = openAs(ann);
        for (String[] path : new String[][] {{"Antaryatra"}, {"Games", "Eagle Trail"}}) {
            Ui.click(main, "Apps");
            for (String step : path) Ui.click(main, step);
            String name = path[path.length - 1];
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            MiniAppActivity miniApp = Robolectric.buildActivity(MiniAppActivity.class, started).setup().windowFocusChanged(true).get();
            assertTrue(Ui.waitFor(5, () -> miniApp.webView != null));
            assertNotNull(described(Ui.root(miniApp), "Back"));
            String url = Shadows.shadowOf(miniApp.webView).getLastLoadedUrl();
            WebResourceResponse page = Shadows.shadowOf(miniApp.webView).getWebViewClient()
                    .shouldInterceptRequest(miniApp.webView, new WebResourceRequest() {
                        public Uri getUrl() { return Uri.parse(url); }
                        public boolean isForMainFrame() { return true; }
                        public boolean isRedirect() { return false; }
                        public boolean hasGesture() { return true; }
                        public String getMethod() { return "GET"; }
                        public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
                    });
            assertEquals("text/html", page.getMimeType());
            assertTrue(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + name + "</h1>"));
        }
    }

    @Test
    public void backFromTwoAppsCategoriesReturnsToTheAppsTab() throws Exception {
        MainActivity main = openAs(ann);
        Ui.click(main, "Apps");
        for (String category : new String[] {"Spiritual", "Games"}) {
            Ui.click(main, category);
            assertNotNull(Ui.find(main, "Single Person"));
            main.onBackPressed();
            Ui.idle();
            assertEquals("Apps", main.currentTitle);
            assertNotNull(Ui.find(main, category));
        }
    }

    @Test
    public void annBuildsAFormWithPlusAndSendsItIntoTheChat() throws Exception {
        MainActivity main = openAs(ann);
        Ui.click(main, "Plant");
        described(Ui.root(main), "New form").performClick();
        Ui.idle();
        for (String prompt : new String[] {"Helmet on?", "Gloves on?"}) {
            tap(dialogRoot(), "Add question");
            ((EditText) Ui.find(dialogRoot(), "Question")).setText(prompt);
            pressPositive();
        }
        pressPositive();
        assertEquals("Enter a form title.", String.valueOf(((EditText) Ui.find(dialogRoot(), "Title")).getError()));
        ((EditText) Ui.find(dialogRoot(), "Title")).setText("Safety check");
        pressPositive();
        assertTrue(Ui.waitForText(main, 5, "Safety check"));
        assertEquals("Form sent.", ShadowToast.getTextOfLatestToast());
        Ui.click(main, "Forms");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Form | Open") != null));
        assertNotNull(Ui.find(dialogRoot(), "Safety check"));
    }

    @Test
    public void annBuildsASignatureAndFileFormAndItsMenuDuplicatesAndMovesAQuestion() throws Exception {
        MainActivity main = openAs(ann);
        Ui.click(main, "Plant");
        described(Ui.root(main), "New form").performClick();
        Ui.idle();
        for (String[] question : new String[][] {{"Sign here", "10"}, {"Permit scan", "8"}}) {
            tap(dialogRoot(), "Add question");
            ((EditText) Ui.find(dialogRoot(), "Question")).setText(question[0]);
            ((android.widget.Spinner) ((ViewGroup) Ui.find(dialogRoot(), "Question").getParent()).getChildAt(1)).setSelection(Integer.parseInt(question[1]));
            pressPositive();
        }
        described(dialogRoot(), "Question options").performClick();
        Ui.idle();
        choose("Duplicate question");
        assertNotNull(Ui.find(dialogRoot(), "2. Sign here"));
        assertNotNull(Ui.find(dialogRoot(), "3. Permit scan"));
        ViewGroup second = (ViewGroup) Ui.find(dialogRoot(), "2. Sign here").getParent().getParent();
        described(second, "Question options").performClick();
        Ui.idle();
        choose("Move down");
        assertNotNull(Ui.find(dialogRoot(), "2. Permit scan"));
        ((EditText) Ui.find(dialogRoot(), "Title")).setText("Permit");
        pressPositive();
        assertTrue(Ui.waitForText(main, 5, "Permit"));
        JSONObject list = (JSONObject) client.submitTeamForm(ann, "list", new JSONObject().put("conversationId", plant.id)).owner;
        JSONArray questions = list.getJSONArray("items").getJSONObject(0).getJSONArray("questions");
        assertEquals("signature file signature", questions.getJSONObject(0).getString("type") + " "
                + questions.getJSONObject(1).getString("type") + " " + questions.getJSONObject(2).getString("type"));
    }

    @Test
    public void benFillsInTheFormFromThePinnedBar() throws Exception {
        String formId = publishSafetyCheck();
        MainActivity main = openAs(ben);
        Ui.click(main, "Plant");
        assertTrue(Ui.waitForText(main, 5, "1 pending"));
        fillFormFromItsSpace(main, "Safety check");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Submit") != null));
        ((EditText) Ui.find(dialogRoot(), "Your answer")).setText("Yes");
        pressPositive();
        assertTrue(Ui.waitFor(5, () -> "Response saved.".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject results = (JSONObject) client.submitTeamForm(ann, "results", new JSONObject().put("formId", formId)).owner;
        assertEquals("Yes", results.getJSONArray("answers").getJSONObject(0).getJSONArray("answers").getJSONObject(0).getString("value"));
    }

    @Test
    public void catsQuestionsShowOnAnnsAnswersAndHiddenOnesAreNotSent() throws Exception {
        JSONObject form = new JSONObject().put("title", "Site walk").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Hazards?").put("type", "yesNo"))
                .put(new JSONObject().put("id", "q2").put("prompt", "Which one?").put("type", "shortText").put("required", true)
                        .put("showWhen", new JSONObject().put("questionId", "q1").put("operator", "eq").put("value", "yes")))
                .put(new JSONObject().put("id", "q3").put("prompt", "Zones").put("type", "multiChoice").put("options", new JSONArray().put("A").put("B")))
                .put(new JSONObject().put("id", "q4").put("prompt", "Zone B lead").put("type", "shortText")
                        .put("showWhen", new JSONObject().put("questionId", "q3").put("operator", "contains").put("value", "B"))));
        String formId = ((JSONObject) ((JSONObject) client.createForm(yardWithCat(), form, cat).owner).get("form")).getString("formId");
        MainActivity main = openAs(ann);
        Ui.click(main, "Yard");
        fillFormFromItsSpace(main, "Site walk");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "1. Hazards?") != null));
        // Each step: the box or button tapped, then whether Q2 and Q4 show.
        for (String[] step : new String[][] {{"", "false", "false"}, {"Yes", "true", "false"}, {"No", "false", "false"}, {"A", "false", "false"}, {"B", "false", "true"}, {"B", "false", "false"}}) {
            if (!step[0].isEmpty()) Ui.find(dialogRoot(), step[0]).performClick();
            Ui.idle();
            for (String[] question : new String[][] {{"2. Which one?", step[1]}, {"4. Zone B lead", step[2]}}) {
                View title = Ui.find(dialogRoot(), question[0]);
                assertEquals(step[0] + " " + question[0], question[1], String.valueOf(title != null));
                if (title != null) ((EditText) ((ViewGroup) title.getParent()).getChildAt(1)).setText("Cable");
            }
        }
        pressPositive();
        assertTrue(Ui.waitFor(5, () -> "Response saved.".equals(ShadowToast.getTextOfLatestToast())));
        JSONArray answers = ((JSONObject) client.submitTeamForm(cat, "results", new JSONObject().put("formId", formId)).owner)
                .getJSONArray("answers").getJSONObject(0).getJSONArray("answers");
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < answers.length(); i++) sent.add(answers.getJSONObject(i).getString("questionId") + "=" + answers.getJSONObject(i).get("value"));
        assertEquals("[q1=no, q3=[\"A\"]]", sent.toString());
    }

    @Test
    public void formLinksInAChatShowTheFormsTitleAndStatusAndAClosedOneTurnsClosed() throws Exception {
        Conversation2 yard = yardWithCat();
        List<String> ids = new ArrayList<>();
        for (String title : new String[] {"Site walk", "Fire drill"}) ids.add(((JSONObject) ((JSONObject) client.createForm(yard, new JSONObject().put("title", title).put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Done?").put("type", "shortText"))), cat).owner).get("form")).getString("formId"));
        MainActivity main = openAs(ann);
        Ui.click(main, "Yard");
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(main), "Site walk \u00b7 Open") != null && Ui.find(Ui.root(main), "Fire drill \u00b7 Open") != null));
        client.submitTeamForm(cat, "status", new JSONObject().put("formId", ids.get(0)).put("status", "closed"));
        // Opening the form loads it again; its card follows.
        Ui.click(main, "Site walk \u00b7 Open");
        tap(dialogRoot(), "Open form");
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(main), "Site walk \u00b7 Closed") != null));
        assertNotNull(Ui.find(Ui.root(main), "Fire drill \u00b7 Open"));
    }

    /** The phone's document picker's side: one PDF, "permit.pdf" (its bytes are registered with the resolver). */
    public static final class PickedFiles extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"permit.pdf", 12L});
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return "application/pdf"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void benSignsAndAttachesAFileToAnnsForm() throws Exception {
        JSONObject form = new JSONObject().put("title", "Permit").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Sign here").put("type", "signature").put("required", true))
                .put(new JSONObject().put("id", "q2").put("prompt", "Permit scan").put("type", "file")));
        String formId = ((JSONObject) ((JSONObject) client.createForm(plant, form, ann).owner).get("form")).getString("formId");
        Robolectric.setupContentProvider(PickedFiles.class, "drive.picked");
        Uri permit = Uri.parse("content://drive.picked/permit.pdf");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(permit, new java.io.ByteArrayInputStream("%PDF-1.4 ok\n".getBytes(StandardCharsets.UTF_8)));
        MainActivity main = openAs(ben);
        Ui.click(main, "Plant");
        fillFormFromItsSpace(main, "Permit");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Draw your signature") != null));
        pressPositive();
        assertEquals("Answer required: Sign here", ShadowToast.getTextOfLatestToast());
        QuestionView signature = (QuestionView) Ui.find(dialogRoot(), "Draw your signature").getParent();
        signature.nameField.setText("Ben");
        long now = android.os.SystemClock.uptimeMillis();
        for (float[] point : new float[][] {{0, 10, 10}, {2, 60, 40}, {2, 120, 20}, {1, 160, 60}})
            signature.signatureView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, (int) point[0], point[1], point[2], 0));
        signature.consentBox.performClick();
        tap(dialogRoot(), "Choose files");
        Intent picker = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Shadows.shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(permit));
        QuestionView file = (QuestionView) Ui.find(dialogRoot(), "Choose files").getParent().getParent();
        assertTrue(Ui.waitFor(10, () -> file.attachments.length() == 1));
        pressPositive();
        assertTrue(Ui.waitFor(5, () -> "Response saved.".equals(ShadowToast.getTextOfLatestToast())));
        JSONArray answers = ((JSONObject) client.submitTeamForm(ann, "results", new JSONObject().put("formId", formId)).owner)
                .getJSONArray("answers").getJSONObject(0).getJSONArray("answers");
        assertEquals("Signed by Ben", AppPrefs.formatAnswerSummary(answers.getJSONObject(0).get("value")));
        assertEquals("permit.pdf", answers.getJSONObject(1).getJSONArray("value").getJSONObject(0).getString("name"));
    }

    @Test
    public void benOpensTheFileHeAttachedAndItsDownloadIsVerified() throws Exception {
        client.createForm(plant, new JSONObject().put("title", "Permit").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Permit scan").put("type", "file"))), ann);
        Robolectric.setupContentProvider(PickedFiles.class, "drive.picked");
        Uri permit = Uri.parse("content://drive.picked/permit.pdf");
        // Its SHA-256 (6af29c...) has bytes from 0x80 up.
        byte[] pdf = "%PDF-1.4 ok\n".getBytes(StandardCharsets.UTF_8);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(permit, new java.io.ByteArrayInputStream(pdf));
        MainActivity main = openAs(ben);
        Ui.click(main, "Plant");
        fillFormFromItsSpace(main, "Permit");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Choose files") != null));
        tap(dialogRoot(), "Choose files");
        Intent picker = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(permit));
        QuestionView file = (QuestionView) Ui.find(dialogRoot(), "Choose files").getParent().getParent();
        assertTrue(Ui.waitFor(10, () -> file.attachments.length() == 1));
        file.attachmentViews.get(0).performClick();
        assertTrue(Ui.waitFor(10, () -> !main.formEvidence.uploading));
        assertEquals("", file.statusView.getText().toString());
        Intent viewer = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", viewer.getType());
        assertTrue(java.util.Arrays.equals(pdf, java.nio.file.Files.readAllBytes(new java.io.File(main.formEvidence.evidenceDir, viewer.getData().getLastPathSegment()).toPath())));
    }

    @Test
    public void annSeesTheAnswerAndExportsItAsHtmlWithTheQuestion() throws Exception {
        String formId = publishSafetyCheck();
        client.submitTeamForm(ben, "submit", new JSONObject().put("formId", formId)
                .put("answers", new JSONArray().put(new JSONObject().put("questionId", "q1").put("value", "Yes"))));
        MainActivity main = openAs(ann);
        Ui.click(main, "Plant");
        assertTrue(Ui.waitForText(main, 5, "Forms"));
        fillFormFromItsSpace(main, "Safety check");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Results") != null));
        tap(dialogRoot(), "Results");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Helmet on?: Yes") != null));
        tap(dialogRoot(), "Export");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Ui.idle();
        assertEquals("text/html", Shadows.shadowOf(main).getNextStartedActivity().getType());
        assertTrue(new String(main.imageBytes2, StandardCharsets.UTF_8).contains("<b>Helmet on?</b><br>Yes"));
    }

    @Test
    public void annPinsAndUnpinsHerFormFromTheFormsBar() throws Exception {
        String formId = publishSafetyCheck();
        MainActivity main = openAs(ann);
        Ui.click(main, "Plant");
        for (String[] step : new String[][] {{"Pin", "Form pinned.", "true"}, {"Unpin", "Form unpinned.", "false"}}) {
            fillFormFromItsSpace(main, "Safety check");
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), step[0]) != null));
            tap(dialogRoot(), step[0]);
            assertTrue(Ui.waitFor(5, () -> step[1].equals(ShadowToast.getTextOfLatestToast())));
            JSONObject list = (JSONObject) client.submitTeamForm(ann, "list", new JSONObject().put("conversationId", plant.id)).owner;
            assertEquals(step[2], String.valueOf(list.getJSONArray("pinnedForms").toString().contains(formId)));
            ShadowDialog.reset();
        }
    }

    @Test
    public void theWorkScreenListsTheGroupsForms() throws Exception {
        publishSafetyCheck();
        MainActivity main = openAs(ann);
        described(Ui.root(main), "More options").performClick();
        Ui.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        Ui.idle();
        assertTrue(Ui.waitForText(main, 5, "Plant · Form · Open"));
        Ui.click(main, "Safety check");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Results") != null));
    }

    @Test
    public void workWithTwoDirectChatsLoadsPlantAndNoFailureLine() throws Exception {
        publishSafetyCheck();
        cat = Ui.account("cat@example.org", "Cat", "cat");
        for (Session peer : new Session[] {ben, cat}) client.invokeCloudFunction(peer, "dw_accept_contact", new JSONObject().put("contact_id", client.invokeCloudFunction(ann, "dw_request_contact",
                new JSONObject().put("target_email", peer.email)).getJSONObject("result").getString("id")));
        MainActivity main = openAs(ann);
        for (String peer : new String[] {"Ben", "Cat"}) {
            Ui.click(main, "Contacts");
            assertTrue(Ui.waitForText(main, 5, peer));
            Ui.click(main, peer);
            Ui.type(main, "Message", "hello " + peer);
            described(Ui.root(main), "Send").performClick();
            assertTrue(Ui.waitFor(5, () -> Ui.texts(main).stream().anyMatch(text -> text.endsWith("· sent"))));
        }
        main.selectTab(7);
        described(Ui.root(main), "Refresh").performClick();
        assertTrue(Ui.waitForText(main, 5, "Plant · Form · Open"));
        String screen = Ui.texts(main).toString();
        assertFalse(screen, screen.contains("could not be loaded") || screen.contains("unavailable"));
    }

    @Test
    public void eachWorkShortcutOpensItsBuilderForTheChosenGroup() throws Exception {
        JSONObject yard = new JSONObject().put("title", "Yard").put("type", "Group").put("members", new JSONArray().put("ben@example.org"));
        String yardId = client.invokeCloudFunction(ann, "dw_create_conversation", new JSONObject().put("payload", yard))
                .getJSONObject("result").getString("conversationId");
        new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(new ArrayList<>(List.of(plant, new Conversation2(yardId, "Yard", "", "Group", 0, false))));
        MainActivity main = openAs(ann);
        String[][] shortcuts = {{"work:forms", "Plant", "New form"}, {"work:quizzes", "Yard", "New quiz"}, {"work:workflows", "Plant", "New workflow"}, {"work:create-project", "Yard", "Project name"}};
        for (String[] shortcut : shortcuts) {
            main.selectTab(7);
            assertTrue(Ui.waitFor(5, () -> Ui.root(main).findViewWithTag(shortcut[0]) != null));
            Ui.root(main).findViewWithTag(shortcut[0]).performClick();
            Ui.idle();
            choose(shortcut[1]);
            assertTrue(shortcut[2], Ui.waitFor(5, () -> Ui.find(dialogRoot(), shortcut[2]) != null));
            assertEquals(shortcut[1], main.currentChat.title);
        }
        main.selectTab(7);
        described(Ui.root(main), "New team").performClick();
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "New group") != null));
    }

    @Test
    public void aProjectMadeFromTheProjectShortcutIsInItsGroupsWork() throws Exception {
        MainActivity main = openAs(ann);
        main.selectTab(7);
        assertTrue(Ui.waitFor(5, () -> Ui.root(main).findViewWithTag("work:create-project") != null));
        Ui.root(main).findViewWithTag("work:create-project").performClick();
        Ui.idle();
        choose("Plant");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Save project") != null));
        ((EditText) dialogRoot().findViewById(Ui.find(dialogRoot(), "Project name").getLabelFor())).setText("Fence repair");
        tap(dialogRoot(), "Save project");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "New task") != null && Ui.find(dialogRoot(), "Fence repair") != null));
        JSONObject bensWork = CommunicatorUtils.postWorkRequest(ben.sessionToken, "overview", WorkValidation.createConversationRequest(plant.id));
        assertEquals("Fence repair", bensWork.getJSONArray("projects").getJSONObject(0).getString("name"));
    }

    private void publish(String title, String scoringMode) throws Exception {
        client.createForm(plant, new JSONObject().put("title", title).put("scoringMode", scoringMode)
                .put("questions", new JSONArray().put(new JSONObject().put("id", "q1").put("prompt", "Ready?").put("type", "shortText"))), ann);
    }

    private void pickWorkShortcut(MainActivity main, String tag) throws Exception {
        main.selectTab(7);
        assertTrue(Ui.waitFor(5, () -> Ui.root(main).findViewWithTag(tag) != null));
        Ui.root(main).findViewWithTag(tag).performClick();
        Ui.idle();
        choose("Plant");
    }

    @Test
    public void theFormsScreensGroupRowOpensItsSpaceWithResultsAndSettings() throws Exception {
        String formId = publishSafetyCheck();
        publish("Gloves", "none");
        publish("Rules quiz", "quiz");
        for (Session who : new Session[] {ann, ben}) client.submitTeamForm(who, "submit", new JSONObject().put("formId", formId)
                .put("answers", new JSONArray().put(new JSONObject().put("questionId", "q1").put("value", "Yes"))));
        MainActivity main = openAs(ann);
        described(Ui.root(main), "More options").performClick();
        Ui.idle();
        choose("Forms");
        Ui.click(main, "Plant");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Quiz · Open · Group members · 0 responses") != null));
        assertNotNull(Ui.find(dialogRoot(), "Gloves"));
        tap(dialogRoot(), "Safety check");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Responses: 2") != null));
        tap(dialogRoot(), "Participate");
        assertNotNull(Ui.find(dialogRoot(), "Open response"));
        tap(dialogRoot(), "Results");
        assertTrue(Ui.waitFor(5, () -> described(dialogRoot(), "Responses: 2") != null && Ui.find(dialogRoot(), "Response trend") != null));
        tap(dialogRoot(), "Settings");
        Ui.find(dialogRoot(), "Live results").performClick();
        tap(dialogRoot(), "Save settings");
        JSONObject space = new JSONObject().put("formId", formId);
        assertTrue(Ui.waitFor(5, () -> "live".equals(((JSONObject) client.submitTeamForm(ann, "space", space).owner).optJSONObject("space").optString("resultsMode"))));
        assertTrue(Ui.waitFor(5, () -> described(dialogRoot(), "Create").isEnabled()));
        described(dialogRoot(), "Create").performClick();
        Ui.idle();
        tap(dialogRoot(), "New form");
        assertNotNull(Ui.find(dialogRoot(), "Add question"));
    }

    /** Ann's question editor follows its type: no choices for Short text, points and answer only in a quiz, a score row per typed choice. */
    @Test
    public void theQuestionEditorFollowsItsTypeAndTheTypedChoices() throws Exception {
        MainActivity main = openAs(ann);
        Ui.click(main, "Plant");
        described(Ui.root(main), "New form").performClick();
        Ui.idle();
        for (boolean quiz : new boolean[] {false, true}) {
            if (quiz) tap(dialogRoot(), "Quiz");
            tap(dialogRoot(), "Add question");
            assertEquals(null, Ui.find(dialogRoot(), "Add choice"));
            assertEquals(quiz, Ui.find(dialogRoot(), "Points") != null && Ui.find(dialogRoot(), "Correct answer") != null);
            ((android.widget.Spinner) ((ViewGroup) Ui.find(dialogRoot(), "Question").getParent()).getChildAt(1)).setSelection(2);
            Ui.idle();
            assertNotNull(Ui.find(dialogRoot(), "Add choice"));
            if (quiz) break;
            ((EditText) Ui.find(dialogRoot(), "Choice 1")).setText("Yes");
            assertTrue(!(Ui.find(dialogRoot(), "Yes") instanceof EditText) && Ui.find(dialogRoot(), "Score") != null);
            ((EditText) Ui.find(dialogRoot(), "Choice 2")).setText("No");
            assertTrue(Ui.find(dialogRoot(), "No") != null && !(Ui.find(dialogRoot(), "No") instanceof EditText));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Ui.idle();
        }
    }

    /** Picks the item of the audit dialog's spinner described so whose label starts with the text. */
    private static void pick(View audit, String description, String label) {
        android.widget.Spinner spinner = (android.widget.Spinner) described(audit, description);
        for (int i = 0; i < spinner.getCount(); i++) if (String.valueOf(spinner.getItemAtPosition(i)).startsWith(label)) spinner.setSelection(i);
        Ui.idle();
    }

    /** Cat's audit form: two actions (hers acknowledged, Ben's reassigned to Dan with its history), which Dan finds under Work. */
    @Test
    public void catsAuditActionsAreCreatedAcknowledgedReassignedAndDanFindsHisUnderWork() throws Exception {
        cat = Ui.account("cat@example.org", "Cat", "cat");
        Session dan = Ui.account("dan@example.org", "Dan", "dan");
        JSONObject group = new JSONObject().put("title", "Yard").put("type", "Group").put("members", new JSONArray().put("ben@example.org").put("cat@example.org").put("dan@example.org"));
        Conversation2 yard = new Conversation2(client.invokeCloudFunction(ann, "dw_create_conversation", new JSONObject().put("payload", group))
                .getJSONObject("result").getString("conversationId"), "Yard", "", "Group", 0, false);
        new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(new ArrayList<>(List.of(yard)));
        client.createForm(yard, new JSONObject().put("title", "Site audit").put("scoringMode", "audit").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Rails fixed?").put("type", "yesNo"))), cat);
        MainActivity main = openAs(cat);
        main.selectTab(7);
        assertTrue(Ui.waitForText(main, 5, "Yard · Form · Open"));
        Ui.click(main, "Site audit");
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != null && Ui.find(dialogRoot(), "Audit actions") != null));
        tap(dialogRoot(), "Audit actions");
        View audit = dialogRoot();
        for (String[] action : new String[][] {{"Fix the rail", "Cat", "Ann"}, {"Paint the rail", "Ben", "Cat"}}) {
            // The list's New action takes taps once the list is in.
            assertTrue(Ui.waitFor(5, () -> described(audit, "New action") != null && described(audit, "New action").isEnabled()));
            described(audit, "New action").performClick();
            Ui.idle();
            pick(audit, "Assignee", action[1]);
            pick(audit, "Independent reviewer", action[2]);
            if (action[1].equals("Cat")) {
                // The new action's form keeps its due date for the next one.
                tap(audit, "Set due date");
                pressPositive();
                pressPositive();
                tap(audit, "Create action");
                assertNotNull(Ui.find(audit, "Add an action title, up to 240 characters."));
            }
            ((EditText) described(audit, "Action title")).setText(action[0]);
            tap(audit, "Create action");
            assertTrue(Ui.waitFor(5, () -> Ui.find(audit, "Open | Version 1") != null));
            if (action[1].equals("Cat")) {
                tap(audit, "Acknowledge");
                tap(audit, "Acknowledge");
                assertTrue(Ui.waitFor(5, () -> Ui.find(audit, "Acknowledged | Version 2") != null));
            } else {
                tap(audit, "Reassign");
                pick(audit, "Assignee", "Dan");
                pick(audit, "Independent reviewer", "Ann");
                ((EditText) described(audit, "Reason for reassignment")).setText("Ben is away");
                tap(audit, "Save assignment");
                assertTrue(Ui.waitFor(5, () -> Ui.find(audit, "Open | Version 2") != null && Ui.find(audit, "Dan") != null));
                tap(audit, "History");
                assertTrue(Ui.waitFor(5, () -> Ui.find(audit, "Ben is away") != null && Ui.find(audit, "Open | Version 1") != null));
            }
            described(audit, "Back").performClick();
            Ui.idle();
        }
        MainActivity dans = openAs(dan);
        dans.selectTab(7);
        assertTrue(Ui.waitForText(dans, 5, "Paint the rail"));
        Ui.click(dans, "Paint the rail");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Audit actions") != null && Ui.find(dialogRoot(), "Paint the rail") != null));
    }

    /** The open builder is a locked quiz: one question, refused without its correct answer, then sent as the title. */
    private void sendQuiz(String title) throws Exception {
        assertTrue(((android.widget.CheckBox) Ui.find(dialogRoot(), "Lock after submitting")).isChecked());
        tap(dialogRoot(), "Add question");
        ((EditText) Ui.find(dialogRoot(), "Question")).setText("Max speed?");
        pressPositive();
        assertEquals("Enter the correct answer.", String.valueOf(((EditText) Ui.find(dialogRoot(), "Correct answer")).getError()));
        ((EditText) Ui.find(dialogRoot(), "Correct answer")).setText("30");
        pressPositive();
        ((EditText) Ui.find(dialogRoot(), "Title")).setText(title);
        pressPositive();
        assertTrue(Ui.waitFor(5, () -> "Form sent.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aQuizMadeWithTheBuildersQuizChoiceIsScoredAsAQuiz() throws Exception {
        MainActivity main = openAs(ann);
        Ui.click(main, "Plant");
        described(Ui.root(main), "New form").performClick();
        Ui.idle();
        tap(dialogRoot(), "Quiz");
        sendQuiz("Rules quiz");
        JSONObject quiz = ((JSONObject) client.submitTeamForm(ann, "list", new JSONObject().put("conversationId", plant.id)).owner).getJSONArray("items").getJSONObject(0);
        for (Session who : new Session[] {ann, ben}) client.submitTeamForm(who, "submit", new JSONObject().put("formId", quiz.getString("formId")).put("answers", new JSONArray()
                .put(new JSONObject().put("questionId", quiz.getJSONArray("questions").getJSONObject(0).getString("id")).put("value", who == ben ? "30" : "25"))));
        Ui.click(main, "Forms");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Rules quiz") != null));
        tap(dialogRoot(), "Rules quiz");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Take quiz") != null));
        tap(dialogRoot(), "Results");
        assertTrue(Ui.waitFor(5, () -> described(dialogRoot(), "Average score: 50%") != null && Ui.find(dialogRoot(), "Compiled scores") != null));
    }

    @Test
    public void workFormsSendsAFormAndALaterPlusFormStillSends() throws Exception {
        MainActivity main = openAs(ann);
        pickWorkShortcut(main, "work:forms");
        for (String title : new String[] {"Work form", "Plus form"}) {
            if (title.startsWith("Plus")) {
                described(Ui.root(main), "New form").performClick();
                Ui.idle();
            }
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Add question") != null));
            tap(dialogRoot(), "Add question");
            ((EditText) Ui.find(dialogRoot(), "Question")).setText("Helmet on?");
            pressPositive();
            ((EditText) Ui.find(dialogRoot(), "Title")).setText(title);
            pressPositive();
            assertTrue(title, Ui.waitFor(5, () -> "Form sent.".equals(ShadowToast.getTextOfLatestToast()) && Ui.find(Ui.root(main), title) != null));
            ShadowToast.reset();
        }
    }

    @Test
    public void workflowsCreateFormOpensTheBuilder() throws Exception {
        publishSafetyCheck();
        MainActivity main = openAs(ann);
        pickWorkShortcut(main, "work:workflows");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Create form") != null));
        tap(dialogRoot(), "Create form");
        assertNotNull(Ui.find(dialogRoot(), "Add question"));
    }

    @Test
    public void workflowsAnExistingFormOpensItsWorkflow() throws Exception {
        publishSafetyCheck();
        MainActivity main = openAs(ann);
        pickWorkShortcut(main, "work:workflows");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Safety check") != null));
        tap(dialogRoot(), "Safety check");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "No workflow configured") != null && Ui.find(dialogRoot(), "Set up workflow") != null));
    }

    @Test
    public void savingAWorkflowStageWithoutApproversSaysToChooseThem() throws Exception {
        publishSafetyCheck();
        MainActivity main = openAs(ann);
        pickWorkShortcut(main, "work:workflows");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Safety check") != null));
        tap(dialogRoot(), "Safety check");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Set up workflow") != null));
        tap(dialogRoot(), "Set up workflow");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Save workflow") != null));
        tap(dialogRoot(), "Save workflow");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Choose 1 to 10 approvers per stage.") != null));
    }

    @Test
    public void theExportWritesWhoSignedAndTheFilesName() throws Exception {
        JSONObject form = new JSONObject().put("title", "Permit").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Sign here").put("type", "signature"))
                .put(new JSONObject().put("id", "q2").put("prompt", "Permit scan").put("type", "file")));
        String formId = ((JSONObject) ((JSONObject) client.createForm(plant, form, ann).owner).get("form")).getString("formId");
        JSONObject signature = new JSONObject().put("name", "Ben").put("consent", true).put("strokes", new JSONArray("[[[0.1,0.2],[0.6,0.4]]]"));
        client.submitTeamForm(ben, "submit", new JSONObject().put("formId", formId).put("answers", new JSONArray()
                .put(new JSONObject().put("questionId", "q1").put("value", signature))
                .put(new JSONObject().put("questionId", "q2").put("value", new JSONArray().put(new JSONObject().put("name", "permit.pdf"))))));
        MainActivity main = openAs(ann);
        Ui.click(main, "Plant");
        fillFormFromItsSpace(main, "Permit");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Results") != null));
        tap(dialogRoot(), "Results");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Export") != null));
        tap(dialogRoot(), "Export");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Ui.idle();
        String html = new String(main.imageBytes2, StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<b>Sign here</b><br>Signed by Ben") && html.contains("<b>Permit scan</b><br>permit.pdf"));
    }

    /** Yard, Ann's second group, with Ben and Cat as members; it joins Plant in the chat list. */
    private Conversation2 yardWithCat() throws Exception {
        cat = Ui.account("cat@example.org", "Cat", "cat");
        JSONObject group = new JSONObject().put("title", "Yard").put("type", "Group").put("members", new JSONArray().put("ben@example.org").put("cat@example.org"));
        Conversation2 yard = new Conversation2(client.invokeCloudFunction(ann, "dw_create_conversation", new JSONObject().put("payload", group))
                .getJSONObject("result").getString("conversationId"), "Yard", "", "Group", 0, false);
        new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(new ArrayList<>(List.of(plant, yard)));
        return yard;
    }

    /** Ben answers the chat's first form's first question "30", Cat "25". */
    private void benAndCatAnswer(Conversation2 chat) throws Exception {
        JSONObject quiz = ((JSONObject) client.submitTeamForm(ann, "list", new JSONObject().put("conversationId", chat.id)).owner).getJSONArray("items").getJSONObject(0);
        for (Session who : new Session[] {ben, cat}) client.submitTeamForm(who, "submit", new JSONObject().put("formId", quiz.getString("formId")).put("answers", new JSONArray()
                .put(new JSONObject().put("questionId", quiz.getJSONArray("questions").getJSONObject(0).getString("id")).put("value", who == ben ? "30" : "25"))));
    }

    @Test
    public void aQuizFromWorkQuizzesIsScoredAndItsSpaceShowsTheDaysAverage() throws Exception {
        Conversation2 yard = yardWithCat();
        MainActivity main = openAs(ann);
        main.selectTab(7);
        assertTrue(Ui.waitFor(5, () -> Ui.root(main).findViewWithTag("work:quizzes") != null));
        Ui.root(main).findViewWithTag("work:quizzes").performClick();
        Ui.idle();
        choose("Yard");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Add question") != null));
        sendQuiz("Yard quiz");
        benAndCatAnswer(yard);
        Ui.click(main, "Forms");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Quiz | Open") != null));
        tap(dialogRoot(), "Yard quiz");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Take quiz") != null));
        tap(dialogRoot(), "Results");
        assertTrue(Ui.waitFor(5, () -> described(dialogRoot(), "Average score: 50%") != null && Ui.find(dialogRoot(), "Daily data") != null));
        tap(dialogRoot(), "Daily data");
        List<String> days = new ArrayList<>();
        Ui.texts(dialogRoot().findViewWithTag("space:daily-data"), days);
        assertTrue(days.toString(), days.size() == 1 && days.get(0).endsWith("Responses: 2  Participants: 2\nAverage score: 50%"));
    }

    @Test
    public void theSpacesAndTheFormsBarsCreateEntriesOpenTheirBuilders() throws Exception {
        publish("Rules quiz", "quiz");
        MainActivity main = openAs(ann);
        Ui.click(main, "Plant");
        for (String entry : new String[] {"New quiz", "New audit", "New workflow", "Quiz"}) {
            ShadowDialog.reset();
            Ui.click(main, "Forms");
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Rules quiz") != null));
            if (!entry.equals("Quiz")) {
                tap(dialogRoot(), "Rules quiz");
                assertTrue(Ui.waitFor(5, () -> described(dialogRoot(), "Create") != null && described(dialogRoot(), "Create").isEnabled()));
            }
            described(dialogRoot(), "Create").performClick();
            Ui.idle();
            tap(dialogRoot(), entry);
            assertNotNull(entry, Ui.find(dialogRoot(), entry.equals("Quiz") ? "New quiz" : entry));
            assertEquals(entry, entry.endsWith("Quiz") || entry.endsWith("quiz"), ((android.widget.CheckBox) Ui.find(dialogRoot(), "Lock after submitting")).isChecked());
        }
        tap(dialogRoot(), "Add question");
        assertNotNull(Ui.find(dialogRoot(), "Correct answer"));
    }

    @Test
    public void responsesAndReportOpensTheQuizsResponsesOverItsSpace() throws Exception {
        Conversation2 yard = yardWithCat();
        client.createForm(yard, new JSONObject().put("title", "Yard quiz").put("scoringMode", "quiz").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Max speed?").put("type", "shortText").put("note", "30").put("weight", 1))), ann);
        benAndCatAnswer(yard);
        MainActivity main = openAs(ann);
        Ui.click(main, "Yard");
        Ui.click(main, "Forms");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Yard quiz") != null));
        tap(dialogRoot(), "Yard quiz");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Take quiz") != null));
        android.app.Dialog space = ShadowDialog.getLatestDialog();
        tap(space.getWindow().getDecorView(), "Results");
        assertTrue(Ui.waitFor(5, () -> Ui.find(space.getWindow().getDecorView(), "Responses and report") != null));
        tap(space.getWindow().getDecorView(), "Responses and report");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Max speed?: 25") != null && Ui.find(dialogRoot(), "Cat") != null));
        assertNotNull(Ui.find(dialogRoot(), "Max speed?: 30"));
        assertTrue(space.isShowing());
    }

    @Test
    public void theFormsScreensWorkflowsOpensTheWorkflowsSpaceWithOrWithoutAChat() throws Exception {
        String formId = publishSafetyCheck();
        client.submitTeamForm(ann, "saveWorkflow", new JSONObject().put("formId", formId).put("expectedRevision", 0).put("name", "Check")
                .put("steps", new JSONArray().put(new JSONObject().put("name", "Lead").put("approverIds", new JSONArray().put(ben.objectId)))));
        publish("Gloves", "none");
        MainActivity main = openAs(ann);
        for (String chat : new String[] {null, "Plant"}) {
            ShadowDialog.reset();
            if (chat != null) Ui.click(main, chat);
            described(Ui.root(main), "More options").performClick();
            Ui.idle();
            choose("Forms");
            Ui.click(main, "Workflows");
            assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != null && Ui.find(dialogRoot(), "Workflow · Open · Group members · 0 responses") != null));
            assertNotNull(Ui.find(dialogRoot(), "New workflow"));
            assertEquals(null, Ui.find(dialogRoot(), "Gloves"));
        }
        tap(dialogRoot(), "Safety check");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Edit workflow") != null));
    }

    /** Opens who's direct chat with peer from Contacts and its Forms bar. */
    private MainActivity formsBarWith(Session who, String peer) throws Exception {
        MainActivity main = openAs(who);
        Ui.click(main, "Contacts");
        assertTrue(Ui.waitForText(main, 5, peer));
        Ui.click(main, peer);
        Ui.click(main, "Forms");
        return main;
    }

    @Test
    public void aDirectChatsFormsBarShowsThePendingApprovalWithBenUntilItIsDecided() throws Exception {
        client.invokeCloudFunction(ben, "dw_accept_contact", new JSONObject().put("contact_id", client.invokeCloudFunction(ann, "dw_request_contact",
                new JSONObject().put("target_email", "ben@example.org")).getJSONObject("result").getString("id")));
        String formId = publishSafetyCheck();
        client.submitTeamForm(ann, "saveWorkflow", new JSONObject().put("formId", formId).put("expectedRevision", 0).put("name", "Check")
                .put("steps", new JSONArray().put(new JSONObject().put("name", "Lead").put("approverIds", new JSONArray().put(ben.objectId)))));
        JSONObject answer = (JSONObject) client.submitTeamForm(ann, "submit", new JSONObject().put("formId", formId)
                .put("answers", new JSONArray().put(new JSONObject().put("questionId", "q1").put("value", "Yes")))).owner;
        client.submitTeamForm(ann, "startApproval", new JSONObject().put("formId", formId).put("responseId", answer.getJSONObject("answer").getString("answerId")));
        formsBarWith(ann, "Ben");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Lead | Review needed") != null && Ui.find(dialogRoot(), "Sent to Ben") != null));
        Session annPhone = new AccountStore(RuntimeEnvironment.getApplication()).loadSession();
        // Ben, on his phone, rejects it from his chat with Ann.
        formsBarWith(ben, "Ann");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Requested by Ann") != null));
        tap(dialogRoot(), "Requested by Ann");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Reject") != null));
        tap(dialogRoot(), "Reject");
        ((EditText) described(dialogRoot(), "Reason")).setText("Wrong helmet");
        tap(dialogRoot(), "Reject");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Ben / Rejected") != null));
        formsBarWith(annPhone, "Ben");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "No approval requests") != null));
    }

    @Test
    public void annAndBenAskApprovalForTheirAnswersFromTheSpacesOpenWorkflow() throws Exception {
        Conversation2 yard = yardWithCat();
        String formId = ((JSONObject) ((JSONObject) client.createForm(yard, new JSONObject().put("title", "Safety check").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Helmet on?").put("type", "shortText"))), cat).owner).get("form")).getString("formId");
        client.submitTeamForm(cat, "saveWorkflow", new JSONObject().put("formId", formId).put("expectedRevision", 0).put("name", "Check")
                .put("steps", new JSONArray().put(new JSONObject().put("name", "Lead").put("mode", "any").put("dueHours", 24).put("approverIds", new JSONArray().put(cat.objectId)))));
        for (Session who : new Session[] {ann, ben, cat}) {
            ShadowDialog.reset();
            MainActivity main = openAs(who);
            Ui.click(main, "Yard");
            if (who != cat) {
                fillFormFromItsSpace(main, "Safety check");
                assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Your answer") != null));
                ((EditText) Ui.find(dialogRoot(), "Your answer")).setText("Yes");
                pressPositive();
                assertTrue(Ui.waitFor(5, () -> "Response saved.".equals(ShadowToast.getTextOfLatestToast())));
            }
            openSpace(main, "Safety check");
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Open workflow") != null));
            tap(dialogRoot(), "Open workflow");
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Request approval for my response") != null));
            tap(dialogRoot(), "Request approval for my response");
            if (who == cat) break;
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Send for approval") != null));
            tap(dialogRoot(), "Send for approval");
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Pending | Stage 1 / 1") != null && Ui.find(dialogRoot(), who.displayName) != null));
        }
        // Cat, the approver, has no answer of her own to send; she sees both requests pending.
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Submit your own current response before requesting approval.") != null));
        assertTrue(Ui.find(dialogRoot(), "Ann \u00b7 Pending") != null && Ui.find(dialogRoot(), "Ben \u00b7 Pending") != null);
    }

    /** Cat's "Safety check" in the Yard with a process of the given stages; Ann and Ben answer it and ask approval. Gives the form's and Ann's request's ids. */
    private String[] annAndBenAskApproval(Conversation2 yard, JSONArray steps) throws Exception {
        String formId = ((JSONObject) ((JSONObject) client.createForm(yard, new JSONObject().put("title", "Safety check").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Helmet on?").put("type", "shortText"))), cat).owner).get("form")).getString("formId");
        client.submitTeamForm(cat, "saveWorkflow", new JSONObject().put("formId", formId).put("expectedRevision", 0).put("name", "Check").put("steps", steps));
        String[] ids = {formId, null};
        for (Session who : new Session[] {ben, ann}) {
            JSONObject answer = (JSONObject) client.submitTeamForm(who, "submit", new JSONObject().put("formId", formId)
                    .put("answers", new JSONArray().put(new JSONObject().put("questionId", "q1").put("value", "P-200")))).owner;
            ids[1] = ((JSONObject) client.submitTeamForm(who, "startApproval", new JSONObject().put("formId", formId)
                    .put("responseId", answer.getJSONObject("answer").getString("answerId"))).owner).getJSONObject("request").getString("id");
        }
        return ids;
    }

    private static JSONObject stage(String name, int hours, Session approver) throws Exception {
        return new JSONObject().put("name", name).put("mode", "any").put("dueHours", hours).put("approverIds", new JSONArray().put(approver.objectId));
    }

    /** Opens the Yard's "Safety check" workflow as who, once Ann's request shows. */
    private void openWorkflowAs(Session who) throws Exception {
        MainActivity main = openAs(who);
        Ui.click(main, "Yard");
        openSpace(main, "Safety check");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Open workflow") != null));
        tap(dialogRoot(), "Open workflow");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Ann \u00b7 Pending") != null));
    }

    /** The due times (device time) the workflow's request rows at stage n show. */
    private static List<LocalDateTime> dues(int stage) {
        List<String> texts = new ArrayList<>();
        Ui.texts(dialogRoot(), texts);
        List<LocalDateTime> dues = new ArrayList<>();
        String prefix = "Stage " + stage + " \u00b7 ";
        for (String text : texts) if (text.startsWith(prefix)) dues.add(LocalDateTime.parse(text.substring(prefix.length()), DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)));
        return dues;
    }

    private static void assertDueIn(int hours, Instant from, LocalDateTime due) {
        ZoneId zone = ZoneId.systemDefault();
        assertTrue(due + " after " + hours + " h", !due.isBefore(LocalDateTime.ofInstant(from.plusSeconds(3600L * hours), zone).truncatedTo(ChronoUnit.MINUTES))
                && !due.isAfter(LocalDateTime.ofInstant(Instant.now().plusSeconds(3600L * hours), zone)));
    }

    @Test
    public void requestsShowTheirStagesDueTimeAlsoAfterMovingOn() throws Exception {
        Conversation2 yard = yardWithCat();
        Instant start = Instant.now();
        String[] ids = annAndBenAskApproval(yard, new JSONArray().put(stage("Lead", 24, cat)).put(stage("Manager", 72, cat)));
        openWorkflowAs(cat);
        assertEquals(2, dues(1).size());
        for (LocalDateTime due : dues(1)) assertDueIn(24, start, due);
        Session catsPhone = new AccountStore(RuntimeEnvironment.getApplication()).loadSession();
        Instant moved = Instant.now();
        client.submitTeamForm(catsPhone, "decideApproval", new JSONObject().put("formId", ids[0]).put("approvalId", ids[1]).put("version", 1).put("decision", "approved"));
        openWorkflowAs(catsPhone);
        assertEquals(1, dues(2).size());
        assertDueIn(72, moved, dues(2).get(0));
    }

    @Test
    public void annSeesHerOwnRequestAndNotBensWhileCatAndTheApproverSeeBoth() throws Exception {
        Conversation2 yard = yardWithCat();
        Session dee = Ui.account("dee@example.org", "Dee", "dee");
        client.invokeCloudFunction(ann, "dw_invite_conversation_members", new JSONObject().put("conversation_key", yard.id).put("members", new JSONArray().put("dee@example.org")));
        annAndBenAskApproval(yard, new JSONArray().put(stage("Lead", 24, dee)));
        for (Session who : new Session[] {ann, cat, dee}) {
            openWorkflowAs(who);
            assertEquals(who.displayName, who != ann, Ui.find(dialogRoot(), "Ben \u00b7 Pending") != null);
        }
    }

    /** Opens the chat's Forms bar and the space of its form titled title. */
    private static void openSpace(MainActivity main, String title) throws InterruptedException {
        ShadowDialog.reset();
        Ui.click(main, "Forms");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), title) != null));
        tap(dialogRoot(), title);
    }

    @Test
    public void aLockedQuizRefusesCatsSecondAnswerAndKeepsHerFirstScore() throws Exception {
        Conversation2 yard = yardWithCat();
        client.createForm(yard, new JSONObject().put("title", "Yard quiz").put("scoringMode", "quiz").put("locked", true).put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Max speed?").put("type", "shortText").put("note", "30").put("weight", 1))), ann);
        MainActivity main = openAs(cat);
        Ui.click(main, "Yard");
        for (String[] step : new String[][] {{"30", "Response saved."}, {"25", "You already submitted this form. It is locked after submitting."}}) {
            openSpace(main, "Yard quiz");
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Take quiz") != null));
            android.app.Dialog space = ShadowDialog.getLatestDialog();
            tap(dialogRoot(), "Take quiz");
            assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != space && Ui.find(dialogRoot(), "Your answer") != null));
            ((EditText) Ui.find(dialogRoot(), "Your answer")).setText(step[0]);
            pressPositive();
            assertTrue(step[1], Ui.waitFor(5, () -> step[1].equals(ShadowToast.getTextOfLatestToast())));
        }
        // Ann's report still scores Cat's first answer.
        MainActivity annsMain = openAs(ann);
        Ui.click(annsMain, "Yard");
        openSpace(annsMain, "Yard quiz");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Take quiz") != null));
        tap(dialogRoot(), "Results");
        assertTrue(Ui.waitFor(5, () -> described(dialogRoot(), "Average score: 100%") != null));
    }

    /** Cat builds Zone walk with conditions picked from the sources' choices (Yes; B); Ann's filling follows them; its card turns Closed and Open from its space. */
    @Test
    public void catsBuilderConditionsOnYesAndAChoiceSendAndTheCardFollowsClosingFromTheSpace() throws Exception {
        yardWithCat();
        MainActivity main = openAs(cat);
        Ui.click(main, "Yard");
        described(Ui.root(main), "New form").performClick();
        Ui.idle();
        // Each question: prompt, type, choices, then the condition's source and the choice it picks.
        for (String[] q : new String[][] {{"Hazards?", "7", "", "0", ""}, {"Which one?", "0", "", "1", "Yes"}, {"Zones", "3", "A B", "0", ""}, {"Zone B lead", "0", "", "3", "B"}}) {
            tap(dialogRoot(), "Add question");
            ((EditText) Ui.find(dialogRoot(), "Question")).setText(q[0]);
            ((android.widget.Spinner) ((ViewGroup) Ui.find(dialogRoot(), "Question").getParent()).getChildAt(1)).setSelection(Integer.parseInt(q[1]));
            Ui.idle();
            for (int i = 0; !q[2].isEmpty() && i < 2; i++) ((EditText) Ui.find(dialogRoot(), "Choice " + (i + 1))).setText(q[2].split(" ")[i]);
            QuestionExtrasView extras = first(dialogRoot(), QuestionExtrasView.class);
            extras.conditionSource.setSelection(Integer.parseInt(q[3]));
            Ui.idle();
            if (!q[4].isEmpty()) {
                assertEquals(View.GONE, extras.conditionValue.getVisibility());
                for (int i = 0; i < extras.conditionChoice.getCount(); i++) if (q[4].equals(extras.conditionChoice.getItemAtPosition(i))) extras.conditionChoice.setSelection(i);
            }
            pressPositive();
        }
        ((EditText) Ui.find(dialogRoot(), "Title")).setText("Zone walk");
        pressPositive();
        assertTrue(Ui.waitFor(5, () -> "Form sent.".equals(ShadowToast.getTextOfLatestToast())));
        for (String[] step : new String[][] {{"Close form", "Closed"}, {"Reopen form", "Open"}}) {
            // The chat opened again shows its Forms bar and the card as the lookups hold it.
            main.onBackPressed();
            Ui.click(main, "Yard");
            openSpace(main, "Zone walk");
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Responses: 0") != null));
            tap(dialogRoot(), "Settings");
            assertTrue(step[0], Ui.waitFor(5, () -> Ui.find(dialogRoot(), step[0]) != null));
            tap(dialogRoot(), step[0]);
            pressPositive();
            assertTrue(step[1], Ui.waitFor(5, () -> Ui.find(Ui.root(main), "Zone walk \u00b7 " + step[1]) != null));
        }
        MainActivity filling = openAs(ann);
        Ui.click(filling, "Yard");
        fillFormFromItsSpace(filling, "Zone walk");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "1. Hazards?") != null));
        for (String[] step : new String[][] {{"", "false", "false"}, {"Yes", "true", "false"}, {"B", "true", "true"}, {"No", "false", "true"}}) {
            if (!step[0].isEmpty()) Ui.find(dialogRoot(), step[0]).performClick();
            Ui.idle();
            assertEquals(step[0], step[1] + " " + step[2], (Ui.find(dialogRoot(), "2. Which one?") != null) + " " + (Ui.find(dialogRoot(), "4. Zone B lead") != null));
        }
    }

    /** Scoring picks retitle Cat's builder; Cold lead on Zones' C, renamed Cold, is refused at Send until Cold is picked, and shows on Cold for Ann. */
    @Test
    public void scoringPicksRetitleTheBuilderAndAConditionOnARenamedChoiceWaitsForACurrentAnswer() throws Exception {
        yardWithCat();
        MainActivity main = openAs(cat);
        Ui.click(main, "Yard");
        described(Ui.root(main), "New form").performClick();
        Ui.idle();
        for (String[] pick : new String[][] {{"Audit", "New audit"}, {"Quiz", "New quiz"}, {"None", "New form"}}) {
            tap(dialogRoot(), pick[0]);
            assertNotNull(pick[0], Ui.find(dialogRoot(), pick[1]));
        }
        // Each question: prompt, type, choices, then the condition's source and the answer it picks.
        for (String[] q : new String[][] {{"Zones", "3", "A B C", "0", ""}, {"Cold lead", "0", "", "1", "C"}}) {
            tap(dialogRoot(), "Add question");
            ((EditText) Ui.find(dialogRoot(), "Question")).setText(q[0]);
            ((android.widget.Spinner) ((ViewGroup) Ui.find(dialogRoot(), "Question").getParent()).getChildAt(1)).setSelection(Integer.parseInt(q[1]));
            Ui.idle();
            if (!q[2].isEmpty()) tap(dialogRoot(), "Add choice");
            for (int i = 0; !q[2].isEmpty() && i < 3; i++) ((EditText) Ui.find(dialogRoot(), "Choice " + (i + 1))).setText(q[2].split(" ")[i]);
            first(dialogRoot(), QuestionExtrasView.class).conditionSource.setSelection(Integer.parseInt(q[3]));
            Ui.idle();
            pickAnswer(q[4]);
            pressPositive();
        }
        tap(dialogRoot(), "1. Zones");
        ((EditText) Ui.find(dialogRoot(), "C")).setText("Cold");
        pressPositive();
        // Cold lead reopened and saved as it shows, then with Cold picked.
        for (String[] step : new String[][] {{"", "Choose a current answer for this condition."}, {"Cold", "Form sent."}}) {
            tap(dialogRoot(), "2. Cold lead");
            pickAnswer(step[0]);
            pressPositive();
            ((EditText) Ui.find(dialogRoot(), "Title")).setText("Cold walk");
            pressPositive();
            assertTrue(step[1], Ui.waitFor(5, () -> step[1].equals(ShadowToast.getTextOfLatestToast())));
        }
        MainActivity filling = openAs(ann);
        Ui.click(filling, "Yard");
        fillFormFromItsSpace(filling, "Cold walk");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "1. Zones") != null));
        for (String answer : new String[] {"A", "Cold"}) {
            Ui.find(dialogRoot(), answer).performClick();
            Ui.idle();
            assertEquals(answer, answer.equals("Cold"), Ui.find(dialogRoot(), "2. Cold lead") != null);
        }
    }

    /** Picks the open question editor's condition answer labelled so (the blank one, none, for ""). */
    private static void pickAnswer(String label) {
        android.widget.Spinner answers = first(dialogRoot(), QuestionExtrasView.class).conditionChoice;
        for (int i = 0; i < answers.getCount(); i++) if (label.equals(answers.getItemAtPosition(i))) answers.setSelection(i);
        Ui.idle();
    }

    /** Cat's Crew form with 30 responses pages 1-25 / 26-30 and back; the builder starts from a catalog template and a saved form; a cover uploads and shows on the card. */
    @Test
    public void thirtyResponsesPageTemplatesAndASavedFormStartTheBuilderAndACoverShowsOnTheCard() throws Exception {
        cat = Ui.account("cat@example.org", "Cat", "cat");
        JSONArray members = new JSONArray();
        List<Session> crew = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            crew.add(Ui.account("p" + i + "@example.org", String.format("P%02d", i), "p" + i));
            members.put("p" + i + "@example.org");
        }
        Conversation2 chat = new Conversation2(client.invokeCloudFunction(cat, "dw_create_conversation", new JSONObject().put("payload", new JSONObject()
                .put("title", "Crew").put("type", "Group").put("members", members))).getJSONObject("result").getString("conversationId"), "Crew", "", "Group", 0, false);
        new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(new ArrayList<>(List.of(chat)));
        String formId = ((JSONObject) ((JSONObject) client.createForm(chat, new JSONObject().put("title", "Roll call").put("questions", new JSONArray()
                .put(new JSONObject().put("id", "q1").put("prompt", "Here?").put("type", "shortText"))), cat).owner).get("form")).getString("formId");
        for (Session who : crew) client.submitTeamForm(who, "submit", new JSONObject().put("formId", formId)
                .put("answers", new JSONArray().put(new JSONObject().put("questionId", "q1").put("value", "Yes"))));
        MainActivity main = openAs(cat);
        Ui.click(main, "Crew");
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(main), "Roll call \u00b7 Open") != null));
        Ui.click(main, "Roll call \u00b7 Open");
        tap(dialogRoot(), "Open form");
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != null && Ui.find(dialogRoot(), "Results") != null));
        tap(dialogRoot(), "Results");
        // Each page: the button that brings it, then who shows on it and who does not.
        for (String[] page : new String[][] {{"", "P01 P25", "P26"}, {"Next", "P26 P30", "P25"}, {"Previous", "P01 P25", "P26"}}) {
            if (!page[0].isEmpty()) tap(dialogRoot(), page[0]);
            assertTrue(page[0], Ui.waitFor(5, () -> Ui.find(dialogRoot(), page[1].split(" ")[0]) != null && Ui.find(dialogRoot(), page[1].split(" ")[1]) != null));
            assertEquals(page[0], null, Ui.find(dialogRoot(), page[2]));
        }
        ShadowDialog.getLatestDialog().dismiss();
        described(Ui.root(main), "New form").performClick();
        Ui.idle();
        tap(dialogRoot(), "Templates");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogRoot(), "Safety check | Form | 2 questions") != null));
        ((EditText) Ui.find(dialogRoot(), "Search templates")).setText("handover");
        Ui.idle();
        assertEquals(1, first(dialogRoot(), android.widget.ListView.class).getCount());
        first(dialogRoot(), android.widget.ListView.class).performItemClick(null, 0, 0);
        Ui.idle();
        assertEquals("Shift handover", ((EditText) Ui.find(dialogRoot(), "Title")).getText().toString());
        assertNotNull(Ui.find(dialogRoot(), "1. Open issues"));
        tap(dialogRoot(), "Templates");
        tap(dialogRoot(), "Saved forms");
        pressPositive();
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null));
        choose("Roll call");
        assertEquals("Roll call", ((EditText) Ui.find(dialogRoot(), "Title")).getText().toString());
        ((EditText) Ui.find(dialogRoot(), "Title")).setText("Muster");
        java.io.File cover = java.io.File.createTempFile("cover", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(dialogRoot(), "Cover image");
        Intent picker = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Ui.waitFor(5, () -> "Form cover added.".equals(ShadowToast.getTextOfLatestToast())));
        pressPositive();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Ui.waitFor(5, () -> Ui.find(Ui.root(main), "Muster \u00b7 Open") != null));
        View card = (View) Ui.find(Ui.root(main), "Muster \u00b7 Open").getParent();
        assertTrue(Ui.waitFor(5, () -> ((ViewGroup) card).getChildAt(0) instanceof android.widget.ImageView
                && ((android.widget.ImageView) ((ViewGroup) card).getChildAt(0)).getDrawable() != null));
        assertTrue(String.valueOf(((ViewGroup) card).getChildAt(0).getTag()).contains("/storage/v1/object/public/"));
    }

    /** The template catalog lists both of its templates when they belong to the same department. */
    @Test
    public void twoTemplatesOfOneDepartmentBothStayInTheCatalog() throws Exception {
        JSONObject catalog = new JSONObject(new String(RuntimeEnvironment.getApplication().getAssets().open("team-tools-catalog.json").readAllBytes(), StandardCharsets.UTF_8));
        catalog.getJSONArray("templates").getJSONObject(1).put("department", "Safety");
        assertEquals(2, StarterCatalog.parse(catalog.toString()).templates.size());
    }

    /** The first view of the kind under the view. */
    private static <T> T first(View view, Class<T> kind) {
        if (kind.isInstance(view)) return kind.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) return found;
        }
        return null;
    }
}
