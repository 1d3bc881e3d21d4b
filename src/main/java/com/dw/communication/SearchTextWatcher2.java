/*
 * Watches a text field used to compose a message. Before a change is applied, a change in the
 * trimmed text hides the status view and blanks the shared suggestion slots. After each change, it
 * restarts a 350 ms delayed task when the field is the activity's main input. It then runs an
 * English correction check that enables the send button only when the correction differs from the
 * text, and refreshes mention suggestions. The one-slot arrays are shared with the code that built
 * the watcher, so both sides see the latest values.
 */
package com.dw.communication;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public final
class SearchTextWatcher2 implements TextWatcher
{
    public final MainActivity activity;
    public final String[] lastText;
    public final TextView statusView;
    public final String[] titles;
    public final String[] subtitles;
    public final String[] hints;
    public final EditText field;
    public final Payload[] results;
    public final ImageButton sendButton;
    public final Conversation2 chat;
    public final LinearLayout container;

    public SearchTextWatcher2(MainActivity a, String[] b, TextView c, String[] d, String[] e, String[] f, EditText g, Payload[] h, ImageButton i, Conversation2 j, LinearLayout k)
    {
        this.activity = a;
        this.lastText = b;
        this.statusView = c;
        this.titles = d;
        this.subtitles = e;
        this.hints = f;
        this.field = g;
        this.results = h;
        this.sendButton = i;
        this.chat = j;
        this.container = k;
    }

    public final void afterTextChanged(Editable s)
    {
        MainActivity c = activity;
        EditText inputField = c.inputField;
        EditText field = this.field;
        if (inputField == field) {
            c.searchQuery2 = UUID.randomUUID().toString();
            Handler handler = c.mainHandler3;
            MainActivityTask4 searchTask = c.composer;
            // Removing the pending task before posting a new one means rapid typing runs it once,
            // 350 ms after the last edit. For example, edits at 0, 100 and 200 ms give a single
            // run at 550 ms.
            if (searchTask != null) {
                handler.removeCallbacks(searchTask);
            }
            c.composer = new MainActivityTask4(c, 5);
            handler.postDelayed(c.composer, 350L);
        }
        // A null Editable is treated as empty text.
        String value = s == null ? "" : s.toString();
        Payload analysis = AppPrefs.correctEnglishText(value);
        String corrected = analysis.body;
        String original = analysis.id;
        // results[0] keeps the latest analysis for code outside this watcher.
        results[0] = analysis;
        // body is the corrected text and id the original. Equal strings mean nothing to correct,
        // so the button is disabled and faded to 0.45 alpha.
        sendButton.setEnabled(!original.equals(corrected));
        sendButton.setAlpha(original.equals(corrected) ? 0.45F : 1.00F);
        c.showMentionSuggestions(chat, field, container);
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String current = s == null ? "" : s.toString().trim();
        // Any trimmed text that differs from lastText[0] hides the status and blanks all four
        // slots, so an old result is not shown against edited text. Because lastText[0] becomes
        // empty, any later non-empty text resets the slots again.
        if (!current.equals(lastText[0])) {
            statusView.setVisibility(View.GONE);
            lastText[0] = "";
            titles[0] = "";
            subtitles[0] = "";
            hints[0] = "";
        }
    }
}
