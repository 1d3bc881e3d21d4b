package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import drive.Ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.chromium.support_lib_glue.SupportLibWebViewChromiumFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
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

    /** Each account's session as the launch's refresh left it (its refresh token is single-use), for opening the app again. */
    private static final Map<String, Session> refreshed = new java.util.HashMap<>();

    /** MainActivity for the stored session, on Settings → Access. */
    private static MainActivity access(Session session) throws Exception {
        new AccountStore(app()).saveSession(refreshed.getOrDefault(session.objectId, session));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(5, () -> a.session2 != null && !a.refreshingSession);
        refreshed.put(session.objectId, new AccountStore(app()).loadSession());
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

    /** What the app's WebView client answers the WebView's GET of url. */
    private static android.webkit.WebResourceResponse get(WebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldInterceptRequest(page, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    /** The page's HTML, once the app's WebView client serves each script it names (a bundled file sets no status: the WebView reads 200). */
    private static String loaded(WebView page) throws Exception {
        String html = new String(get(page, page.getUrl()).getData().readAllBytes());
        java.util.regex.Matcher script = java.util.regex.Pattern.compile("<script src=\"([^\"]+)\"").matcher(html);
        while (script.find()) {
            android.webkit.WebResourceResponse file = get(page, java.net.URI.create(page.getUrl()).resolve(script.group(1)).toString());
            assertEquals(script.group(1), 200, file.getStatusCode() == 0 && file.getData() != null ? 200 : file.getStatusCode());
        }
        return html;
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
            String html = loaded(people);
            assertTrue(html.contains("ask('people', { companyId: companyId, offset: 0 })") && html.contains("id=\"people\""));
            String origin = "https://company-people.eagle.local";
            assertTrue(pageAsks(people, "EagleCompanyPeople", origin, "companies", new JSONObject(), companyId));
            assertTrue(pageAsks(people, "EagleCompanyPeople", origin, "people", new JSONObject().put("companyId", companyId).put("offset", 0),
                    "\"Ann\"", "\"owner\"", "\"Ben\"", "ben@example.org"));

            Ui.click(ann, "Company workspace");
            WebView workspace = ((CompanyWorkspaceActivity) next(ann)).webView;
            loaded(workspace);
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

    /** The company icon's camera photo is still taken up when the Company screen was rebuilt while the camera ran. */
    @Test
    public void aCompanyIconPhotoSurvivesTheScreenBeingRebuiltDuringTheCamera() throws Exception {
        org.robolectric.android.controller.ActivityController<CompanySettingsActivity> screen = Robolectric.buildActivity(CompanySettingsActivity.class,
                new Intent(app(), CompanySettingsActivity.class).putExtra("eagle_demo", true)).setup();
        screen.get().launchCamera();
        screen.recreate();
        CompanySettingsActivity again = screen.get();
        java.nio.file.Files.write(new java.io.File(again.getFilesDir(), "dw-avatars/company-icon-capture.jpg").toPath(), new byte[] {1});
        again.onActivityResult(6202, Activity.RESULT_OK, null);
        assertEquals("Preparing photo...", ShadowToast.getTextOfLatestToast());
    }

    /** Cat approves Ann's request to join Yard from Yard's Group info (ActionClickListener7 5). */
    @Test
    public void theOwnerApprovesAJoinRequestFromInsideTheGroup() throws Exception {
        standIn();
        try {
            Session cat = Ui.signedInAs("cat@example.org", "Cat", "cat");
            String companyId = register(cat, "Yard", "yard").getString("companyId");
            rpc(Ui.account("ann@example.org", "Ann", "ann"), "dw_join_company_group", new JSONObject().put("company_id", companyId));
            MainActivity c = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(c), "Yard") != null));
            Ui.click(c, "Yard");
            DialogJoinsTest.tapDescribed(c, "Chat options");
            DialogJoinsTest.menuItem("Group info");
            assertTrue(Ui.waitForText(c, 5, "Ann \u00b7 Yard"));
            ((ViewGroup) Ui.find(c, "Ann \u00b7 Yard").getParent()).getChildAt(1).performClick();
            assertTrue(Ui.waitForText(c, 5, "No join requests waiting."));
            assertEquals("Join request approved.", ShadowToast.getTextOfLatestToast());
            assertTrue(rpc(cat, "dw_group_members", new JSONObject().put("conversation_id", c.currentChat.id)).asArray().toString().contains("ann@example.org"));
        } finally {
            Ui.backend.stop();
        }
    }

    /** Dan's New group on a fresh phone lists his contacts before Contacts is opened; Ben, approved in Yard's Group info, shows among its members (#90). */
    @Test
    public void newGroupListsTheContactsAndAnApprovedAskerShowsInGroupInfo() throws Exception {
        standIn();
        try {
            Session dan = Ui.signedInAs("dan@example.org", "Dan", "dan");
            for (Session peer : new Session[] {Ui.account("ann@example.org", "Ann", "ann"), Ui.account("dee@example.org", "Dee", "dee")})
                rpc(peer, "dw_accept_contact", new JSONObject().put("contact_id", rpc(dan, "dw_request_contact", new JSONObject().put("target_email", peer.email)).asObject().getString("id")));
            String companyId = register(dan, "Yard", "yard").getString("companyId");
            rpc(Ui.account("ben@example.org", "Ben", "ben"), "dw_join_company_group", new JSONObject().put("company_id", companyId));
            rpc(Ui.account("eve@example.org", "Eve", "eve"), "dw_join_company_group", new JSONObject().put("company_id", companyId));
            MainActivity d = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(ChatJobsTest.syncUntil(() -> Ui.find(Ui.root(d), "Yard") != null));
            Ui.click(d, "New group");
            assertTrue(Ui.waitFor(5, () -> ShadowDialog.getLatestDialog() != null && Ui.find(dialog(), "Ann") != null && Ui.find(dialog(), "Dee") != null));
            ShadowDialog.getLatestDialog().dismiss();
            Ui.click(d, "Yard");
            DialogJoinsTest.tapDescribed(d, "Chat options");
            DialogJoinsTest.menuItem("Group info");
            assertTrue(Ui.waitForText(d, 5, "Ben \u00b7 Yard"));
            ((ViewGroup) Ui.find(d, "Ben \u00b7 Yard").getParent()).getChildAt(1).performClick();
            assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(d), "Members (2)") != null && Ui.find(Ui.root(d), "Ben") != null
                    && Ui.find(Ui.root(d), "Eve \u00b7 Yard") != null));
            // A reject still asks first.
            ((ViewGroup) Ui.find(d, "Eve \u00b7 Yard").getParent()).getChildAt(2).performClick();
            assertTrue(dialogText().contains("Reject join request?"));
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

    /** Ben asks to join Dan's company; Dan's "Group join request" alert opens Join requests in his app (MainActivityTask4 6). */
    @Test
    public void theJoinRequestAlertOpensJoinRequests() throws Exception {
        standIn();
        try {
            Session danSession = Ui.account("dan@example.org", "Dan", "dan");
            register(danSession, "Acme Works", "acme");
            MainActivity ben = access(Ui.account("ben@example.org", "Ben", "ben"));
            Ui.click(ben, "Join a company");
            Ui.type(ben, "Company name or handle", "acme");
            Ui.click(ben, "Search");
            assertTrue(Ui.waitForText(ben, 5, "Ask to join"));
            Ui.click(ben, "Ask to join");
            assertTrue(Ui.waitForText(ben, 5, "@acme · Not verified · Join request pending"));

            new AccountStore(app()).saveSession(danSession);
            org.robolectric.android.controller.ActivityController<MainActivity> dan = Robolectric.buildActivity(MainActivity.class).setup();
            Ui.settle(dan.get());
            shadowOf((android.app.Application) app()).grantPermissions("android.permission.POST_NOTIFICATIONS");
            dan.pause().stop();
            MessagePollingService alerts = Robolectric.buildService(MessagePollingService.class,
                    new Intent(app(), MessagePollingService.class).setAction("com.dw.communication.START_ALERTS")).create().startCommand(0, 1).get();
            alerts.requestSyncNow();
            android.app.Notification[] alert = new android.app.Notification[1];
            assertTrue(Ui.waitFor(8, () -> {
                for (android.app.Notification n : shadowOf(app().getSystemService(android.app.NotificationManager.class)).getAllNotifications())
                    if ("Group join request".equals(n.extras.getString(android.app.Notification.EXTRA_TITLE))) alert[0] = n;
                return alert[0] != null;
            }));
            alerts.onDestroy();
            dan.restart().resume().newIntent(shadowOf(alert[0].contentIntent).getSavedIntent());
            assertTrue(Ui.waitForText(dan.get(), 5, "Ben · Acme Works"));
            assertTrue(Ui.find(dan.get(), "Join requests") != null);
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

            // The site's code as its QR shows it: a forged one is refused, the real one is kept under the site's name.
            Ui.click(attendance, "Chennai office · company site");
            AttendanceActivity at = (AttendanceActivity) attendance;
            String code = AttestationTokens.buildToken(new SiteInfo(at.site.optString("id"), at.site.optString("name"), false, 0, 0, 150),
                    AttendanceActivity.decodeKey(at.site.optString("key")), System.currentTimeMillis());
            Ui.click(attendance, "All sites");
            Ui.click(attendance, "Check in");
            at.onActivityResult(7702, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.replaceFirst(":[0-9a-f]{8}:", ":00000000:")));
            Ui.click(attendance, "Save record");
            assertTrue(Ui.waitFor(5, () -> dialogText().contains("This site code could not be verified.")));
            at.onActivityResult(7702, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
            Ui.click(attendance, "Arrival");
            Ui.click(attendance, "Save record");
            assertTrue(Ui.waitFor(5, () -> "Check-in recorded.".equals(ShadowToast.getTextOfLatestToast())));
            Ui.click(attendance, "My attendance on the server");
            assertTrue(Ui.waitFor(5, () -> dialogText().contains("Arrival · Chennai office")));

            // The export: the company's check-ins as CSV, saved where the owner picks.
            Ui.click(attendance, "Sites");
            Ui.click(attendance, "Export company records");
            assertTrue(Ui.waitFor(5, () -> at.pendingCsv != null));
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            Uri file = Uri.parse("content://picked/attendance.csv");
            shadowOf(at.getContentResolver()).registerOutputStream(file, saved);
            shadowOf(at).receiveResult(shadowOf(at).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
            assertTrue(Ui.waitFor(5, () -> "Attendance export saved.".equals(ShadowToast.getTextOfLatestToast())));
            String[] lines = saved.toString().split("\n");
            assertEquals("name,email,kind,site,at,level,status", lines[0]);
            assertTrue(saved.toString(), lines.length == 4 && lines[1].startsWith("Ann,ann@example.org,arrival,,") && lines[3].startsWith("Ann,ann@example.org,arrival,Chennai office,"));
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
            // The check's result redraws Settings' row.
            Ui.click(a, "Settings");
            assertTrue(Ui.waitForText(a, 5, "Encrypted messages to phones nearby"));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void theNearbyRowShowsItsSubtitleForAnAssignedAccountOnEachLaunch() throws Exception {
        standIn();
        try {
            Session owner = Ui.account("admin@example.com", "Admin", "admin");
            Session ben = Ui.account("ben@example.org", "Ben", "ben");
            rpc(owner, "dw_owner_set_feature_grant", new JSONObject().put("target_user_id", ben.objectId)
                    .put("feature_key_value", "nearby_bluetooth").put("enabled_value", true));
            // Each launch refreshes the stored session while the access check runs.
            for (int launch = 1; launch <= 6; launch++) {
                MainActivity a = settings(launch == 1 ? ben : new AccountStore(app()).loadSession());
                assertTrue("launch " + launch, Ui.find(Ui.root(a), "Encrypted messages to phones nearby") != null);
            }
        } finally {
            Ui.backend.stop();
        }
    }

    private static final String PEOPLE = "https://company-people.eagle.local", WORKSPACE = "https://company-workspace.eagle.local";

    /** The page's bridge object: EagleCompanyPeople or EagleCompanyWorkspace. */
    private static String bridge(WebView page) {
        return page.getContext() instanceof CompanyPeopleActivity ? "EagleCompanyPeople" : "EagleCompanyWorkspace";
    }

    /** Posts {id, action, payload} as the page does; returns the id. */
    private static String post(WebView page, String action, JSONObject payload) throws Exception {
        String id = "q" + SupportLibWebViewChromiumFactory.replies(page).size() + action;
        SupportLibWebViewChromiumFactory.postFromPage(page, bridge(page), bridge(page).endsWith("People") ? PEOPLE : WORKSPACE,
                new JSONObject().put("id", id).put("action", action).put("payload", payload).toString());
        return id;
    }

    /** The app's answer to the page's request ({ok, value} or {ok:false, error}). */
    private static JSONObject ask(WebView page, String action, JSONObject payload) throws Exception {
        String id = post(page, action, payload);
        String[] reply = new String[1];
        Ui.waitFor(5, () -> (reply[0] = SupportLibWebViewChromiumFactory.replies(page).stream().filter(r -> r.contains("\"" + id + "\"")).findFirst().orElse(null)) != null);
        JSONObject answer = new JSONObject(reply[0]);
        return answer.optJSONObject("result") != null ? answer.getJSONObject("result") : answer;
    }

    /** The page (Company people or Company workspace) as the account opens it from Settings → Access. */
    private static WebView open(Session session, String label) throws Exception {
        MainActivity main = access(session);
        Ui.click(main, label);
        Activity page = next(main);
        return page instanceof CompanyPeopleActivity ? ((CompanyPeopleActivity) page).webView : ((CompanyWorkspaceActivity) page).webView;
    }

    /** A company of the owner's that the super admin has verified. */
    private static String verified(Session admin, Session owner, String name, String handle) throws Exception {
        String companyId = register(owner, name, handle).getString("companyId");
        rpc(admin, "dw_admin_verify_company_group", new JSONObject().put("company_id", companyId).put("approved", true));
        return companyId;
    }

    /** The member asks to join the owner's company and the owner approves. */
    private static void joins(Session owner, Session member, String companyId) throws Exception {
        rpc(member, "dw_join_company_group", new JSONObject().put("company_id", companyId));
        String request = rpc(owner, "dw_list_company_join_requests", new JSONObject().put("company_id", companyId)).asArray().getJSONObject(0).getString("id");
        rpc(owner, "dw_review_join_request", new JSONObject().put("request_id", request).put("approve", true));
    }

    /** An owner, or a second account, at the stand-in's company people service. */
    private static JSONObject people(Session session, String action, JSONObject payload) throws Exception {
        app.remote.BackendClient client = new app.remote.BackendClient(new app.remote.BackendClient(app(), 6));
        return ((BackendApi) client.secondary).request("POST", "/team-api/v1/company-people", session.sessionToken,
                new JSONObject().put("action_value", action).put("payload", payload), false).asObject();
    }

    private static void httpsStandIn() throws Exception {
        standIn();
        app().getSharedPreferences("dw_config", Context.MODE_PRIVATE).edit()
                .putString("supabase_url", Ui.backend.httpsUrl()).putString("app_link_url", Ui.backend.httpsUrl()).commit();
    }

    /** Import from a CSV file: the picked file, a preview with a bad row, its rows to fix saved, the commit refused until the company is verified; the directory lists the invited. */
    @Test
    public void theOwnerImportsPeopleFromACsvFile() throws Exception {
        httpsStandIn();
        try {
            Session admin = Ui.account("admin@example.com", "Admin", "admin");
            Session ann = Ui.account("ann@example.org", "Ann", "ann");
            String acme = register(ann, "Acme Works", "acme").getString("companyId");
            WebView page = open(ann, "Company people");
            Activity people = (Activity) page.getContext();
            ShadowContentResolver.registerProviderInternal("picked", new android.content.ContentProvider() {
                public boolean onCreate() { return true; }
                public String getType(Uri uri) { return "text/csv"; }
                public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                    android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
                    cursor.addRow(new Object[] {uri.getLastPathSegment(), 60L});
                    return cursor;
                }
                public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
                public int delete(Uri uri, String selection, String[] args) { return 0; }
                public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
            });
            Uri file = Uri.parse("content://picked/people.csv");
            shadowOf(people.getContentResolver()).registerInputStream(file, new ByteArrayInputStream("name,email\nDan Diaz,dan@example.org\nEve,not-an-email\n".getBytes()));
            post(page, "pickFile", new JSONObject());
            shadowOf(people).receiveResult(shadowOf(people).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
            assertTrue(Ui.waitFor(5, () -> SupportLibWebViewChromiumFactory.replies(page).toString().contains("\"name\":\"people.csv\"")));

            JSONArray rows = new JSONArray().put(new JSONObject().put("name", "Dan Diaz").put("email", "dan@example.org"))
                    .put(new JSONObject().put("name", "Eve").put("email", "not-an-email"));
            JSONObject preview = ask(page, "preview", new JSONObject().put("companyId", acme).put("rows", rows)).getJSONObject("value");
            assertEquals("Email is not valid.", preview.getJSONArray("problems").getJSONObject(0).getString("problem"));
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            Uri fix = Uri.parse("content://picked/rows-to-fix.csv");
            shadowOf(people.getContentResolver()).registerOutputStream(fix, saved);
            post(page, "saveCsv", new JSONObject().put("name", "company-people-rows-to-fix.csv").put("data", "name,email\nEve,not-an-email\n"));
            shadowOf(people).receiveResult(shadowOf(people).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(fix));
            assertTrue(Ui.waitFor(5, () -> SupportLibWebViewChromiumFactory.replies(page).toString().contains("\"value\":true")));
            assertEquals("name,email\nEve,not-an-email\n", saved.toString());

            JSONObject commit = new JSONObject().put("companyId", acme).put("rows", new JSONArray().put(rows.get(0))).put("batchId", preview.getString("batchId"));
            assertEquals("Company verification is required before sending bulk invitations.", ask(page, "commit", commit).getString("error"));
            rpc(admin, "dw_admin_verify_company_group", new JSONObject().put("company_id", acme).put("approved", true));
            assertTrue(ask(page, "commit", commit).getBoolean("ok"));
            WebView workspace = open(ann, "Company workspace");
            assertTrue(ask(workspace, "directory", new JSONObject()).toString().contains("\"name\":\"Dan Diaz\",\"email\":\"dan@example.org\",\"role\":\"invited\""));
        } finally {
            Ui.backend.stop();
        }
    }

    /** While the workspace's file pick is open, a message of the page without its payload leaves the pick pending: a second pick is told to wait. */
    @Test
    public void aMessageWithoutPayloadLeavesThePendingFilePickInPlace() throws Exception {
        httpsStandIn();
        try {
            Session ann = Ui.account("ann@example.org", "Ann", "ann");
            register(ann, "Acme Works", "acme");
            WebView page = open(ann, "Company workspace");
            post(page, "pickFile", new JSONObject());
            SupportLibWebViewChromiumFactory.postFromPage(page, bridge(page), WORKSPACE, new JSONObject().put("id", "q9").put("action", "home").put("data", "").toString());
            assertEquals("Finish the current request first.", ask(page, "pickFile", new JSONObject()).getString("error"));
        } finally {
            Ui.backend.stop();
        }
    }

    /** Company people's file pick asked with a payload is refused, and the page's next request is taken up, not told to wait. */
    @Test
    public void aRefusedFilePickLeavesCompanyPeopleFreeForTheNextRequest() throws Exception {
        httpsStandIn();
        try {
            Session ann = Ui.account("ann@example.org", "Ann", "ann");
            register(ann, "Acme Works", "acme");
            WebView page = open(ann, "Company people");
            String refused = post(page, "pickFile", new JSONObject().put("x", 1));
            JSONObject companies = ask(page, "companies", new JSONObject());
            assertEquals("", companies.optString("error"));
            assertTrue(companies.getJSONObject("value").toString().contains("Acme Works"));
            assertTrue(SupportLibWebViewChromiumFactory.replies(page).stream().anyMatch(r -> r.contains(refused) && r.contains("The document or request could not be opened.")));
        } finally {
            Ui.backend.stop();
        }
    }

    /** Ben accepts Acme Labs' invitation and declines Cyco's; Ann revokes Fay's; Back closes the page's dialog first. */
    @Test
    public void aMemberAcceptsAndDeclinesInvitationsAndTheOwnerRevokesOne() throws Exception {
        httpsStandIn();
        try {
            Session admin = Ui.account("admin@example.com", "Admin", "admin");
            Session ann = Ui.account("ann@example.org", "Ann", "ann"), ben = Ui.account("ben@example.org", "Ben", "ben"), cy = Ui.account("cy@example.org", "Cy", "cy");
            joins(ann, ben, register(ann, "Acme Works", "acme").getString("companyId"));
            String labs = verified(admin, ann, "Acme Labs", "labs"), cyco = verified(admin, cy, "Cyco", "cyco");
            for (Object[] invite : new Object[][] {{ann, labs, "ben@example.org"}, {ann, labs, "fay@example.org"}, {cy, cyco, "ben@example.org"}}) {
                String batch = people((Session) invite[0], "preview", new JSONObject().put("companyId", invite[1])
                        .put("rows", new JSONArray().put(new JSONObject().put("name", "Someone").put("email", invite[2])))).getString("batchId");
                people((Session) invite[0], "commit", new JSONObject().put("companyId", invite[1]).put("batchId", batch));
            }
            WebView page = open(ben, "Company people");
            JSONArray invitations = ask(page, "companies", new JSONObject()).getJSONObject("value").getJSONArray("invitations");
            assertEquals("Acme Labs", invitations.getJSONObject(0).getString("companyName"));
            assertTrue(ask(page, "accept", new JSONObject().put("invitationId", invitations.getJSONObject(0).getString("id"))).getBoolean("ok"));
            assertTrue(ask(page, "decline", new JSONObject().put("invitationId", invitations.getJSONObject(1).getString("id"))).getBoolean("ok"));
            JSONObject mine = ask(page, "companies", new JSONObject()).getJSONObject("value");
            assertTrue(mine.toString(), mine.toString().contains("Acme Labs") && !mine.toString().contains("Cyco") && mine.getJSONArray("invitations").length() == 0);

            page = open(ann, "Company people");
            JSONObject fay = ask(page, "people", new JSONObject().put("companyId", labs)).getJSONObject("value").getJSONArray("invitations").getJSONObject(0);
            assertEquals("fay@example.org", fay.getString("email"));
            assertTrue(ask(page, "revoke", new JSONObject().put("invitationId", fay.getString("id")).put("companyId", labs)).getBoolean("ok"));
            assertEquals(0, ask(page, "people", new JSONObject().put("companyId", labs)).getJSONObject("value").getJSONArray("invitations").length());
            CompanyPeopleActivity activity = (CompanyPeopleActivity) page.getContext();
            activity.onBackPressed();
            assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("document.querySelector('.company-people-dialog')"));
            assertTrue(!activity.isFinishing());
        } finally {
            Ui.backend.stop();
        }
    }

    /** Dan and Eve, in no company, each accept one of Ann's invitations and are in her directory; accepting it again fails; signed out, the page refuses. */
    @Test
    public void peopleInNoCompanyAcceptAnInvitation() throws Exception {
        httpsStandIn();
        try {
            Session admin = Ui.account("admin@example.com", "Admin", "admin"), ann = Ui.account("ann@example.org", "Ann", "ann");
            Session dan = Ui.account("dan@example.org", "Dan", "dan"), eve = Ui.account("eve@example.org", "Eve", "eve");
            String acme = verified(admin, ann, "Acme Works", "acme");
            JSONObject rows = new JSONObject().put("companyId", acme).put("rows", new JSONArray()
                    .put(new JSONObject().put("name", "Dan").put("email", "dan@example.org")).put(new JSONObject().put("name", "Eve").put("email", "eve@example.org")));
            people(ann, "commit", rows.put("batchId", people(ann, "preview", rows).getString("batchId")));
            WebView page = null;
            String invitation = null;
            for (Session invited : new Session[] {dan, eve}) {
                page = open(invited, "Company people");
                JSONObject mine = ask(page, "companies", new JSONObject()).getJSONObject("value");
                assertEquals("Acme Works", mine.getJSONArray("invitations").getJSONObject(0).getString("companyName"));
                invitation = mine.getJSONArray("invitations").getJSONObject(0).getString("id");
                assertTrue(ask(page, "accept", new JSONObject().put("invitationId", invitation)).getBoolean("ok"));
            }
            assertEquals("The company service could not complete the request.", ask(page, "accept", new JSONObject().put("invitationId", invitation)).getString("error"));
            String directory = ask(open(ann, "Company workspace"), "directory", new JSONObject()).toString();
            assertTrue(directory, directory.contains("\"name\":\"Dan\",\"email\":\"dan@example.org\",\"role\":\"member\"")
                    && directory.contains("\"name\":\"Eve\",\"email\":\"eve@example.org\",\"role\":\"member\""));
            signedOut(eve, (Activity) page.getContext(), "Sign in to a compatible company service to continue.");
        } finally {
            Ui.backend.stop();
        }
    }

    /** The account signs out from Settings; the page, opened again as it was (from recents), refuses with its message. */
    private static void signedOut(Session session, Activity page, String refusal) throws Exception {
        MainActivity main = access(session);
        Ui.click(main, "Settings");
        Ui.click(main, "Sign out");
        assertTrue(Ui.waitForText(main, 5, "Create account"));
        Activity again = Robolectric.buildActivity(page.getClass(), page.getIntent()).setup().get();
        Ui.find(again, refusal);
    }

    /** Ann makes Ben an admin, which his page shows; she announces, Ben reads it, and she sees who has (herself too); spaces, adoption and audit answer. */
    @Test
    public void theOwnerSetsARoleAnnouncesAndSeesWhoHasRead() throws Exception {
        httpsStandIn();
        try {
            Session ann = Ui.account("ann@example.org", "Ann", "ann"), ben = Ui.account("ben@example.org", "Ben", "ben"), cy = Ui.account("cy@example.org", "Cy", "cy");
            String acme = register(ann, "Acme Works", "acme").getString("companyId");
            joins(ann, ben, acme);
            joins(ann, cy, acme);
            WebView page = open(ann, "Company workspace");
            assertTrue(ask(page, "setRole", new JSONObject().put("userId", ben.objectId).put("role", "admin")).getBoolean("ok"));
            assertEquals("Choose a member other than the owner.", ask(page, "setRole", new JSONObject().put("userId", ann.objectId).put("role", "member")).getString("error"));
            String news = ask(page, "announce", new JSONObject().put("text", "Office closed Friday")).getJSONObject("value").getJSONObject("announcement").getString("id");

            page = open(ben, "Company workspace");
            JSONObject home = ask(page, "home", new JSONObject()).getJSONObject("value");
            assertEquals("admin", home.getString("role"));
            assertEquals("Office closed Friday", home.getJSONArray("announcements").getJSONObject(0).getString("text"));
            ask(page, "ack", new JSONObject().put("announcementId", news));

            // The poster has read her own: her list and "Who has read it" both count her.
            page = open(ann, "Company workspace");
            assertTrue(ask(page, "home", new JSONObject()).getJSONObject("value").getJSONArray("announcements").getJSONObject(0).getBoolean("read"));
            assertEquals("{\"text\":\"Office closed Friday\",\"read\":[\"Ann\",\"Ben\"],\"unread\":[\"Cy\"]}",
                    ask(page, "announcementStatus", new JSONObject().put("announcementId", news)).getJSONObject("value").toString());
            assertEquals("Acme Works", ask(page, "spaces", new JSONObject()).getJSONObject("value").getJSONArray("spaces").getJSONObject(0).getString("name"));
            assertEquals(3, ask(page, "adoption", new JSONObject()).getJSONObject("value").getInt("members"));
            assertTrue(ask(page, "audit", new JSONObject()).toString().contains("Ben is now admin"));
        } finally {
            Ui.backend.stop();
        }
    }

    /** Ann's invite link, shared and copied, opens the workspace in the app of Gil, in no company, with its code; he joins and is welcomed; a revoked link is refused; signed out, the page refuses. */
    @Test
    public void anInviteLinkOpensTheWorkspaceToJoinAndARevokedOneIsRefused() throws Exception {
        httpsStandIn();
        try {
            Session ann = Ui.account("ann@example.org", "Ann", "ann"), gil = Ui.account("gil@example.org", "Gil", "gil");
            String acme = register(ann, "Acme Works", "acme").getString("companyId");
            WebView page = open(ann, "Company workspace");
            JSONObject link = ask(page, "createLink", new JSONObject()).getJSONObject("value").getJSONObject("link");
            JSONObject revoked = ask(page, "createLink", new JSONObject()).getJSONObject("value").getJSONObject("link");
            ask(page, "revokeLink", new JSONObject().put("linkId", revoked.getString("id")));
            ask(page, "share", new JSONObject().put("text", "Join Acme Works on Eagle: " + link.getString("url")).put("title", "Join on Eagle"));
            Intent shared = shadowOf((Activity) page.getContext()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(link.getString("url")));
            ask(page, "copy", new JSONObject().put("text", link.getString("url")));
            assertEquals(link.getString("url"), ((android.content.ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

            for (JSONObject opened : new JSONObject[] {link, revoked}) {
                new AccountStore(app()).saveSession(refreshed.getOrDefault(gil.objectId, gil));
                MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(opened.getString("url")))).setup().get();
                assertTrue(Ui.waitFor(5, () -> shadowOf(main).peekNextStartedActivity() != null));
                refreshed.put(gil.objectId, new AccountStore(app()).loadSession());
                page = ((CompanyWorkspaceActivity) next(main)).webView;
                JSONObject join = ask(page, "ready", new JSONObject()).getJSONObject("value").getJSONObject("join");
                assertEquals(opened.getString("code"), join.getString("code"));
                JSONObject joined = ask(page, "join", join);
                if (opened == revoked) {
                    assertEquals("This invite link was revoked. Ask for a new one.", joined.getString("error"));
                } else {
                    assertEquals("Acme Works", joined.getJSONObject("value").getJSONObject("company").getString("name"));
                    ask(page, "welcomed", new JSONObject().put("companyId", acme));
                    assertTrue(ask(page, "home", new JSONObject().put("companyId", acme)).getJSONObject("value").getBoolean("welcomed"));
                }
            }
            signedOut(gil, (Activity) page.getContext(), "Sign in to a supported company account to continue.");
        } finally {
            Ui.backend.stop();
        }
    }

    /** Users (DeferredUiTask 0): the admin's 12 accounts fit one page of 25; "ben" finds Ben and Reuben; Disabled lists the one turned off. */
    @Test
    public void adminSearchesPagesAndFiltersUsers() throws Exception {
        standIn();
        try {
            Session ann = Ui.account("admin@example.com", "Ann", "ann");
            Ui.account("ben@example.org", "Ben", "ben");
            Ui.account("reuben@example.org", "Reuben", "reuben");
            for (int i = 0; i < 8; i++) Ui.account("u" + i + "@example.org", "User " + i, "user" + i);
            Session dee = Ui.account("dee@example.org", "Dee", "dee");
            rpc(ann, "dw_admin_set_user_active", new JSONObject().put("target_user_id", dee.objectId).put("active", false));
            MainActivity a = access(ann);
            Ui.click(a, "Users");
            assertTrue(Ui.waitForText(a, 5, "1-12 / 12"));
            assertTrue(!Ui.find(a, "Next").isEnabled() && !Ui.find(a, "Prev").isEnabled());
            Ui.type(a, "Search users", "ben");
            DialogJoinsTest.tapDescribed(a, "Search");
            assertTrue(Ui.waitForText(a, 5, "1-2 / 2"));
            Ui.find(a, "Reuben");
            Ui.type(a, "Search users", "");
            ((android.widget.Spinner) Ui.find(a, "All").getParent()).setSelection(2);
            assertTrue(Ui.waitForText(a, 5, "1-1 / 1"));
            Ui.find(a, "Dee");
        } finally {
            Ui.backend.stop();
        }
    }

    /** Assign Nearby direct (ActivityActionTask 2): the owner assigns Ben, whose Settings then show Nearby, and removes it; a search with no match says so. */
    @Test
    public void ownerAssignsAndRemovesBensNearbyAccess() throws Exception {
        standIn();
        try {
            Session ben = Ui.account("ben@example.org", "Ben", "ben");
            Ui.account("cy@example.org", "Cy", "cy");
            MainActivity a = access(Ui.account("admin@example.com", "Ann", "ann"));
            Ui.click(a, "Assign Nearby direct");
            assertTrue(Ui.waitForText(a, 5, "1-3 / 3"));
            Ui.type(a, "Search by e-mail", "ben");
            Ui.click(a, "Search");
            assertTrue(Ui.waitForText(a, 5, "1-1 / 1"));
            View toggle = ((ViewGroup) Ui.find(a, "ben@example.org").getParent().getParent()).getChildAt(2);
            for (boolean on : new boolean[] {true, false}) {
                toggle.performClick();
                assertTrue(Ui.waitFor(5, () -> (on ? "Access assigned" : "Access removed").equals(ShadowToast.getTextOfLatestToast())));
                MainActivity b = settings(on ? ben : new AccountStore(app()).loadSession());
                assertEquals(on, Ui.find(Ui.root(b), "Encrypted messages to phones nearby") != null);
            }
            Ui.type(a, "Search by e-mail", "nobody");
            Ui.click(a, "Search");
            assertTrue(Ui.waitForText(a, 5, "No matching users"));
        } finally {
            Ui.backend.stop();
        }
    }
}
