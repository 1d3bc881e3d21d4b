package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import drive.Ui;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs that the first commit's M-R listeners and tasks do once joined where the app creates them (issue 25). */
@RunWith(RobolectricTestRunner.class)
public class ScreenJoinsTest {
    private static Activity open() throws Exception {
        Ui.signedInAs("ann@example.org", "Ann", "ann");
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        return a;
    }

    /** Clicks the main menu's item {@code which} (the header's "More options"). */
    private static void menu(Activity a, int which) {
        ArrayList<View> found = new ArrayList<>();
        Ui.root(a).findViewsWithText(found, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        Ui.idle();
    }

    @Test
    public void aStatusIsTranslatedAndRepliedToFromItsRow() throws Exception {
        Ui.pointAtStandIn();
        try {
            Activity a = open();
            menu(a, 3);
            Ui.click(a, "Post a status");
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) Ui.find(d.getWindow().getDecorView(), "What would you like to share?")).setText("Guten Morgen");
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(Ui.waitForText(a, 5, "Translate"));
            Ui.click(a, "Translate");
            assertTrue(Ui.waitFor(5, () -> "Guten Morgen".equals(ShadowToast.getTextOfLatestToast())));
            Ui.click(a, "Guten Morgen");
            assertTrue(Ui.texts(a).toString(), Ui.waitForText(a, 3, "Message"));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void feedbackGoesToTheMailAppWithItsCategoryAndSubject() throws Exception {
        Ui.pointAtStandIn();
        try {
            Activity a = open();
            Ui.click(a, "Settings");
            Ui.click(a, "General");
            Ui.click(a, "Send feedback");
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) Ui.find(d.getWindow().getDecorView(), "Subject")).setText("Voices");
            ((EditText) Ui.find(d.getWindow().getDecorView(), "What can we improve?")).setText("More voices please");
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Ui.idle();
            Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
            while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = Shadows.shadowOf(a).getNextStartedActivity();
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Eagle Communicator - Support - Voices", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("More voices please"));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void privacyPublishesThisDevicesIdentity() throws Exception {
        Ui.pointAtStandIn();
        try {
            Activity a = open();
            Ui.click(a, "Settings");
            Ui.click(a, "Privacy");
            Ui.click(a, "Publish this device");
            assertTrue(Ui.waitFor(5, () -> "Device identity published.".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void tappingASendersNameInAGroupOpensTheirChat() throws Exception {
        Ui.pointAtStandIn();
        try {
            Conversation2 plant = new Conversation2("g1", "Plant", "", "group", 0, false);
            ChatMessage hello = new ChatMessage("m1", "Ben", "Hello all", "", "", "", "10:00", false, true);
            hello.senderEmail = "ben@example.org";
            plant.messages.add(hello);
            new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(new ArrayList<>(List.of(plant)));
            Activity a = open();
            Ui.click(a, "Plant");
            Ui.click(a, "Ben");
            assertTrue(Ui.texts(a).toString(), Ui.waitFor(3, () -> Ui.find(Ui.root(a), "Hello all") == null && Ui.find(Ui.root(a), "Message") != null));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void anInviteBySmsCarriesAnInviteCodeFromTheService() throws Exception {
        Ui.pointAtStandIn();
        try {
            Activity a = open();
            Ui.click(a, "Contacts");
            Ui.click(a, "Invite");
            View sms = Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SMS");
            while (!sms.hasOnClickListeners()) sms = (View) sms.getParent();
            sms.performClick();
            assertTrue(Ui.waitFor(5, () -> {
                Intent next = Shadows.shadowOf(a).peekNextStartedActivity();
                return next != null && Intent.ACTION_SENDTO.equals(next.getAction());
            }));
            assertTrue(Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("sms_body").matches(".*&invite=[A-Z0-9]+"));
        } finally {
            Ui.backend.stop();
        }
    }

    @Test
    public void aQuickReplyIsSavedAndInsertedIntoTheComposer() throws Exception {
        Ui.pointAtStandIn();
        try {
            new AccountStore(RuntimeEnvironment.getApplication()).updateConversationCache(new ArrayList<>(List.of(new Conversation2("g1", "Plant", "", "group", 0, false))));
            Activity a = open();
            Ui.click(a, "Plant");
            ArrayList<View> button = new ArrayList<>();
            Ui.root(a).findViewsWithText(button, "Quick replies", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            button.get(0).performClick();
            Ui.idle();
            Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add quick reply").performClick();
            Ui.idle();
            AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) Ui.find(editor.getWindow().getDecorView(), "Quick reply")).setText("On my way");
            editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Ui.idle();
            View row = Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "On my way");
            row.performClick();
            Ui.idle();
            assertEquals("On my way", ((EditText) Ui.find(a, "Message")).getText().toString());
        } finally {
            Ui.backend.stop();
        }
    }
}
