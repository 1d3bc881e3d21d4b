/*
 * Handles a text lookup result for two spinner selections. It shows the trimmed result, or an
 * unavailable message, in the status text and stores the result in resultHolder for the confirm
 * action. Confirm is enabled only on success. A successful result is also recorded with both
 * selections and the source in the media player holder, if one exists.
 */
package com.dw.communication;

import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public final class PlaceSelectionCallback implements TextResultListener {
    public final MainActivity activity;
    public final TextView statusText;
    public final String[] resultHolder;
    public final Button confirmButton;
    public final Spinner firstSpinner;
    public final Spinner secondSpinner;
    public final String source;
    public final Button retryButton;

    public PlaceSelectionCallback(MainActivity mainActivity, TextView textView, String[] strArr, Button button, Spinner spinner, Spinner spinner2, String str, Button button2) {
        this.activity = mainActivity;
        this.statusText = textView;
        this.resultHolder = strArr;
        this.confirmButton = button;
        this.firstSpinner = spinner;
        this.secondSpinner = spinner2;
        this.source = str;
        this.retryButton = button2;
    }

    @Override
    public final void onTextReady(String transliteration, String fallback, boolean cached) {
        TextView localTitle = this.statusText;
        MainActivity.clearCompoundDrawables(localTitle);
        // A null, empty or whitespace-only result counts as failure. For example, "  " shows the
        // unavailable message in the warning color and stores an empty string.
        boolean isVisible = (transliteration == null || transliteration.trim().isEmpty()) ? false : true;
        String labelText = isVisible ? transliteration.trim() : this.activity.translationUnavailableMessage(fallback);
        localTitle.setText(labelText);
        localTitle.setTextColor(isVisible ? this.activity.accentColor : this.activity.warningColor);
        String storedValue = isVisible ? transliteration.trim() : "";
        this.resultHolder[0] = storedValue;
        this.confirmButton.setEnabled(isVisible);
        if (isVisible && this.activity.mediaPlayerHolder != null) {
            this.activity.mediaPlayerHolder.addEntry(String.valueOf(this.firstSpinner.getSelectedItem()), String.valueOf(this.secondSpinner.getSelectedItem()), this.source, transliteration.trim());
        }
        // Retry is enabled again after both success and failure.
        this.retryButton.setEnabled(true);
    }
}
