package com.dw.communication;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import drive.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Appearance settings reached from the Settings tab, as a user picks them. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceJobsTest {
    @Before
    public void signIn() throws Exception {
        Ui.pointAtStandIn();
        Ui.signedInAs("ann@example.org", "Ann", "ann");
    }

    @After
    public void stop() {
        Ui.backend.stop();
    }

    @Test
    public void motionChoiceIsSavedWhereTheBubblesReadIt() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(a, "Settings");
        Ui.click(a, "Motion");
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Ui.idle();
        assertEquals("calm", AppPrefs.loadBubbleMotion(a));
        Ui.find(a, "Calm");
    }

    @Test
    public void themePickKeepsThePickerOpenOnTheNewTheme() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Ui.click(a, "Settings");
        Ui.click(a, "Theme");
        Ui.click(a, "Berry on Pearl");
        assertEquals("berry-pearl", a.session.getThemeName());
        Ui.find(a, "Teal on Pearl");
    }
}
