package com.dw.communication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Each screen opens from the intent the app sends to it and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class ScreensLaunchTest {
    @Before
    public void hostKeystore() {
        keystore.AndroidKeyStoreProvider.install();
    }

    @Test
    public void onboardingReplayOpensTheWalkthrough() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class).putExtra("replay", true);
        assertShowsText(Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get());
    }

    @Test
    public void incomingCallShowsTheCaller() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncomingCallActivity.class)
                .putExtra("incoming_object_id", "call-1").putExtra("incoming_caller", "Ann")
                .putExtra("incoming_call_type", "video").putExtra("incoming_state", "ringing");
        List<String> texts = assertShowsText(Robolectric.buildActivity(IncomingCallActivity.class, intent).setup().get());
        assertTrue(texts.toString(), texts.toString().contains("Ann"));
    }

    @Test
    public void documentRecoveryListsTheCopiesKept() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentRecoveryActivity.class);
        assertShowsText(Robolectric.buildActivity(DocumentRecoveryActivity.class, intent).setup().get());
    }

    @Test
    public void attendanceOpensOnCheckIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class);
        assertShowsText(Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get());
    }

    @Test
    public void anEscalationShowsItsCardOverOtherApps() {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EscalationOverlayService.class)
                .setAction("com.dw.communication.SHOW_ESCALATION").putExtra("conversationId", "c-1")
                .putExtra("title", "Boiler alarm").putExtra("body", "Pressure high");
        Robolectric.buildService(EscalationOverlayService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(EscalationOverlayService.overlayState == 1);
    }

    private static List<String> assertShowsText(Activity activity) {
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        assertFalse(texts.isEmpty());
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
