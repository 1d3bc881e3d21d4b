package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.remote.BackendClient;
import supabase.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackendFlowTest {
    private BackendStandIn backend;
    private BackendClient client;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        backend = BackendStandIn.start(0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("dw_config", Context.MODE_PRIVATE).edit()
                .putString("backend_provider", "supabase")
                .putString("supabase_url", backend.url())
                .putString("supabase_anon_key", backend.anonKey())
                .apply();
        client = new BackendClient(new BackendClient(context, 6));
    }

    @After
    public void stopTheStandIn() {
        backend.stop();
    }

    private Session signUpAndIn(String email, String name, String nickname) throws Exception {
        BackendApi api = (BackendApi) client.secondary;
        assertTrue(api.signUp(email, "secret-pass", name, "", "Germany", nickname).ok);
        JsonPayload answer = api.request("POST", "/auth/v1/token?grant_type=password", "",
                new JSONObject().put("email", email).put("password", "secret-pass"), false);
        assertTrue(answer.message, answer.ok);
        return client.buildSession(null, email, "", "English", answer.asObject());
    }

    @Test
    public void signedUpPeopleRequestAndAcceptAContact() throws Exception {
        Session ann = signUpAndIn("ann@example.org", "Ann", "ann");
        Session ben = signUpAndIn("ben@example.org", "Ben", "ben");
        assertTrue(ann.signedIn);
        assertEquals("Ann", ann.displayName);

        JSONObject requested = client.invokeCloudFunction(ann, "dw_request_contact",
                new JSONObject().put("target_email", "ben@example.org"));
        assertNotNull(requested.optString("error"), requested.optJSONObject("result"));

        ListResult pending = client.loadPendingContactRequests(ben);
        assertEquals(1, pending.items.size());
        ContactInvite invite = (ContactInvite) pending.items.get(0);
        assertEquals("ann@example.org", invite.peerId);

        JSONObject accepted = client.invokeCloudFunction(ben, "dw_accept_contact",
                new JSONObject().put("contact_id", invite.id));
        assertEquals("accepted", accepted.getJSONObject("result").getString("status"));
        ContactInvite contact = (ContactInvite) client.listContacts(ann).items.get(0);
        assertEquals("ben@example.org", contact.peerId);
        assertTrue(contact.isAccepted());
    }

    @Test
    public void aGroupChatMessageAndFormReachTheOtherMember() throws Exception {
        Session ann = signUpAndIn("ann@example.org", "Ann", "ann");
        Session ben = signUpAndIn("ben@example.org", "Ben", "ben");
        JSONObject group = new JSONObject().put("title", "Plant").put("type", "Group")
                .put("members", new org.json.JSONArray().put("ben@example.org"));
        JSONObject created = client.invokeCloudFunction(ann, "dw_create_conversation", new JSONObject().put("payload", group));
        String conversationId = created.getJSONObject("result").getString("conversationId");
        Conversation2 chat = new Conversation2(conversationId, "Plant", "", "Group", 0, false);

        ChatMessage message = new ChatMessage("m-1", "ann@example.org", "Shift starts at six", "en", "", "", "", true, false);
        assertTrue(client.sendMessage(chat, message, ann).c);
        JSONObject synced = client.invokeCloudFunction(ben, "dw_sync_message_deltas",
                new JSONObject().put("conversation_key", conversationId).put("known_cursor", "").put("row_limit", 180));
        assertTrue(synced.getJSONObject("result").toString().contains("Shift starts at six"));

        app.async.CallTask form = client.createForm(chat, new JSONObject().put("title", "Safety check"), ann);
        assertTrue(String.valueOf(form.callback), form.flag);

        JSONObject company = client.invokeCloudFunction(ann, "dw_register_company_group",
                new JSONObject().put("payload", new JSONObject().put("name", "Northwind").put("handle", "northwind")));
        String companyId = company.getJSONObject("result").getString("companyId");
        client.invokeCloudFunction(ben, "dw_join_company_group", new JSONObject().put("company_id", companyId));
        JSONObject requests = client.invokeCloudFunction(ann, "dw_list_company_join_requests",
                new JSONObject().put("company_id", companyId));
        assertTrue(requests.toString(), requests.toString().contains("ben@example.org"));
    }
}
