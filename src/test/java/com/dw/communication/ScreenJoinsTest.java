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

import drive.Ui;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
