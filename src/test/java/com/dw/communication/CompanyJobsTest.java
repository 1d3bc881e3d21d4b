package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import drive.Ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.chromium.support_lib_glue.SupportLibWebViewChromiumFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import supabase.BackendStandIn;

/** Company and admin jobs, run from MainActivity's Settings → Access as a user would. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in with admin@example.com as its super admin; team-api and document recovery point at it. */
    private static void standIn() throws Exception {
        Ui.pointAtStandIn();
        Ui.backend.stop();
        Ui.backend = BackendStandIn.start(0, "admin@example.com");
        app().getSharedPreferences("dw_config", Context.MODE_PRIVATE).edit()
                .putString("supabase_url", Ui.backend.url()).putString("supabase_anon_key", Ui.backend.anonKey())
                .putString("team_api_url", Ui.backend.url()).putString("document_recovery_url", Ui.backend.url()).commit();
    }

    /** MainActivity for the stored session, on Settings → Access. */
    private static MainActivity access(Session session) throws Exception {
        new AccountStore(app()).saveSession(session);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(5, () -> a.session2 != null && !a.refreshingSession);
        Ui.click(a, "Settings");
        Ui.click(a, "Access");
        return a;
    }

    private static Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String dialogText() {
        List<String> out = new ArrayList<>();
        if (ShadowDialog.getLatestDialog() != null) Ui.texts(dialog(), out);
        return out.toString();
    }

    private static JsonPayload rpc(Session session, String name, JSONObject args) throws Exception {
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(app(), 6));
        return ((BackendApi) client.secondary).request("POST", "/rest/v1/rpc/" + name, session.sessionToken, args, false);
    }

    private static JSONObject register(Session owner, String name, String handle) throws Exception {
        return rpc(owner, "dw_register_company_group", new JSONObject().put("payload", new JSONObject().put("name", name).put("handle", handle)))
                .asObject();
    }

    /** Posts {id, action, payload} to the page's bridge object as the page does; true once a reply holds every text. */
    private static boolean pageAsks(WebView page, String bridge, String origin, String action, JSONObject payload, String... texts)
            throws Exception {
        SupportLibWebViewChromiumFactory.postFromPage(page, bridge, origin,
                new JSONObject(Map.of("id", action, "action", action, "payload", payload)).toString());
        return Ui.waitFor(5, () -> SupportLibWebViewChromiumFactory.replies(page).stream()
                .anyMatch(reply -> reply.contains("\"" + action + "\"") && Arrays.stream(texts).allMatch(reply::contains)));
    }

    @Test
    public void companyPeopleAndWorkspaceListTheMembers() throws Exception {
        standIn();
        try {
            app().getSharedPreferences("dw_config", Context.MODE_PRIVATE).edit()
                    .putString("supabase_url", Ui.backend.httpsUrl()).putString("app_link_url", Ui.backend.httpsUrl()).commit();
            Session annSession = Ui.account("ann@example.org", "Ann", "ann");
            String companyId = register(annSession, "Acme Works", "acme").getString("companyId");
            rpc(Ui.account("ben@example.org", "Ben", "ben"), "dw_join_company_group", new JSONObject().put("company_id", companyId));
            String request = rpc(annSession, "dw_list_company_join_requests", new JSONObject()).asArray().getJSONObject(0).getString("id");
            rpc(annSession, "dw_review_join_request", new JSONObject().put("request_id", request).put("approve", true));

            MainActivity ann = access(annSession);
            Ui.click(ann, "Company people");
            WebView people = ((CompanyPeopleActivity) next(ann)).webView;
            String html = new String(shadowOf(people).getWebViewClient().shouldInterceptRequest(people, people.getUrl()).getData().readAllBytes());
            assertTrue(html.contains("ask('people', { companyId: mine[0].id, offset: 0 })") && html.contains("id=\"people\""));
            String origin = "https://company-people.eagle.local";
            assertTrue(pageAsks(people, "EagleCompanyPeople", origin, "companies", new JSONObject(), companyId));
            assertTrue(pageAsks(people, "EagleCompanyPeople", origin, "people", new JSONObject().put("companyId", companyId).put("offset", 0),
                    "\"Ann\"", "\"owner\"", "\"Ben\"", "ben@example.org"));

            Ui.click(ann, "Company workspace");
            WebView workspace = ((CompanyWorkspaceActivity) next(ann)).webView;
            assertTrue(pageAsks(workspace, "EagleCompanyWorkspace", "https://company-workspace.eagle.local", "directory", new JSONObject(),
                    "Acme Works", "\"Ann\"", "\"Ben\"", "\"member\""));
        } finally {
            Ui.backend.stop();
        }
    }

    /** Register a company with a logo (Choose logo, PhotoPickerClickListener 0); the admin verifies it. */
    @Test
    public void registersACompanyAtTheServerAndTheAdminVerifiesIt() throws Exception {
        standIn();
        try {
            MainActivity ann = access(Ui.account("ann@example.org", "Ann", "ann"));
            Ui.click(ann, "Register a company");
            ((EditText) Ui.find(dialog(), "Company name")).setText("Acme Works");
            ((EditText) Ui.find(dialog(), "Handle")).setText("acme");
            View form = dialog();
            ContactJobsTest.described(form, "Choose logo").performClick();
            ContactJobsTest.pickFromGallery(ann, "content://media/external/images/9");
            Ui.find(form, "Create company group").performClick();
            assertTrue(Ui.waitFor(5, () -> "Company group created. Verification is pending.".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(Ui.waitForText(ann, 2, "Acme Works"));
            // The logo is the company chat's photo at the server, which its members are given.
            JSONObject chat = rpc(ann.activeSession, "dw_discovery", new JSONObject().put("query", "group_settings").put("form", new JSONObject().put("conversationId", ann.currentChat.id))).asObject();
            assertTrue(chat.toString(), chat.getJSONObject("group").getString("avatarUrl").contains("dw-avatar-company-"));

            MainActivity admin = access(Ui.account("admin@example.com", "Admin", "admin"));
            Ui.click(admin, "Company review");
            Ui.type(admin, "Company name or handle", "acme");
            assertTrue(Ui.waitForText(admin, 5, "@acme · Not verified"));
            Ui.click(admin, "Verify");
            assertTrue(Ui.waitForText(admin, 5, "@acme · Verified"));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void aSecondUserAsksToJoinAndTheOwnerApproves() throws Exception {
        standIn();
        try {
            Session annSession = Ui.account("ann@example.org", "Ann", "ann");
            String companyId = register(annSession, "Acme Works", "acme").getString("companyId");
            MainActivity ben = access(Ui.account("ben@example.org", "Ben", "ben"));
            Ui.click(ben, "Join a company");
            Ui.type(ben, "Company name or handle", "acme");
            Ui.click(ben, "Search");
            assertTrue(Ui.waitForText(ben, 5, "Ask to join"));
            Ui.click(ben, "Ask to join");
            assertTrue(Ui.waitForText(ben, 5, "@acme · Not verified · Join request pending"));

            MainActivity ann = access(annSession);
            // The launch refresh stored the company the owner acts for.
            assertEquals(companyId, new AccountStore(app()).loadSession().organizationId);
            Ui.click(ann, "Join requests");
            assertTrue(Ui.waitForText(ann, 5, "Ben · Acme Works"));
            ((ViewGroup) Ui.find(ann, "Ben · Acme Works").getParent()).getChildAt(1).performClick();
            assertTrue(Ui.waitForText(ann, 5, "No join requests waiting."));
            assertEquals("Join request approved.", ShadowToast.getTextOfLatestToast());
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void theSuperAdminApprovesInTheConsoleAndBulkImportShowsBadLines() throws Exception {
        standIn();
        try {
            MainActivity admin = access(Ui.account("admin@example.com", "Admin", "admin"));
            Ui.click(admin, "Company settings");
            Activity settings = next(admin);
            Ui.click(settings, "Choose a company");
            Activity chooser = next(settings);
            Ui.type(chooser, "Company name", "Acme Local");
            Ui.click(chooser, "Create company");
            Ui.click(admin, "Company settings");
            settings = next(admin);
            Ui.click(settings, "Super admin");
            Activity console = next(settings);
            Ui.find(console, "Acme Local is waiting for Super admin approval before it becomes active.");
            Ui.click(console, "Approve");
            assertEquals("The company is now active.", ShadowToast.getTextOfLatestToast());

            Ui.click(admin, "Company settings");
            Activity active = next(admin);
            Ui.click(active, "Bulk import");
            Activity bulk = next(active);
            Ui.type(bulk, "name,email,department,job title", "name,email\nCat,cat@example.org\nDan,not-an-email\n,eve@example.org");
            Ui.click(bulk, "Preview");
            Ui.find(bulk, "Import preview: 3 rows");
            Ui.find(bulk, "1 ready, 2 need attention.");
            Ui.find(bulk, "Needs attention · Dan — Email is not valid.");
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void attendanceChecksInAtTheServerAndAddsACompanySite() throws Exception {
        standIn();
        try {
            Session annSession = Ui.account("ann@example.org", "Ann", "ann");
            register(annSession, "Acme Works", "acme");
            MainActivity ann = access(annSession);
            Ui.click(ann, "Attendance");
            Activity attendance = next(ann);
            for (String kind : new String[]{"Arrival", "Departure"}) {
                Ui.click(attendance, kind);
                Ui.click(attendance, "Save record");
                assertTrue(Ui.waitFor(5, () -> "Check-in recorded.".equals(ShadowToast.getTextOfLatestToast())));
                ShadowToast.reset();
            }
            Ui.click(attendance, "My attendance on the server");
            assertTrue(Ui.waitFor(5, () -> dialogText().contains("Departure · ")));
            assertTrue(dialogText().contains("Arrival · "));

            Ui.click(attendance, "Sites");
            Ui.click(attendance, "Create a company site");
            assertTrue(Ui.waitFor(5, () -> dialogText().contains("Company site for Acme Works")));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            assertTrue(Ui.waitFor(5, () -> dialogText().contains("A site name is required.")));
            Ui.click(attendance, "Create a company site");
            assertTrue(Ui.waitFor(5, () -> dialogText().contains("Company site for Acme Works")));
            ((EditText) Ui.find(dialog(), "Site name, for example Chennai office")).setText("Chennai office");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            assertTrue(Ui.waitForText(attendance, 5, "Chennai office · company site"));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void documentRecoveryGetsPastItsSessionCheck() throws Exception {
        standIn();
        try {
            MainActivity ann = access(Ui.account("ann@example.org", "Ann", "ann"));
            Ui.click(ann, "Document recovery");
            Activity recovery = next(ann);
            assertTrue(Ui.waitForText(recovery, 5, "No document copies yet. Long-press a document in a chat and choose Peer copies."));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void theOwnerDashboardCountsTheMembers() throws Exception {
        standIn();
        try {
            Session owner = Ui.account("admin@example.com", "Admin", "admin");
            Session ben = Ui.account("ben@example.org", "Ben", "ben");
            rpc(owner, "dw_owner_set_feature_grant", new JSONObject().put("target_user_id", ben.objectId)
                    .put("feature_key_value", "nearby_bluetooth").put("enabled_value", true));
            MainActivity a = access(owner);
            assertTrue(Ui.waitForText(a, 5, "Outdated clients"));
            String shown = String.join("|", Ui.texts(a));
            assertTrue(shown, shown.contains("Owner dashboard|Online in 24 hours|2|Nearby assignments|1|Outdated clients|0"));
        } finally {
            Ui.backend.stop();
        }
    }

    /** MainActivity for the stored session, on Settings. */
    private static MainActivity settings(Session session) throws Exception {
        new AccountStore(app()).saveSession(session);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(5, () -> a.session2 != null && !a.refreshingSession && !a.adminChecked);
        Ui.click(a, "Settings");
        return a;
    }

    @Test
    public void nearbyDirectOpensForAnAssignedAccountOnly() throws Exception {
        standIn();
        try {
            Session owner = Ui.account("admin@example.com", "Admin", "admin");
            Session ben = Ui.account("ben@example.org", "Ben", "ben");
            rpc(owner, "dw_owner_set_feature_grant", new JSONObject().put("target_user_id", ben.objectId)
                    .put("feature_key_value", "nearby_bluetooth").put("enabled_value", true));
            MainActivity cy = settings(Ui.account("cy@example.org", "Cy", "cy"));
            Ui.click(cy, "Nearby direct");
            assertTrue(Ui.waitFor(5, () -> "Nearby direct access has not been assigned to this account.".equals(ShadowToast.getTextOfLatestToast())));

            Shadows.shadowOf((android.app.Application) app()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT");
            MainActivity a = settings(ben);
            Ui.click(a, "Nearby direct");
            assertTrue(Ui.waitForText(a, 5, "Looking for nearby Eagle phones..."));
            assertTrue(!Ui.find(a, "Send").isEnabled());
            // The check's result redraws Settings' row (the launch check may be dropped when the launch refresh swaps the session).
            Ui.click(a, "Settings");
            assertTrue(Ui.waitForText(a, 5, "Encrypted messages to phones nearby"));
        } finally {
            Ui.backend.stop();
        }
    }
}
