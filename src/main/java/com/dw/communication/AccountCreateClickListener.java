/*
 * Handles the sign-up tap. It shows a working status, disables the four action buttons, then reads
 * the company name, email, password, phone number and nickname from their fields and checks the
 * nickname. If the check fails, the localized error goes in the status line in the warning color
 * and the buttons are turned back on. If it passes, the values and widgets go to an
 * AccountSignupTask on a new thread, which from then on holds the status line and buttons.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import app.remote.BackendClient;

public final class AccountCreateClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView statusText;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    public final EditText nameField;
    public final EditText emailField;
    public final EditText passwordField;
    /**
     * Carries the phone row: its secondary view is read as the region Spinner and its tertiary
     * view as the number EditText.
     */
    public final BackendClient phoneRow;
    public final EditText codeField;

    public AccountCreateClickListener(MainActivity activity, TextView statusText, Button firstButton, Button secondButton, Button thirdButton, Button fourthButton, EditText nameField, EditText emailField, EditText passwordField, BackendClient phoneRow, EditText codeField) {
        this.activity = activity;
        this.statusText = statusText;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.nameField = nameField;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.phoneRow = phoneRow;
        this.codeField = codeField;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        TextView statusText = this.statusText;
        Button aiButton = this.firstButton;
        Button registerButton = this.secondButton;
        Button loginButton = this.thirdButton;
        Button backupButton = this.fourthButton;
        EditText companyEditor = this.nameField;
        EditText emailEditor = this.emailField;
        EditText passwordEditor = this.passwordField;
        BackendClient phoneRow = this.phoneRow;
        EditText phoneEditor = (EditText) phoneRow.tertiary;
        EditText nicknameEditor = this.codeField;
        statusText.setText("Creating account...");
        statusText.setTextColor(mainActivity.mutedColor);
        // The buttons are disabled before validation, so no further action can be started from
        // them while this tap is handled; only the failure branch below turns them back on.
        aiButton.setEnabled(false);
        registerButton.setEnabled(false);
        loginButton.setEnabled(false);
        backupButton.setEnabled(false);
        String companyName = companyEditor.getText().toString();
        String email = emailEditor.getText().toString();
        String password = passwordEditor.getText().toString();
        // A position of -1 (no selection), or one at or past regions.size(), uses region 0, so
        // PhoneRegions.regions must hold at least one entry; position 2 with five regions uses the
        // third region's code.
        int selectedPosition = ((Spinner) phoneRow.secondary).getSelectedItemPosition();
        List regions = PhoneRegions.regions;
        // Fall back to the first region when nothing valid is selected.
        String phoneNumber = PhoneRegions.formatNumber((selectedPosition >= 0 && selectedPosition < regions.size()
                ? (Country) regions.get(selectedPosition) : (Country) regions.get(0)).code, phoneEditor.getText().toString());
        String nickname = nicknameEditor.getText().toString();
        // validateNickname signals success with an empty string; anything else is a message key
        // that is passed through localize.
        String errorMessage = CommunicatorUtils.validateNickname(nickname);
        if (!errorMessage.isEmpty()) {
            statusText.setText(mainActivity.localize(errorMessage));
            statusText.setTextColor(mainActivity.warningColor);
            aiButton.setEnabled(true);
            registerButton.setEnabled(true);
            loginButton.setEnabled(true);
            backupButton.setEnabled(true);
        } else {
            new Thread(new AccountSignupTask(mainActivity, companyName, email, password, phoneNumber, nickname, phoneEditor, statusText, firstButton, secondButton, thirdButton, fourthButton)).start();
        }
    }
}
