package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;

import androidx.fragment.app.a_2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.remote.BackendClient;
import drive.Ui;

import static org.robolectric.Shadows.shadowOf;

/** Calls and alerts through MainActivity, the call page and the alert service, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    static final String CHAT = "dm:ann@example.org:ben@example.org";
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void annCallsBenFromTheCallsTabAndFromTheChatAndBackEndsTheCallOnItsPage() throws Exception {
        Ui.pointAtStandIn();
        try {
            Session ben = Ui.account("ben@example.org", "Ben", "ben");
            Ui.signedInAs("ann@example.org", "Ann", "ann");
            Conversation2 chat = new Conversation2(CHAT, "Ben", "", "direct", 0, false);
            chat.peerEmail = "ben@example.org";
            new AccountStore(app).updateConversationCache(new ArrayList<>(java.util.List.of(chat)));
            Ui.waitFor(3, () -> app.getSharedPreferences("dw_local_store", 0).getString("conversations_json", "").contains(CHAT));
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Ui.click(main, "Calls");
            Ui.click(main, "New call");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent audio = started(true, CallActivity.class);
            assertEquals("audio", callAt(ben, audio).callType);
            // The caller's call page heads with the callee's name.
            assertEquals("Ben", audio.getStringExtra("peer_name"));

            shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
            CallActivity page = Robolectric.buildActivity(CallActivity.class, audio).setup().get();
            String url = shadowOf(page.webView).getLastLoadedUrl();
            WebResourceResponse served = shadowOf(page.webView).getWebViewClient().shouldInterceptRequest(page.webView, url);
            String html = new String(served.getData().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("id=\"endButton\"") && html.contains("dw_end_call") && html.contains("DWNative.closeCall()"));
            page.onBackPressed();
            assertEquals("document.getElementById('endButton')?.click()", shadowOf(page.webView).getLastEvaluatedJavascript());

            Ui.click(main, "Chats");
            Ui.click(main, "Ben");
            press(main, "Chat options");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent video = started(true, CallActivity.class);
            assertNotEquals(audio.getStringExtra("call_id"), video.getStringExtra("call_id"));
            assertEquals("video", callAt(ben, video).callType);
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void bensAlertServiceRingsWithAnnsNameAndAnswerOpensTheCallPage() throws Exception {
        Ui.pointAtStandIn();
        try {
            Session ann = Ui.account("ann@example.org", "Ann", "ann");
            Session ben = Ui.signedInAs("ben@example.org", "Ben", "ben");
            MessagePollingService alerts = alertServiceInBackground();
            rpc(ann, "dw_start_call", new JSONObject().put("provider", "supabase").put("form_id", CHAT)
                    .put("file_name", "ben@example.org").put("call_type", "video"));
            alerts.requestSyncNow();
            Notification[] ring = new Notification[1];
            Ui.waitFor(8, () -> (ring[0] = notification("eagle_calls_ringing_v5")) != null);
            assertEquals("Ann", ring[0].extras.getString(Notification.EXTRA_TITLE));
            android.app.PendingIntent answer = ring[0].extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, android.app.PendingIntent.class);
            String callId = shadowOf(answer).getSavedIntent().getStringExtra("incoming_object_id");
            assertTrue(Ui.waitFor(5, () -> "ringing".equals(stateOf(ben, callId))));

            answer.send();
            Ui.idle();
            Intent page = started(true, CallActivity.class);
            assertEquals("callee", page.getStringExtra("role"));
            assertEquals("Ann", page.getStringExtra("peer_name"));
            alerts.onDestroy();
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void theCallsTabCountsBensMissedCallsAndClearsTheCountWhenOpened() throws Exception {
        Ui.pointAtStandIn();
        try {
            Session ann = Ui.account("ann@example.org", "Ann", "ann");
            Session ben = Ui.signedInAs("ben@example.org", "Ben", "ben");
            for (int i = 0; i < 2; i++) {
                rpc(ann, "dw_start_call", new JSONObject().put("provider", "supabase").put("form_id", CHAT).put("call_type", "voice"));
                String callId = ((ArrayList<CallEvent>) new BackendClient(new BackendClient(app, 6)).loadCallsWithFallback(ann).d).get(0).objectId;
                rpc(ann, "dw_end_call", new JSONObject().put("call_id", callId));
            }
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertTrue(Ui.waitForText(main, 5, "Calls (2)"));
            Ui.click(main, "Calls (2)");
            assertTrue(Ui.waitFor(5, () -> Ui.find(Ui.root(main), "Calls (2)") == null && Ui.find(Ui.root(main), "Recent calls") != null));
            // Both rows read missed, at the clock time the server gave.
            assertTrue(Ui.texts(main).toString(), Ui.waitFor(5, () -> Ui.texts(main).stream().filter(t -> t.matches("voice \u00b7 missed \u00b7 \\d\\d:\\d\\d")).count() == 2));
            assertEquals(0, new BackendClient(new BackendClient(app, 6)).loadCallsWithFallback(ben).b);
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void bensFirstMessagesAreNotifiedAndAnImportantOneShowsTheOverlayCard() throws Exception {
        Ui.pointAtStandIn();
        try {
            Session ann = Ui.account("ann@example.org", "Ann", "ann");
            Ui.signedInAs("ben@example.org", "Ben", "ben");
            ShadowSettings.setCanDrawOverlays(true);
            app.getSharedPreferences("dw_config", 0).edit().putBoolean("escalation_overlay", true).commit();
            MessagePollingService alerts = alertServiceInBackground();
            String[] bodies = {"Hello Ben", "Are you there?", "Boiler alarm"};
            for (String body : bodies) {
                rpc(ann, "dw_save_message", new JSONObject().put("conversation_id", CHAT).put("body", body).put("important", body.startsWith("Boiler")));
                alerts.requestSyncNow();
                assertTrue(body, Ui.waitFor(8, () -> notification("eagle_messages_alert_v4", body) != null
                        || notification("eagle_important_messages_alert_v4", body) != null));
            }
            assertEquals("Important - Ann", notification("eagle_important_messages_alert_v4", "Boiler alarm").extras.getString(Notification.EXTRA_TITLE));
            Intent overlay = started(false, EscalationOverlayService.class);
            Robolectric.buildService(EscalationOverlayService.class, overlay).create().startCommand(0, 1);
            Ui.idle();
            assertEquals(1, EscalationOverlayService.overlayState);
            alerts.onDestroy();
        } finally {
            Ui.backend.stop();
        }
    }

    /** Ben's photo without text, left unsent in his chat with Ann, is sent by his alert service without text, not with his address. */
    @Test
    public void bensUnsentPhotoIsSentByTheAlertServiceWithoutText() throws Exception {
        Ui.pointAtStandIn();
        try {
            Session ann = Ui.account("ann@example.org", "Ann", "ann");
            Ui.signedInAs("ben@example.org", "Ben", "ben");
            Conversation2 chat = new Conversation2(CHAT, "Ann", "", "direct", 0, false);
            chat.messages.add(new ChatMessage("local-1", "ben@example.org", "", "", "", "", "", true, true, "image", "https://example.org/yard.jpg", "pending"));
            new AccountStore(app).updateConversationCache(new ArrayList<>(java.util.List.of(chat)));
            MessagePollingService alerts = alertServiceInBackground();
            alerts.requestSyncNow();
            BackendApi api = (BackendApi) new BackendClient(new BackendClient(app, 6)).secondary;
            org.json.JSONArray[] rows = new org.json.JSONArray[1];
            assertTrue(Ui.waitFor(8, () -> {
                try {
                    return (rows[0] = (org.json.JSONArray) api.callRpc("dw_messages", ann.sessionToken, new JSONObject().put("conversation_id", CHAT)).body).length() > 0;
                } catch (Exception e) {
                    return false;
                }
            }));
            assertEquals("", rows[0].getJSONObject(0).optString("body"));
            alerts.onDestroy();
        } finally {
            Ui.backend.stop();
        }
    }

    MessagePollingService alertServiceInBackground() throws Exception {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = started(false, MessagePollingService.class);
        main.pause().stop();
        return Robolectric.buildService(MessagePollingService.class, start).create().startCommand(0, 1).get();
    }

    Notification notification(String channel) {
        return notification(channel, null);
    }

    Notification notification(String channel, String text) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (channel.equals(n.getChannelId()) && (text == null || text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))) return n;
        return null;
    }

    String stateOf(Session who, String callId) {
        a_2 calls = new BackendClient(new BackendClient(app, 6)).loadCallsWithFallback(who);
        for (CallEvent call : (ArrayList<CallEvent>) calls.d) if (call.objectId.equals(callId)) return call.state;
        return null;
    }

    void rpc(Session who, String name, JSONObject args) throws Exception {
        BackendApi api = (BackendApi) new BackendClient(new BackendClient(app, 6)).secondary;
        assertTrue(name, api.request("POST", "/rest/v1/rpc/" + name, who.sessionToken, args, false).ok);
    }

    static void press(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        Ui.root(activity).findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Ui.idle();
    }

    /** The next activity (or service) of this class the app started, skipping others. */
    Intent started(boolean activity, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        Ui.waitFor(8, () -> {
            for (Intent next; found[0] == null && (next = activity ? shadowOf(app).getNextStartedActivity() : shadowOf(app).getNextStartedService()) != null; )
                if (next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        assertNotNull("not started: " + type.getSimpleName(), found[0]);
        return found[0];
    }

    CallEvent callAt(Session who, Intent page) {
        a_2 calls = new BackendClient(new BackendClient(app, 6)).loadCallsWithFallback(who);
        for (CallEvent call : (ArrayList<CallEvent>) calls.d) if (call.objectId.equals(page.getStringExtra("call_id"))) return call;
        throw new AssertionError("no such call at the backend");
    }
}
