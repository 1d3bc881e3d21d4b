package com.dw.communication;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import drive.Ui;

/** Chat parts from the start, each through MainActivity: Ann and Ben in the group "Plant" (ChatJobsTest's set-up). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPartsJobsTest {
    final ChatJobsTest chat = new ChatJobsTest();

    @After
    public void stop() {
        if (Ui.backend != null) Ui.backend.stop();
    }

    static String texts(Dialog d) {
        return ChatJobsTest.texts(d);
    }

    @Test
    public void remindersAreMadeListedAndCancelled() throws Exception {
        MainActivity ann = chat.annInPlant();
        ChatJobsTest.chatMenu(ann, "Reminders");
        Dialog reminders = ShadowDialog.getLatestDialog();
        for (String title : new String[] {"", "Water the fern", "Feed the cactus"}) {
            assertTrue(Ui.waitFor(5, () -> texts(reminders).contains("Assign a reminder")));
            android.view.View box = reminders.getWindow().getDecorView();
            ((android.widget.Spinner) ChatJobsTest.byDescription(box, "Recipient")).setSelection(1);
            ((EditText) Ui.find(box, "Reminder")).setText(title);
            Ui.find(box, "Assign").performClick();
            Ui.idle();
            // An empty title is refused on the spot.
            if (title.isEmpty()) assertTrue(texts(reminders).contains("Choose a member, title and future time."));
        }
        assertTrue(Ui.waitFor(5, () -> texts(reminders).contains("Feed the cactus")));
        System.out.println(texts(reminders));
        Ui.find(reminders.getWindow().getDecorView(), "Cancel reminder").performClick();
        Ui.idle();
        ChatJobsTest.positive();
        assertTrue(Ui.waitFor(5, () -> !texts(reminders).contains("Feed the cactus") && texts(reminders).contains("Water the fern")));
        // The change reloads the account's list, which the app keeps (BackgroundTaskRunner 6 and 16).
        assertTrue(Ui.waitFor(5, () -> ann.outbox != null && ann.outbox.length() == 1));
    }
}
