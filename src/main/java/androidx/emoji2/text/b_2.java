package androidx.emoji2.text;

import android.app.Person;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Calls of API level 28 kept apart so their callers can check the level first.
 */
public final class b_2 {
    private b_2() {
    }

    /** A new caller description for a call notification. */
    public static Person.Builder c() {
        return new Person.Builder();
    }

    /** Marks the caller as important, so the call is not filtered out. */
    public static Person.Builder d(Person.Builder builder) {
        return builder.setImportant(true);
    }

    /** Lets the window reach into the display cutout on the short edges. */
    public static void u(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /** Marks the text as a heading for accessibility services. */
    public static void v(TextView view) {
        view.setAccessibilityHeading(true);
    }
}
