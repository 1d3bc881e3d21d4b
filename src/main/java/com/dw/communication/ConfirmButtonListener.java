package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The Translate button of the "Type instead" dialog (kind 6): translates the typed text from the
 * source spinner's language into the target spinner's, shows it under the input, keeps it in
 * lastText[0] and enables the Voice note button once there is a translation to speak.
 */
public final class ConfirmButtonListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final Object output;
    public final Object sourceSpinner;
    public final View targetSpinner;
    public final Object lastText;
    public final Object voiceNoteButton;

    public ConfirmButtonListener(MainActivity activity, EditText input, Object button, Object output, Object sourceSpinner,
            View targetSpinner, Object lastText, Object voiceNoteButton, int kind) {
        this.activity = activity;
        this.input = input;
        this.output = output;
        this.sourceSpinner = sourceSpinner;
        this.targetSpinner = targetSpinner;
        this.lastText = lastText;
        this.voiceNoteButton = voiceNoteButton;
    }

    @Override
    public void onClick(View view) {
        String text = util.StringFormatter.textOf(input);
        if (text.isEmpty()) {
            input.setError(activity.localize("Type or paste a message"));
            return;
        }
        String source = String.valueOf(((Spinner) sourceSpinner).getSelectedItem());
        String target = String.valueOf(((Spinner) targetSpinner).getSelectedItem());
        String[] translated = (String[]) lastText;
        Button voiceNote = (Button) voiceNoteButton;
        // The old translation is dropped first, so Voice note never speaks a text that no longer
        // matches the input.
        translated[0] = "";
        voiceNote.setEnabled(false);
        TextView result = (TextView) output;
        activity.showStatus(result, "Translating...");
        UploadRequest show = new UploadRequest(activity, result, translated, new String[]{""}, target);
        activity.translationManager.translateText(text, source, target, "", true, (translation, detail, flag) -> {
            show.onTextReady(translation, detail, flag);
            voiceNote.setEnabled(!translated[0].isEmpty());
        });
    }
}
