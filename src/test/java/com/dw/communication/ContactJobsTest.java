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
}
