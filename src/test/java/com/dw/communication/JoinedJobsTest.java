package com.dw.communication;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import drive.Ui;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Jobs that the first commit's listeners do once joined where the app creates them (issue 26). */
@RunWith(RobolectricTestRunner.class)
public class JoinedJobsTest {
    private static Activity open() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        return a;
    }

    @Test
    public void searchOnTheChatListFindsPeopleAfterTypingPauses() throws Exception {
        Ui.pointAtStandIn();
        try {
            Ui.signedInAs("ann@example.org", "Ann", "ann");
            ArrayList<Contact> users = new ArrayList<>();
            users.add(new Contact("u1", "ben@example.org", "Ben Baker", "English", "", "", "", "", "ben", false, true));
            new AccountStore(RuntimeEnvironment.getApplication()).saveUsers(users);
            Activity a = open();
            Ui.type(a, "Search chats", "ben");
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertTrue(Ui.texts(a).toString(), Ui.find(Ui.root(a), "Ben Baker") != null && Ui.find(Ui.root(a), "1 result") != null);
            Ui.type(a, "Search chats", "");
            assertTrue(Ui.texts(a).toString(), Ui.find(Ui.root(a), "Ben Baker") == null);
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void tappingASettingsRowFlipsItsSwitch() throws Exception {
        Ui.pointAtStandIn();
        try {
            Ui.signedInAs("ann@example.org", "Ann", "ann");
            Activity a = open();
            Ui.click(a, "Settings");
            Ui.click(a, "Translation");
            Ui.click(a, "Speak translations");
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("dw_config", Context.MODE_PRIVATE).getBoolean("spoken_translation", false));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void anAdminSwitchesTranslationDiagnosticsOn() throws Exception {
        Ui.pointAtStandIn();
        try {
            Session s = Ui.account("ann@example.org", "Ann", "ann");
            new AccountStore(RuntimeEnvironment.getApplication()).saveSession(new Session(s.email, s.displayName, true, s.objectId, s.sessionToken,
                    s.remote, s.phone, s.avatarUrl, s.avatarFileName, s.avatarLocalPath, s.language, s.backendProvider, s.refreshToken,
                    s.nickname, s.region, s.area, s.discoverable, s.contactMatchable));
            Activity a = open();
            Ui.click(a, "Settings");
            Ui.click(a, "Translation");
            assertTrue(Ui.waitForText(a, 3, "Translation diagnostics"));
            Ui.click(a, "Translation diagnostics");
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("dw_usage_log", Context.MODE_PRIVATE).getBoolean("enabled", false));
        } finally {
            Ui.backend.stop();
        }
    }
}
