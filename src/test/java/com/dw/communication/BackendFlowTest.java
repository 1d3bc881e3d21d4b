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
}
