/*
 * Handles the send tap of a broadcast composer dialog. It checks the title and message and turns
 * each spinner position into a fixed string code. When the action is a URL it also checks the
 * link. It then renders the body to HTML and hands everything to an AnnouncementPublisher on a new
 * thread named dw-admin-broadcast. A failed check shows a toast and returns without dismissing the
 * dialog or disabling anything, so the user can correct the input.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import util.StringFormatter;

public final class BroadcastSendClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText titleInput;
    public final EditText messageInput;
    public final Spinner categorySpinner;
    public final Spinner scopeSpinner;
    public final Spinner actionSpinner;
    public final EditText urlInput;
    public final CheckBox flagCheck;
    public final EditText extraInput;
    public final CheckBox notifyCheck;
    public final CheckBox pushCheck;
    public final AlertDialog dialog;

    public BroadcastSendClickListener(AlertDialog alertDialog, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, EditText editText, EditText editText2, EditText editText3, EditText editText4, Spinner spinner, Spinner spinner2, Spinner spinner3, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.titleInput = editText;
        this.messageInput = editText2;
        this.categorySpinner = spinner;
        this.scopeSpinner = spinner2;
        this.actionSpinner = spinner3;
        this.urlInput = editText3;
        this.flagCheck = checkBox;
        this.extraInput = editText4;
        this.notifyCheck = checkBox2;
        this.pushCheck = checkBox3;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        EditText titleInput = this.titleInput;
        EditText messageInput = this.messageInput;
        Spinner categorySpinner = this.categorySpinner;
        Spinner scopeSpinner = this.scopeSpinner;
        Spinner actionSpinner = this.actionSpinner;
        EditText urlInput = this.urlInput;
        CheckBox flagCheck = this.flagCheck;
        EditText extraInput = this.extraInput;
        CheckBox notifyCheck = this.notifyCheck;
        CheckBox pushCheck = this.pushCheck;
        AlertDialog dialog = this.dialog;
        boolean paused = MainActivity.previewsPaused;

        String title = StringFormatter.textOf(titleInput);
        String body = StringFormatter.textOf(messageInput);

        // If either field is empty the method stops here with a short toast; the second argument 0
        // is Toast.LENGTH_SHORT.
        if (title.isEmpty() || body.isEmpty()) {
            Toast.makeText(activity, "Add a title and message.", 0).show();
            return;
        }

        String[] categories = new String[]{
            "feature", "security", "achievement", "update", "message", "critical"
        };
        // The position is clamped into the array. No selection (-1) becomes 0, giving "feature",
        // and a position past the end, such as 9, becomes 5, giving "critical".
        String category = categories[Math.max(0, Math.min(categorySpinner.getSelectedItemPosition(), categories.length - 1))];

        String[] scopes = new String[]{
            "scroll", "academy", "miniapps", "security", "trophy"
        };
        String illustration = scopes[Math.max(0, Math.min(scopeSpinner.getSelectedItemPosition(), scopes.length - 1))];

        String[] imageModes = new String[]{
            "sky", "academy", "sky", "security", "celebration"
        };
        // The hero image reads the same scope spinner as the illustration, so the two arrays move
        // together; position 2 gives the illustration "miniapps" with the image "sky".
        String heroImage = imageModes[Math.max(0, Math.min(scopeSpinner.getSelectedItemPosition(), imageModes.length - 1))];

        String[] actionTypes = new String[]{
            "none", "academy", "miniapps", "private_chat", "settings", "url"
        };
        String actionType = actionTypes[Math.max(0, Math.min(actionSpinner.getSelectedItemPosition(), actionTypes.length - 1))];
        String primaryUrl = StringFormatter.textOf(urlInput);
        // Only the url action looks at the typed link; for every other action the link is the
        // empty string.
        String targetLink = "url".equals(actionType) ? JsonUtils.safePublicUrl(category, primaryUrl) : "";

        // An empty result from safePublicUrl counts as a rejected link. The long toast (1 is
        // Toast.LENGTH_LONG) is shown and the dialog stays open.
        if ("url".equals(actionType) && targetLink.isEmpty()) {
            Toast.makeText(activity, "Use a public HTTPS website.", 1).show();
            return;
        }

        String htmlBody = TextFormatter.toHtml(body, flagCheck.isChecked());
        String details = StringFormatter.textOf(extraInput);
        boolean createNotification = notifyCheck.isChecked();
        boolean createDialog = pushCheck.isChecked();
        // The session is read here on the click thread, before the worker starts.
        Session session = activity.sessionInfo;

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The button is disabled before the thread starts, so a second tap cannot start a second
        // publisher. The button and the dialog are passed to the publisher along with the payload.
        positiveButton.setEnabled(false);

        new Thread(
                new AnnouncementPublisher(activity, category, title, body, htmlBody, illustration, heroImage,
                        actionType, targetLink, details, createNotification, createDialog,
                        session, positiveButton, dialog),
                "dw-admin-broadcast"
        ).start();
    }
}
