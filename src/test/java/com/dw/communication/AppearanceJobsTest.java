package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import drive.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Appearance settings, help and info rows, sharing and a chat's translation language, as a user reaches them. */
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

    static MainActivity open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        return a;
    }

    static String latestDialogTitle() {
        return String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void helpFromTheMainMenu() {
        MainActivity a = open();
        DialogJoinsTest.tapDescribed(a, "More options");
        DialogJoinsTest.menuItem("Help");
        assertEquals("Help", latestDialogTitle());
    }

    @Test
    public void aboutFromSettings() {
        MainActivity a = open();
        Ui.click(a, "Settings");
        Ui.click(a, "About");
        assertTrue(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("DW Communication"));
    }

    @Test
    public void whatIsSharedFromPrivacy() {
        MainActivity a = open();
        Ui.click(a, "Settings");
        Ui.click(a, "Privacy");
        Ui.click(a, "What is shared");
        assertEquals("Privacy", latestDialogTitle());
    }

    @Test
    public void shareMyContactFromProfile() {
        MainActivity a = open();
        DialogJoinsTest.tapDescribed(a, "More options");
        DialogJoinsTest.menuItem("Profile");
        Ui.click(a, "Share my contact");
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Chat with me on DW Communication: @ann", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chatTranslationLanguageFromGroupInfo() throws Exception {
        Ui.backend.stop();
        MainActivity a = DialogJoinsTest.annWithPlant();
        Ui.click(a, "Plant");
        DialogJoinsTest.tapDescribed(a, "Chat options");
        DialogJoinsTest.menuItem("Group info");
        Ui.click(a, "Translation language");
        assertEquals("Translate this chat to", latestDialogTitle());
        DialogJoinsTest.menuItem("Hindi");
        assertEquals("Hindi", a.currentChat.translationLanguage);
    }
}
