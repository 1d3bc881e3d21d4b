/*
 * When the chat input gains focus, marks formatDuration and schedules a FocusScrollTask 250 ms
 * later to scroll the chat view.
 */
package com.dw.communication;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

public final class ScrollFocusListener implements View.OnFocusChangeListener
{
  public final MainActivity activity;
  public final boolean[] flags;
  public final EditText editText;
  public final ScrollView scrollView;

  public ScrollFocusListener(MainActivity activity, boolean[] flags, EditText editText, ScrollView scrollView){this.activity=activity; this.flags=flags; this.editText=editText; this.scrollView=scrollView;}
  /**
   * Acts only when flags[0] is false, the field and scroll view are still the activity's current
   * inputField and chatScroll, and SearchPanel has no panel for that view. The 250 ms delay lets
   * layout changes that follow the focus settle before scrolling.
   */
  @Override public final void onFocusChange(View view, boolean focused){MainActivity activity=this.activity; boolean[] flags=this.flags; EditText editText=this.editText; ScrollView scrollView=this.scrollView; boolean previewsPaused=MainActivity.previewsPaused; if(focused&&!flags[0]&&activity.inputField==editText&&activity.chatScroll==scrollView&&!SearchPanel.hasPanelFor(scrollView)){activity.formatDuration=true; scrollView.postDelayed(new FocusScrollTask(activity,editText,scrollView,0),250);}}
}
