/*
 * Handles clicks on rows inside three different list containers, using mode to pick the action and
 * index as its argument. The container is cast to ChoiceListLayout, QuestionView or SearchPanel to
 * match the mode, so each handler must be built with the matching container type.
 */
package com.dw.communication;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;

public final class ListClickHandler implements View.OnClickListener {
  // 0 adds a choice row, 1 removes an attachment, any other value sets the search filter.
  public final int mode;
  public final LinearLayout container;
  public final int index;

  public ListClickHandler(final LinearLayout container, final int index, final int mode) {
    this.mode = mode;
    this.container = container;
    this.index = index;
  }

  @Override
  public final void onClick(final View clickedView) {
    switch (this.mode) {
      case 0:
        final ChoiceListLayout choiceList = (ChoiceListLayout) this.container;
        final ArrayList<EditText> editors = choiceList.editors;

        // Here index acts as a cap: with index 5 and five editors nothing happens, and with four a
        // row is added. The last editor is then focused and postAction runs.
        if (editors.size() < this.index) {
          choiceList.addChoiceRow("");
          editors.get(editors.size() - 1).requestFocus();
          choiceList.postAction.run();
        } break;
      case 1:
        final QuestionView question = (QuestionView) this.container;

        // Attachments can only be removed while the question is pending. The array is rebuilt
        // without the entry at index, then redrawn.
        if (question.isPending()) {
          final JSONArray items = new JSONArray();

          for (int i = 0; i < question.attachments.length(); i++) {
            if (i != this.index) {
              items.put(question.attachments.opt(i));
            }
          }

          question.attachments = items;
          question.renderAttachments();
        } break;
      default:
        final SearchPanel panel = (SearchPanel) this.container;
        // Here index is stored as the filter mode before the search runs again.
        panel.filterMode = this.index;
        panel.search(true, true);
        break;
    }
  }
}
