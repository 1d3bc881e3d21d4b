/*
 * Applies window insets to the main screen. It pads the content view's bottom by the keyboard
 * height and pads the footer bar above the navigation area. When the keyboard opens over a focused
 * compose field in the chat scroll, it schedules a scroll to keep that field in view, and on each
 * pass it also posts a TaggedTask with the header and body. On API 30 and above, keyboard and
 * navigation insets are read by type; on older versions only the stable bottom inset is used and
 * the keyboard counts as hidden.
 */
package com.dw.communication;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final
class InsetsPaddingListener implements View.OnApplyWindowInsetsListener
{
    public final MainActivity activity;
    public final LinearLayout header;
    public final LinearLayout body;
    public final LinearLayout footer;
    public final ScrollView scroller;

    public InsetsPaddingListener(MainActivity activity, LinearLayout header, LinearLayout body, LinearLayout footer, ScrollView scroller)
    {
        this.activity = activity;
        this.header = header;
        this.body = body;
        this.footer = footer;
        this.scroller = scroller;
    }

    public final WindowInsets onApplyWindowInsets(View content, WindowInsets insets)
    {
        MainActivity c = activity;
        LinearLayout header = this.header;
        // The local names shift: footer holds the body view, and manual holds the footer view.
        LinearLayout footer = this.body;
        LinearLayout manual = this.footer;
        ScrollView scroller = this.scroller;
        boolean runtimeFlag = MainActivity.previewsPaused;
        content.post(new TaggedTask(c, header, footer, 6));
        c.dpToPx(6);
        int webTop;
        int keyboardBottom;
        int navBottom;
        boolean keyboardVisible;
        if (Build.VERSION.SDK_INT >= 30) {
            Insets navBars = insets.getInsets(WindowInsets.Type.navigationBars());
            Insets keyboard = insets.getInsets(WindowInsets.Type.ime());
            keyboardVisible = insets.isVisible(WindowInsets.Type.ime());
            // With the keyboard shown, the footer gets only 6 dp. Otherwise it clears the
            // navigation bar plus 4 dp, e.g. at density 2 with a 48 px bar: max(12, 48 + 8) = 56
            // px.
            webTop = keyboardVisible ? c.dpToPx(6) : Math.max(c.dpToPx(6), navBars.bottom + c.dpToPx(4));
            keyboardBottom = keyboardVisible ? keyboard.bottom : 0;
            navBottom = 0;
        } else {
            webTop = Math.max(c.dpToPx(6), insets.getStableInsetBottom());
            keyboardBottom = 0;
            navBottom = 0;
            keyboardVisible = false;
        }
        // navBottom is zero on both paths, so only the bottom padding changes: it is the keyboard
        // height when the keyboard is visible, else zero.
        content.setPadding(navBottom, navBottom, navBottom, keyboardBottom);
        manual.setPadding(navBottom, navBottom, navBottom, webTop);
        EditText compose = c.inputField;
        if (keyboardVisible && (compose != null) && compose.hasFocus() && (c.chatScroll == scroller) && !SearchPanel.hasPanelFor(scroller)) {
            c.formatDuration = true;
            // The 120 ms delay lets the new padding take effect before FocusScrollTask runs. The
            // activity flag is raised just before the task is posted.
            scroller.postDelayed(new FocusScrollTask(c, compose, scroller, 1), 120L);
        }
        return insets;
    }
}
