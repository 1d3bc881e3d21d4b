package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.journeyapps.barcodescanner.CaptureActivity;

import drive.Ui;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts from the start: find people, requests, the contact list, QR, chat with a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    app.remote.BackendClient client;

    @Before
    public void standIn() throws Exception {
        Ui.pointAtStandIn();
        client = new app.remote.BackendClient(new app.remote.BackendClient(RuntimeEnvironment.getApplication(), 6));
    }

    @After
    public void stop() {
        Ui.backend.stop();
        // A people dialog left open must not be closed by the next test's session refresh (its window is gone).
        PeopleSearchDialog.instance = null;
    }

    static View described(View view, String description) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (description.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = described(((ViewGroup) view).getChildAt(i), description);
            if (found != null) return found;
        }
        return null;
    }

    static Activity open(Session session) throws Exception {
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(session);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(5, () -> !a.refreshingSession);
        return a;
    }

    String requestContact(Session from, String to) throws Exception {
        return client.invokeCloudFunction(from, "dw_request_contact", new JSONObject().put("target_email", to)).getJSONObject("result").getString("id");
    }

    static String findPeople(Activity a, String who) throws Exception {
        Ui.click(a, "Contacts");
        Ui.click(a, "Find people");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Ui.find(dialog.getWindow().getDecorView(), "Email or @nickname")).setText(who);
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(5, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void findPeopleRequestsByEmailAndByNickname() throws Exception {
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Session cat = Ui.account("cat@example.org", "Cat", "cat");
        Activity a = open(Ui.account("ann@example.org", "Ann", "ann"));
        assertEquals("Invitation sent. You can message now.", findPeople(a, "ben@example.org"));
        assertNotNull(Ui.find(Ui.root(a), "Ben"));
        assertEquals("Invitation sent. You can message now.", findPeople(a, "@cat"));
        assertNotNull(Ui.find(Ui.root(a), "Cat"));
        assertEquals("No account uses that address.", findPeople(a, "nobody@example.org"));
        assertEquals(1, client.loadPendingContactRequests(ben).items.size());
        assertEquals(1, client.loadPendingContactRequests(cat).items.size());
    }

    @Test
    public void invitationsAreAcceptedAndBlocked() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Session cat = Ui.account("cat@example.org", "Cat", "cat");
        requestContact(ann, "ben@example.org");
        requestContact(ann, "@cat");
        Activity b = open(ben);
        described(Ui.root(b), "Invitations").performClick();
        assertTrue(Ui.waitForText(b, 5, "Wants to connect \u00b7 Messages are available now"));
        assertNotNull(Ui.find(Ui.root(b), "Ann"));
        assertNotNull("a request is no missed call", Ui.find(Ui.root(b), "Calls"));
        assertNotNull(described(Ui.root(b), "Invitations waiting"));
        described(Ui.root(b), "Accept invitation").performClick();
        assertTrue(Ui.waitFor(5, () -> ((ContactInvite) client.listContacts(ann).items.get(0)).isAccepted()));
        Activity c = open(cat);
        described(Ui.root(c), "Invitations").performClick();
        assertTrue(Ui.waitForText(c, 5, "Ann"));
        described(Ui.root(c), "Block contact").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitForText(c, 5, "No invitations are waiting"));
        assertTrue(Ui.waitFor(5, () -> "Contact blocked.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void acceptedContactsAreListedAndAChatReachesOne() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Session cat = Ui.account("cat@example.org", "Cat", "cat");
        client.invokeCloudFunction(ben, "dw_accept_contact", new JSONObject().put("contact_id", requestContact(ann, "ben@example.org")));
        client.invokeCloudFunction(cat, "dw_accept_contact", new JSONObject().put("contact_id", requestContact(ann, "@cat")));
        Activity a = open(ann);
        Ui.click(a, "Contacts");
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(a), "Ben") != null && Ui.find(Ui.root(a), "Cat") != null));
        Ui.click(a, "Ben");
        Ui.type(a, "Message", "Hello Ben");
        described(Ui.root(a), "Send").performClick();
        assertTrue(Ui.waitFor(5, () -> {
            try {
                return client.invokeCloudFunction(ben, "dw_sync_message_deltas", new JSONObject().put("conversation_key", "dm:ann@example.org:ben@example.org")
                        .put("known_cursor", "").put("row_limit", 20)).toString().contains("Hello Ben");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** Phone contacts (MainActivityTask5 3 after READ_CONTACTS): two of Ann's three phone-book entries are users; a search and a tap. */
    @Test
    public void phoneContactsListTheUsersInThePhoneBookAndOpenOne() throws Exception {
        Ui.account("ben@example.org", "Ben", "ben");
        Ui.account("cat@example.org", "Cat", "cat");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(phonebook.PhoneBookProvider.class, android.provider.ContactsContract.AUTHORITY);
        String[][] book = {{"Ben at work", "ben@example.org"}, {"Cat", "cat@example.org"}, {"Dee", "dee@example.org"}};
        for (String[] entry : book) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("display_name", entry[0]);
            row.put("mimetype", android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            row.put("data1", entry[1]);
            app.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, row);
        }
        MainActivity a = (MainActivity) open(Ui.account("ann@example.org", "Ann", "ann"));
        Ui.click(a, "Contacts");
        Ui.click(a, "Phone contacts");
        // The permission is asked; Ann allows it.
        assertEquals(4120, Shadows.shadowOf(a).getLastRequestedPermission().requestCode);
        Shadows.shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        a.onRequestPermissionsResult(4120, new String[]{"android.permission.READ_CONTACTS"}, new int[]{0});
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != null && Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Search phone contacts") != null));
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Ui.find(list, "Ben at work"));
        assertNotNull(Ui.find(list, "Cat"));
        assertEquals(null, Ui.find(list, "Dee"));
        // The list is filtered a moment after typing stops.
        EditText search = (EditText) Ui.find(list, "Search phone contacts");
        search.setText("zed");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(Ui.find(list, "No matching contacts"));
        search.setText("ben");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(null, Ui.find(list, "Cat"));
        ((View) Ui.find(list, "Ben at work").getParent().getParent()).performClick();
        assertTrue(Ui.waitFor(5, () -> a.currentChat != null && "dm:ann@example.org:ben@example.org".equals(a.currentChat.id)));
    }

    @Test
    public void qrScanAndOwnQrOpenFromContacts() throws Exception {
        Activity a = open(Ui.account("ann@example.org", "Ann", "ann"));
        Ui.click(a, "Contacts");
        Ui.click(a, "Scan QR");
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(a).getLastRequestedPermission();
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent scan = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Ui.click(a, "My QR");
        assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != null && Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "My contact QR") != null));
    }

    /** Contacts, Scan QR with the camera allowed, and the scanner answering {@code text}. */
    static void scan(Activity a, String text) {
        Ui.click(a, "Contacts");
        Ui.click(a, "Scan QR");
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(a).getLastRequestedPermission();
        if (asked != null) {
            Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        }
        Intent started = Shadows.shadowOf(a).getNextStartedActivity();
        Shadows.shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        Ui.idle();
    }

    /** The latest dialog's view, or a view holding nothing before one opens. */
    static View dialogView() {
        return ShadowDialog.getLatestDialog() == null ? new View(RuntimeEnvironment.getApplication()) : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Ann's My QR code scanned by Ben opens the Contact invitation (contact_invite_resolve); Send invitation reaches Ann; a bad code says so. */
    @Test
    public void myQrCodeScannedByAnotherAccountConnectsThem() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Activity a = open(ann);
        Ui.click(a, "Contacts");
        Ui.click(a, "My QR");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "My contact QR") != null));
        java.util.List<String> shown = new java.util.ArrayList<>();
        Ui.texts(dialogView(), shown);
        String code = shown.stream().filter(t -> t.startsWith("Invite code")).findFirst().get().substring("Invite code".length()).trim();
        Activity b = open(ben);
        scan(b, "eagle://contact/invite?code=" + code);
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Send invitation") != null));
        assertNotNull(Ui.find(dialogView(), "Ann"));
        Ui.find(dialogView(), "Send invitation").performClick();
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Invitation sent. Waiting for acceptance.") != null));
        assertEquals(1, client.loadPendingContactRequests(ann).items.size());
        scan(b, "eagle://contact/invite?code=WRONG123");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "This invitation is not valid.") != null));
    }

    /** Contacts, People: the first commit's People screen (PeopleSearchDialog embedded) with its tabs and its People and groups dialog. */
    @Test
    public void peopleScreenListsConnectionsAndRequestsAndDiscoversPeopleAndGroups() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Session cat = Ui.account("cat@example.org", "Cat", "cat");
        Session dan = Ui.account("dan@example.org", "Dan", "dan");
        Ui.account("eve@example.org", "Eve", "eve");
        client.invokeCloudFunction(ben, "dw_accept_contact", new JSONObject().put("contact_id", requestContact(ann, "ben@example.org")));
        client.invokeCloudFunction(cat, "dw_accept_contact", new JSONObject().put("contact_id", requestContact(ann, "cat@example.org")));
        requestContact(dan, "ann@example.org");
        String plant = client.invokeCloudFunction(ben, "dw_create_conversation", new JSONObject().put("title", "Plant")).getJSONObject("result").getString("conversationId");
        client.invokeCloudFunction(ben, "dw_discovery", new JSONObject().put("query", "group_publish").put("form", new JSONObject().put("conversationId", plant).put("discoverable", true)));
        Activity a = open(ann);
        Ui.click(a, "Contacts");
        Ui.click(a, "People");
        assertTrue(Ui.waitForText(a, 5, "No results."));
        Ui.click(a, "Connections");
        assertTrue(Ui.waitForText(a, 5, "@cat  accepted"));
        assertNotNull(Ui.find(a, "@ben  accepted"));
        Ui.click(a, "Requests");
        assertTrue(Ui.waitForText(a, 5, "@dan  pending"));
        described(Ui.root(a), "Approve").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitForText(a, 5, "No results."));
        Ui.click(a, "Connections");
        assertTrue(Ui.waitForText(a, 5, "@dan  accepted"));
        Ui.click(a, "Discover");
        assertTrue(Ui.waitForText(a, 5, "No results."));
        Ui.type(a, "Find people", "eve");
        described(Ui.root(a), "Search").performClick();
        assertTrue(Ui.waitForText(a, 5, "Eve"));
        Ui.click(a, "Find groups");
        ((EditText) Ui.find(dialogView(), "Find groups")).setText("Pla");
        described(dialogView(), "Search").performClick();
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Plant") != null));
        assertNotNull(described(dialogView(), "Request to join"));
    }

    /** Group QR from a group's info: visible in group search, a join request approved, a QR made with an expiry and joined by its scan. */
    @Test
    public void groupQrIsMadeWithAnExpiryAndJoinedAndAJoinRequestApproved() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session cat = Ui.account("cat@example.org", "Cat", "cat");
        Session dan = Ui.account("dan@example.org", "Dan", "dan");
        MainActivity a = (MainActivity) open(ann);
        DialogJoinsTest.group(a, "Plant");
        Ui.click(a, "Plant");
        DialogJoinsTest.tapDescribed(a, "Chat options");
        DialogJoinsTest.menuItem("Group info");
        Ui.click(a, "Group QR");
        View groupQr = dialogView();
        assertTrue(Ui.waitFor(5, () -> Ui.find(groupQr, "No results.") != null));
        Ui.find(groupQr, "Visible in group search").performClick();
        assertTrue(Ui.waitFor(5, () -> Ui.find(groupQr, "Group is discoverable.") != null));
        String plant = a.currentChat.id;
        client.invokeCloudFunction(dan, "dw_discovery", new JSONObject().put("query", "group_request").put("form", new JSONObject().put("conversationId", plant)));
        described(groupQr, "Refresh").performClick();
        assertTrue(Ui.waitFor(5, () -> Ui.find(groupQr, "Dan") != null));
        described(groupQr, "Approve").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject group = new JSONObject().put("conversation_id", plant);
        assertTrue(Ui.waitFor(5, () -> client.invokeCloudFunction(ann, "dw_group_members", group).toString().contains("dan@example.org")));
        assertTrue(Ui.waitFor(5, () -> Ui.find(groupQr, "No results.") != null));
        described(groupQr, "Create group QR").performClick();
        DialogJoinsTest.menuItem("7 days");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Group invitation QR") != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Ui.idle();
        Intent share = Shadows.shadowOf(a).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(share.getAction())) share = Shadows.shadowOf(a).getNextStartedActivity();
        String link = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Activity c = open(cat);
        scan(c, link);
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Request to join") != null));
        assertNotNull(Ui.find(dialogView(), "Plant"));
        Ui.find(dialogView(), "Request to join").performClick();
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Already a member.") != null));
    }

    /** Clicks the view showing {@code text} in the latest dialog, or its nearest clickable parent. */
    static void dialogClick(String text) {
        View v = Ui.find(dialogView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Ui.idle();
    }

    /** Group info, Group photo: a camera photo is set for everyone, then removed. */
    @Test
    public void groupPhotoIsSetAndRemovedForEveryone() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        MainActivity a = (MainActivity) open(ann);
        DialogJoinsTest.group(a, "Plant");
        String plant = a.groups.get(a.groups.size() - 1).id;
        client.invokeCloudFunction(ann, "dw_invite_conversation_members", new JSONObject().put("conversation_key", plant).put("members", new org.json.JSONArray().put("ben@example.org")));
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        Ui.click(a, "Plant");
        DialogJoinsTest.tapDescribed(a, "Chat options");
        DialogJoinsTest.menuItem("Group info");
        Ui.click(a, "Group photo");
        dialogClick("Take photo");
        Intent camera = Shadows.shadowOf(a).getNextStartedActivity();
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Ui.idle();
        dialogClick("Use photo");
        assertTrue(Ui.waitFor(5, () -> "Group photo updated.".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject settings = new JSONObject().put("query", "group_settings").put("form", new JSONObject().put("conversationId", plant));
        assertEquals("the photo Ben's client is given", a.currentChat.avatarUrl,
                client.invokeCloudFunction(ben, "dw_discovery", settings).getJSONObject("result").getJSONObject("group").getString("avatarUrl"));
        assertTrue(a.currentChat.avatarUrl.contains("dw-group-photos"));
        // Group info comes back with the server's members (loadMembers).
        assertTrue(Ui.waitForText(a, 5, "Members (2)"));
        Ui.click(a, "Group photo");
        dialogClick("Remove photo");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(5, () -> "Group photo removed.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", client.invokeCloudFunction(ben, "dw_discovery", settings).getJSONObject("result").getJSONObject("group").getString("avatarUrl"));
    }

    /** Answers the photo chooser the app started with a picked image (a 16 px PNG) at a content address. */
    static void pickFromGallery(Activity a, String uri) throws InterruptedException {
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Shadows.shadowOf(a.getContentResolver()).registerInputStream(android.net.Uri.parse(uri), new java.io.ByteArrayInputStream(png.toByteArray()));
        Shadows.shadowOf(a).receiveResult(Shadows.shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse(uri)));
        Ui.idle();
        // The picked photo's crop (#84).
        Ui.waitFor(5, () -> Ui.find(dialogView(), "Use photo") != null);
        dialogClick("Use photo");
    }

    /** New group, Group photo, Choose from gallery (PhotoPickerClickListener 1): the group is made with the photo, which a member's client shows. */
    @Test
    public void groupPhotoChosenAtCreationIsSeenByAMember() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Session cat = Ui.account("cat@example.org", "Cat", "cat");
        client.invokeCloudFunction(ben, "dw_accept_contact", new JSONObject().put("contact_id", requestContact(ann, "ben@example.org")));
        client.invokeCloudFunction(cat, "dw_accept_contact", new JSONObject().put("contact_id", requestContact(ann, "cat@example.org")));
        Activity a = open(ann);
        Ui.click(a, "Contacts");
        assertTrue(Ui.waitForText(a, 5, "Cat"));
        Ui.click(a, "Chats");
        Ui.click(a, "New group");
        ((EditText) Ui.find(dialogView(), "Group name")).setText("Plant");
        Ui.find(dialogView(), "Ben").performClick();
        Ui.find(dialogView(), "Cat").performClick();
        View newGroup = dialogView();
        described(newGroup, "Group photo").performClick();
        dialogClick("Choose from gallery");
        pickFromGallery(a, "content://media/external/images/7");
        Ui.find(newGroup, "Create group").performClick();
        assertTrue(Ui.waitForText(a, 5, "3 members"));
        String photo = ((MainActivity) a).currentChat.avatarUrl;
        assertTrue(photo, photo.contains("dw-avatar-group-"));
        MainActivity b = (MainActivity) open(ben);
        assertTrue(Ui.waitForText(b, 10, "Plant"));
        assertEquals(photo, b.groups.get(0).avatarUrl);
        assertEquals("the row's picture over its initials", 2, ((ViewGroup) Ui.find(b, "P").getParent()).getChildCount());
    }

    /** A blank invite code and a contact code without an address are refused with the app's texts for bad codes. */
    @Test
    public void blankAndAddresslessContactCodesAreRefused() throws Exception {
        Activity a = open(Ui.account("ann@example.org", "Ann", "ann"));
        scan(a, "eagle://contact/invite?code=");
        assertEquals("This invitation is not valid.", ShadowToast.getTextOfLatestToast());
        for (String junk : new String[]{"eagle://contact/", "eagle://contact/junk"}) {
            scan(a, junk);
            assertEquals("This code is not a DW contact.", ShadowToast.getTextOfLatestToast());
        }
        scan(a, "https://app.example/join/");
        assertEquals("This invitation is not valid.", ShadowToast.getTextOfLatestToast());
        assertNotNull("no chat opened", Ui.find(Ui.root(a), "Find people"));
    }

    /** A group join link's token, made by the group's owner at the stand-in. */
    String joinToken(Session owner, String group) throws Exception {
        return client.invokeCloudFunction(owner, "dw_discovery", new JSONObject().put("query", "invite_create").put("form", new JSONObject()
                .put("conversationId", group).put("inviteId", java.util.UUID.randomUUID().toString()).put("expiresAt", java.time.Instant.now().plusSeconds(3600).toString())))
                .getJSONObject("result").getString("token");
    }

    /** Open group after joining by link opens the group's chat (ActionRunnable 10): on a fresh phone once the sync lists it, then with it listed. */
    @Test
    public void openGroupAfterJoiningByLinkOpensTheGroupsChat() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        String plant = client.invokeCloudFunction(ann, "dw_create_conversation", new JSONObject().put("title", "Plant")).getJSONObject("result").getString("conversationId");
        String link = "https://app.example/join/" + joinToken(ann, plant);
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(Ui.account("cat@example.org", "Cat", "cat"));
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Ui.waitFor(5, () -> !c.get().refreshingSession));
        c.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Request to join") != null));
        Ui.find(dialogView(), "Request to join").performClick();
        for (int listed = 0; listed < 2; listed++) {
            assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Already a member.") != null));
            assertEquals(listed == 1, c.get().findConversation(plant) != null);
            dialogClick("Open group");
            assertTrue(Ui.waitFor(5, () -> c.get().currentChat != null && plant.equals(c.get().currentChat.id)));
            c.get().onBackPressed();
            if (listed == 0) c.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
        }
    }

    /** A contact link opened while signed out is offered once the user signs in by typing. */
    @Test
    public void aContactLinkOpenedWhileSignedOutIsOfferedAfterSignIn() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Ui.account("ben@example.org", "Ben", "ben");
        String link = client.invokeCloudFunction(ann, "dw_create_contact_invite_code", new JSONObject()).getJSONObject("result").getString("link");
        Activity b = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup().get();
        Ui.type(b, "Email or @nickname", "@ben");
        Ui.type(b, "Password", "secret-pass");
        Ui.click(b, "Sign in");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Send invitation") != null));
        Ui.find(dialogView(), "Send invitation").performClick();
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Invitation sent. Waiting for acceptance.") != null));
        assertEquals(1, client.loadPendingContactRequests(ann).items.size());
    }

    /** My QR's shared link opens the Contact invitation at launch; a group join link opened into the running app asks to join. */
    @Test
    public void openedInviteAndJoinLinksReachTheirDialogsAndConnect() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Session cat = Ui.account("cat@example.org", "Cat", "cat");
        Activity a = open(ann);
        Ui.click(a, "Contacts");
        Ui.click(a, "My QR");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "My contact QR") != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Ui.idle();
        dialogClick("More");
        String link = Shadows.shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(ben);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup();
        // The link waits for the launch's session refresh (checked every 360 ms).
        assertTrue(Ui.waitFor(5, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
            return Ui.find(dialogView(), "Send invitation") != null;
        }));
        Ui.find(dialogView(), "Send invitation").performClick();
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Invitation sent. Waiting for acceptance.") != null));
        assertEquals(1, client.loadPendingContactRequests(ann).items.size());
        // Ann's group "Plant" and a join link of it, opened on Cat's phone while the app runs.
        String plant = client.invokeCloudFunction(ann, "dw_create_conversation", new JSONObject().put("title", "Plant")).getJSONObject("result").getString("conversationId");
        String token = client.invokeCloudFunction(ann, "dw_discovery", new JSONObject().put("query", "invite_create").put("form", new JSONObject()
                .put("conversationId", plant).put("inviteId", java.util.UUID.randomUUID().toString()).put("expiresAt", java.time.Instant.now().plusSeconds(3600).toString())))
                .getJSONObject("result").getString("token");
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(cat);
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Intent join = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.example/join/" + token));
        // The manifest sends both kinds of link to the app.
        for (String opened : new String[]{join.getDataString(), "eagle://contact/invite?code=" + link.substring(link.indexOf("invite=") + 7)})
            assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(opened)), 0).activityInfo.name);
        assertTrue(Ui.waitFor(5, () -> !c.get().refreshingSession));
        c.newIntent(join);
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Request to join") != null));
        assertNotNull(Ui.find(dialogView(), "Plant"));
        Ui.find(dialogView(), "Request to join").performClick();
        JSONObject group = new JSONObject().put("conversation_id", plant);
        assertTrue(Ui.waitFor(5, () -> client.invokeCloudFunction(ann, "dw_group_members", group).toString().contains("cat@example.org")));
    }

    /** Nearby direct asks for the Bluetooth permissions; refused, it says nearby messaging needs them. */
    @Test
    public void aRefusedBluetoothPermissionSaysSo() throws Exception {
        Ui.backend.stop();
        Ui.backend = supabase.BackendStandIn.start(0, "admin@example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", 0).edit()
                .putString("supabase_url", Ui.backend.url()).putString("supabase_anon_key", Ui.backend.anonKey()).commit();
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        client.invokeCloudFunction(Ui.account("admin@example.com", "Admin", "admin"), "dw_owner_set_feature_grant", new JSONObject()
                .put("target_user_id", ann.objectId).put("feature_key_value", "nearby_bluetooth").put("enabled_value", true));
        MainActivity a = (MainActivity) open(ann);
        assertTrue(Ui.waitFor(5, () -> !a.adminChecked));
        Ui.click(a, "Settings");
        Ui.click(a, "Nearby direct");
        assertTrue(Ui.waitFor(5, () -> Shadows.shadowOf(a).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(a).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertEquals("Bluetooth permission is required for nearby messaging.", ShadowToast.getTextOfLatestToast());
    }

    /** Ben asks to join Cat's company Yard: Cat's alert names him; approved in Yard's Group info he is a member there at once; Add members invites Ann and Dee (ActionClickListener12 4). */
    @Test
    public void joinRequestsNameTheAskerAndAdminsInviteIntoAGroup() throws Exception {
        Session cat = Ui.account("cat@example.org", "Cat", "cat");
        Session ben = Ui.account("ben@example.org", "Ben", "ben");
        Session dee = Ui.account("dee@example.org", "Dee", "dee");
        client.invokeCloudFunction(Ui.account("ann@example.org", "Ann", "ann"), "dw_accept_contact", new JSONObject().put("contact_id", requestContact(cat, "ann@example.org")));
        client.invokeCloudFunction(dee, "dw_accept_contact", new JSONObject().put("contact_id", requestContact(cat, "dee@example.org")));
        String yard = client.invokeCloudFunction(cat, "dw_register_company_group", new JSONObject().put("payload", new JSONObject().put("name", "Yard").put("handle", "yard"))).getJSONObject("result").getString("companyId");
        client.invokeCloudFunction(ben, "dw_join_company_group", new JSONObject().put("company_id", yard));
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(cat);
        org.robolectric.android.controller.ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity c = app.get();
        Ui.settle(c);
        // Cat is away from the app when the alert comes.
        app.pause().stop();
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        MessagePollingService alerts = Robolectric.buildService(MessagePollingService.class, new Intent(RuntimeEnvironment.getApplication(), MessagePollingService.class)
                .setAction("com.dw.communication.START_ALERTS")).create().startCommand(0, 1).get();
        alerts.requestSyncNow();
        android.app.NotificationManager notes = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        assertTrue(Ui.waitFor(8, () -> Shadows.shadowOf(notes).getAllNotifications().stream()
                .anyMatch(n -> "Ben wants to join Yard".equals(n.extras.getString(android.app.Notification.EXTRA_TEXT)))));
        alerts.onDestroy();
        app.restart().resume();
        assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(c), "Yard") != null));
        Ui.click(c, "Yard");
        DialogJoinsTest.tapDescribed(c, "Chat options");
        DialogJoinsTest.menuItem("Group info");
        assertTrue(Ui.waitForText(c, 5, "Ben \u00b7 Yard"));
        ((ViewGroup) Ui.find(c, "Ben \u00b7 Yard").getParent()).getChildAt(1).performClick();
        assertTrue(Ui.waitForText(c, 5, "No join requests waiting."));
        c.onBackPressed();
        DialogJoinsTest.tapDescribed(c, "Chat options");
        DialogJoinsTest.menuItem("Group info");
        assertNotNull(Ui.find(c, "ben@example.org"));
        Ui.click(c, "Add members");
        assertTrue(Ui.waitFor(5, () -> Ui.find(dialogView(), "Select people to invite") != null));
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Select at least one person.", ShadowToast.getTextOfLatestToast());
        Ui.find(dialogView(), "Ann").performClick();
        Ui.find(dialogView(), "Dee").performClick();
        assertNotNull(Ui.find(dialogView(), "2 people selected"));
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(5, () -> "Members invited.".equals(ShadowToast.getTextOfLatestToast())));
        String members = client.invokeCloudFunction(dee, "dw_group_members", new JSONObject().put("conversation_id", c.currentChat.id)).toString();
        assertTrue(members, members.contains("ann@example.org") && members.contains("dee@example.org"));
    }

    /** Cy's and Ben's invitations: Ann's launch shows the Invitations screen (MainActivityTask3 5), the next launch that day the badge only, and their alert opens them; Search chats asks the server (SearchResultsTask 0) for people and companies. */
    @Test
    public void pendingInvitationsRemindOnceADayAndPeopleAreSearchedAtTheServer() throws Exception {
        Session ann = Ui.account("ann@example.org", "Ann", "ann");
        Session cy = Ui.account("cy@example.org", "Cy", "cy");
        Ui.account("dee@example.org", "Dee", "dee");
        client.invokeCloudFunction(cy, "dw_register_company_group", new JSONObject().put("payload", new JSONObject().put("name", "Deer Yard").put("handle", "deer")));
        requestContact(cy, "ann@example.org");
        requestContact(Ui.account("ben@example.org", "Ben", "ben"), "ann@example.org");
        new AccountStore(RuntimeEnvironment.getApplication()).saveSession(ann);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        Ui.settle(first);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(first), "Cy") != null && Ui.find(Ui.root(first), "Ben") != null));
        assertNotNull(Ui.find(first, "Search invitations"));
        org.robolectric.android.controller.ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        MainActivity a = next.get();
        Ui.settle(a);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(Ui.waitFor(5, () -> described(Ui.root(a), "Invitations waiting") != null));
        assertNotNull("no second reminder today", Ui.find(a, "Search chats"));
        Ui.type(a, "Search chats", "dee");
        assertTrue(Ui.waitFor(5, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            return Ui.find(Ui.root(a), "Deer Yard") != null;
        }));
        assertNotNull(Ui.find(a, "Dee"));
        // Ann leaves the app; the alert service posts their alert.
        next.pause().stop();
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        MessagePollingService alerts = Robolectric.buildService(MessagePollingService.class, new Intent(RuntimeEnvironment.getApplication(), MessagePollingService.class)
                .setAction("com.dw.communication.START_ALERTS")).create().startCommand(0, 1).get();
        alerts.requestSyncNow();
        android.app.NotificationManager notes = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        android.app.Notification[] alert = new android.app.Notification[1];
        assertTrue(Ui.waitFor(8, () -> (alert[0] = Shadows.shadowOf(notes).getAllNotifications().stream()
                .filter(n -> "Contact invitations".equals(n.extras.getString(android.app.Notification.EXTRA_TITLE))).findFirst().orElse(null)) != null));
        alerts.onDestroy();
        next.restart().resume().newIntent(Shadows.shadowOf(alert[0].contentIntent).getSavedIntent());
        assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(a), "Search invitations") != null && Ui.find(Ui.root(a), "Cy") != null));
        // With the service down the search says so.
        Ui.click(a, "Chats (2)");
        // The next stand-in is up before this one stops, so it can't take the port the app still calls.
        supabase.BackendStandIn down = Ui.backend;
        Ui.backend = supabase.BackendStandIn.start(0);
        down.stop();
        Ui.type(a, "Search chats", "deer");
        assertTrue(Ui.waitFor(10, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            return Ui.find(Ui.root(a), "People search is temporarily unavailable") != null;
        }));
    }
}
