/*
 * Reacts to spinner selections in one of two ways, set by the constructor used. The two-spinner
 * form saves and applies the selected translator language pair. The TextView form shows the
 * reference phrase for the selected language. Both then run their callback, and clearing a
 * selection does nothing.
 */
package com.dw.communication;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener
{
  public final int mode;
  public final MainActivity activity;
  public final Spinner spinner;
  public final View view;
  public final Runnable callback;

  public SpinnerItemSelectedListener(MainActivity activity, Spinner spinner, Spinner second, Runnable callback){this.mode=0; this.activity=activity; this.spinner=spinner; this.view=second; this.callback=callback;}
  public SpinnerItemSelectedListener(MainActivity activity, TextView view, Spinner spinner, DeferredUiTask2 callback){this.mode=1; this.activity=activity; this.view=view; this.spinner=spinner; this.callback=callback;}
  /**
   * Both spinners are read on every selection, so a change in either saves the current pair to the
   * session and then applies it to the locale settings before the callback runs.
   */
  @Override public final void onItemSelected(AdapterView<?> parent, View view, int position, long id){switch(mode){case 0:{MainActivity activity=this.activity; activity.session.saveTranslatorLanguages(String.valueOf(spinner.getSelectedItem()),String.valueOf(((Spinner)this.view).getSelectedItem())); activity.applyLocaleSettings(String.valueOf(spinner.getSelectedItem()),String.valueOf(((Spinner)this.view).getSelectedItem())); ((Runnable)callback).run(); return;}
// The phrase is looked up in VoiceProfileStore by the selected item's string form. The callback is
// cast back to DeferredUiTask2, the type the second constructor accepts.
default:{((TextView)this.view).setText(VoiceProfileStore.getReferencePhrase(String.valueOf(spinner.getSelectedItem()))); ((DeferredUiTask2)callback).run(); return;}}}
  @Override public final void onNothingSelected(AdapterView<?> parent){switch(mode){case 0:{return;}
default:{return;}}}
}
