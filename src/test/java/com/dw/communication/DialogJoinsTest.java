package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drive.Ui;

/** Issue 24's joins (D-L), each job through MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogJoinsTest {
    @After
    public void stop() {
        if (Ui.backend != null) Ui.backend.stop();
    }

    /** Ann signed in, with a group "Plant" she owns at the server in her chat list. */
    static MainActivity annWithPlant() throws Exception {
        java.security.Security.removeProvider("AndroidKeyStore");
        Ui.pointAtStandIn();
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        JSONObject row = a.session2.callRpc(a.currentSession, "dw_create_conversation",
                new JSONObject().put("payload", new JSONObject().put("title", "Plant").put("type", "Group"))).optJSONObject("result");
        Conversation2 plant = new Conversation2(row.optString("conversationId"), "Plant", "", "Group", 0, false);
        a.session2.applyChatDetails(plant, row, a.currentSession);
        a.groups.add(plant);
        a.chatStore.updateConversationCache(a.groups);
        a.selectTab(0);
        Ui.idle();
        return a;
    }

    static void menuItem(String item) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence[] items = Shadows.shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) if (item.contentEquals(items[i])) Shadows.shadowOf(menu).clickOnItem(i);
        Ui.idle();
    }

    /** Group info from the chat's options: Rename (DialogClickHandler4 8) and Leave (DialogActionListener 0) reach the server. */
    @Test
    public void renameAndLeaveGroup() throws Exception {
        MainActivity a = annWithPlant();
        Ui.click(a, "Plant");
        tapDescribed(a, "Chat options");
        menuItem("Group info");
        Ui.click(a, "Rename");
        ((EditText) Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Group name")).setText("Plant floor");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitForText(a, 20, "Plant floor"));
        assertEquals("Group renamed.", ShadowToast.getTextOfLatestToast());
        tapDescribed(a, "Chat options");
        menuItem("Group info");
        Ui.click(a, "Leave group");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(20, () -> "You left the group.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Ui.waitForText(a, 20, "No chats yet. Start one from Contacts."));
    }

    static void tapDescribed(MainActivity a, String description) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        Ui.root(a).findViewsWithText(found, description, android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Ui.idle();
    }
}
