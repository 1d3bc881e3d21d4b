/*
 * Click listener shared by two dialog actions, chosen by mode. Mode 0 closes the attachment dialog
 * and forwards the chosen option; any other mode switches the visible symbol group and refills the
 * grid. The Object fields are cast per mode. Mode 0 needs an AlertDialog and a
 * HorizontalScrollView, other modes a list of Buttons and a String[][] of groups, and a mismatch
 * throws ClassCastException.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class DialogClickHandler implements View.OnClickListener {
  public final int mode;
  public final MainActivity activity;
  public final Object dialogOrButtons;
  public final int index;
  public final View view;
  public final EditText input;
  public final Object extra;

  public DialogClickHandler(
      MainActivity activity, Object dialogOrButtons, int index, View view, EditText input,
      Object extra, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.dialogOrButtons = dialogOrButtons;
    this.index = index;
    this.view = view;
    this.input = input;
    this.extra = extra;
  }

  @Override
  public final void onClick(View v) {
    switch (mode) {
      case 0:
        MainActivity a = activity;
        AlertDialog d = (AlertDialog) dialogOrButtons;
        int type = index;
        TextView emptyState = (TextView) view;
        EditText field = input;
        HorizontalScrollView scroller = (HorizontalScrollView) extra;
        boolean w = MainActivity.previewsPaused;
        // The dialog is dismissed before the option handler runs.
        d.dismiss();
        a.onAttachmentOption(type, emptyState, field, scroller);
        break;
      default:
        MainActivity a2 = activity;
        ArrayList<Button> buttons = (ArrayList<Button>) dialogOrButtons;
        int selected = index;
        LinearLayout grid = (LinearLayout) view;
        EditText field2 = input;
        String[][] groups = (String[][]) extra;
        boolean w2 = MainActivity.previewsPaused;
        // Highlight the selected group tab and dim the others.
        for (int i = 0; i < buttons.size(); i++)
          buttons.get(i).setAlpha(i == selected ? 1F : .52F);
        // selected must be a valid index into both groups and buttons.
        a2.populateSymbolGrid(grid, field2, groups[selected]);
        break;
    }
  }
}
