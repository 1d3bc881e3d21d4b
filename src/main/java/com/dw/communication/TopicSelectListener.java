package com.dw.communication;

import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog button listener of the translator screen. Kind 1 is Clear in "Clear translator history?":
 * it removes the saved subtitle rows, empties both subtitle lines and the last-text holders, and
 * disables the clear button until there is something to clear again.
 */
public final class TopicSelectListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final TextView primaryLine;
    public final TextView secondaryLine;
    public final String[] lastText;
    public final ImageButton clearButton;
    public final LinearLayout historyList;
    public final int kind;

    public TopicSelectListener(MainActivity activity, TextView primaryLine, TextView secondaryLine, String[] lastText,
                               ImageButton clearButton, LinearLayout historyList, int kind) {
        this.activity = activity;
        this.primaryLine = primaryLine;
        this.secondaryLine = secondaryLine;
        this.lastText = lastText;
        this.clearButton = clearButton;
        this.historyList = historyList;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind != 1) return;
        historyList.removeAllViews();
        primaryLine.setText("");
        secondaryLine.setText("");
        java.util.Arrays.fill(lastText, "");
        clearButton.setEnabled(false);
    }
}
