/*
 * Toolbar action for a rich-text EditText, one instance per button with the mode picking the job.
 * Modes 1 to 7 and 9 pass a format name to MainActivity.applyFormat. Mode 0 and every mode above 9
 * ask the input method manager to show the keyboard for the field. Mode 8 opens an Add link dialog
 * for the current selection, whose Add button hands the field and the URL input to
 * DialogClickHandler4.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridge.DialogHelper;

public final class EditorToolbarAction implements Runnable {
    public final MainActivity activity;
    public final EditText field;
    public final int mode;

    public EditorToolbarAction(MainActivity mainActivity, EditText editText, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.field = editText;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = MainActivity.previewsPaused;
        switch (this.mode) {
            case 0:
                boolean z2 = MainActivity.previewsPaused;
                // getSystemService may return null, so the keyboard request is skipped rather than
                // failing.
                InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(this.field, 1);
                }
                break;
            case 1:
                this.activity.applyFormat(this.field, "bold");
                break;
            case 2:
                this.activity.applyFormat(this.field, "italic");
                break;
            case 3:
                this.activity.applyFormat(this.field, "underline");
                break;
            case 4:
                this.activity.applyFormat(this.field, "strike");
                break;
            case 5:
                this.activity.applyFormat(this.field, "code");
                break;
            case 6:
                this.activity.applyFormat(this.field, "list");
                break;
            case 7:
                this.activity.applyFormat(this.field, "numbered");
                break;
            case 8:
                MainActivity mainActivity = this.activity;
                TextView textView = this.field;
                // Selection ends can come in either order, so min and max normalize them; a
                // selection from 10 back to 4 becomes 4..10. An empty or negative selection shows
                // a toast instead of the dialog.
                int iMin = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
                int iMax = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
                if (iMin >= 0 && iMin < iMax) {
                    EditText editTextCreateTextInput = mainActivity.createTextInput("https://example.com");
                    editTextCreateTextInput.setInputType(17);
                    // The URL field starts with the scheme and the cursor after it, so only the
                    // rest of the address needs typing.
                    editTextCreateTextInput.setText("https://");
                    editTextCreateTextInput.setSelection(editTextCreateTextInput.length());
                    LinearLayout linearLayoutCreateColumnLayout = mainActivity.createColumnLayout();
                    linearLayoutCreateColumnLayout.setPadding(mainActivity.dpToPx(18), mainActivity.dpToPx(8), mainActivity.dpToPx(18), 0);
                    linearLayoutCreateColumnLayout.addView(editTextCreateTextInput, new LinearLayout.LayoutParams(-1, mainActivity.dpToPx(52)));
                    // Cancel has no listener and only closes the dialog; Add passes the original
                    // field, still holding its selection, and the URL input to DialogClickHandler4
                    // with mode 12.
                    DialogHelper.titledView(mainActivity, "Add link", new AlertDialog.Builder(mainActivity), linearLayoutCreateColumnLayout).setNegativeButton(mainActivity.localize("Cancel"), null).setPositiveButton(mainActivity.localize("Add"), new DialogClickHandler4(mainActivity, textView, editTextCreateTextInput, 12)).show();
                } else {
                    Toast.makeText(mainActivity, "Select the link text first.", 0).show();
                }
                break;
            case 9:
                this.activity.applyFormat(this.field, "clear");
                break;
            default:
                boolean z3 = MainActivity.previewsPaused;
                InputMethodManager inputMethodManager2 = (InputMethodManager) this.activity.getSystemService("input_method");
                if (inputMethodManager2 != null) {
                    inputMethodManager2.showSoftInput(this.field, 1);
                }
                break;
        }
    }
}
