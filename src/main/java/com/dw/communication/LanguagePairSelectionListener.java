/*
 * Reacts to a new selection in either language spinner. It resets the chosen language and dims the
 * swap button. It saves and applies the current pair from both spinners, then runs the two
 * follow-up actions in a fixed order.
 */
package com.dw.communication;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

/** Saves the selected language pair and refreshes the dependent state. */
public final class LanguagePairSelectionListener implements AdapterView.OnItemSelectedListener {

   public final MainActivity activity;
   public final String[] selectedLanguage;
   public final ImageButton swapButton;
   public final Spinner sourceSpinner;
   public final Spinner targetSpinner;
   public final ContactListUpdater sourceChangeAction;
   public final Runnable targetChangeAction;

   public LanguagePairSelectionListener(MainActivity activity, String[] selectedLanguage, ImageButton swapButton, Spinner sourceSpinner, Spinner targetSpinner, ContactListUpdater sourceChangeAction, Runnable targetChangeAction) {
      this.activity = activity;
      this.selectedLanguage = selectedLanguage;
      this.swapButton = swapButton;
      this.sourceSpinner = sourceSpinner;
      this.targetSpinner = targetSpinner;
      this.sourceChangeAction = sourceChangeAction;
      this.targetChangeAction = targetChangeAction;
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Slot 0 of the shared array is emptied on every change, so any earlier choice has to be
      // picked again.
      selectedLanguage[0] = "";
      MainActivity.setEnabledDimmed(swapButton, false);
      // Both spinners are read on each call, whichever one changed, so one listener can serve
      // both. With no selection, String.valueOf gives "null".
      activity.session.saveTranslatorLanguages(String.valueOf(sourceSpinner.getSelectedItem()), String.valueOf(targetSpinner.getSelectedItem()));
      activity.applyLocaleSettings(String.valueOf(sourceSpinner.getSelectedItem()), String.valueOf(targetSpinner.getSelectedItem()));
      // The actions run only after the pair is saved and the locale is applied, so they see the
      // new settings.
      sourceChangeAction.run();
      targetChangeAction.run();
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }
}
