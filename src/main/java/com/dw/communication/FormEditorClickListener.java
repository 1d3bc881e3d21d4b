/*
 * Handles the buttons of the form editor dialog, with the action code choosing what a click does.
 * Every action first calls MainActivity.readFormSettings with the form, the two text fields and
 * the four check boxes, and only then hands the form to another step. After that an action opens a
 * colour picker, launches a cover image chooser, opens the poll creator, validates and publishes,
 * adds a question, or shows more options. The editor dialog is dismissed, kept open or passed on
 * depending on the action and, for some actions, on the outcome.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import util.StringFormatter;

/**
 * Every field is final and set once in the constructor, so a listener's action code and targets
 * never change after it is built.
 */
public final class FormEditorClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 colour picker, 1 cover image chooser, 2 poll creator, 3
     * validate and publish, 4 add a question, and any other value shows the form options.
     */
    public final int action;
    public final MainActivity activity;
    public final FormState form;
    public final EditText titleField;
    public final EditText descriptionField;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    /**
     * Actions 0, 1 and 2 always dismiss this dialog; actions 3 and 4 dismiss it only on some
     * paths; the default action passes it to showFormOptions while it is still open.
     */
    public final AlertDialog dialog;

    /**
     * The last argument n becomes the action code; editText1 is stored as the title field and
     * editText2 as the description field, the order in which readFormSettings receives them.
     */
    public FormEditorClickListener(MainActivity activity,
                                     FormState form,
                                     EditText editText1,
                                     EditText editText2,
                                     CheckBox checkBox1,
                                     CheckBox checkBox2,
                                     CheckBox checkBox3,
                                     CheckBox checkBox4,
                                     AlertDialog dialog,
                                     int n) {
        this.action = n;
        this.activity = activity;
        this.form = form;
        this.titleField = editText1;
        this.descriptionField = editText2;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                final FormState structure = this.form;
                MainActivity.readFormSettings(
                        structure,
                        titleField,
                        descriptionField,
                        checkBox1,
                        checkBox2,
                        checkBox3,
                        checkBox4
                );
                this.dialog.dismiss();
                // The loop below has a fixed bound of three, so adding a swatch means changing
                // both this array and that bound.
                String[] appColor = new String[] {"#EAF3FA", "#FFFFFF", "#F5F8F9"};
                MainActivity activity = this.activity;
                LinearLayout root = activity.createRowLayout();
                // Gravity value 17 is Gravity.CENTER, so the swatches sit centred in the row.
                root.setGravity(17);
                root.setPadding(activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(6));
                // colorDialog is created before the loop so that each swatch's ClickListener (mode
                // 13) can hold it along with that swatch's colour string.
                AlertDialog colorDialog = StringFormatter.buildDialog(
                        activity,
                        "Form color",
                        new AlertDialog.Builder(activity),
                        root
                ).setNegativeButton(activity.localize("Back"), new CancelDialogListener(activity, structure, 2)).create();

                for (int index = 0; index < 3; index++) {
                    String color = appColor[index];
                    ImageButton button = new ImageButton(activity);
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    button.setPadding(activity.dpToPx(11), activity.dpToPx(11), activity.dpToPx(11), activity.dpToPx(11));
                    // The selected color gets an accent border and a check mark
                    button.setBackground(activity.createRoundedBackground(
                            Color.parseColor(color),
                            activity.dpToPx(22),
                            1,
                            color.equalsIgnoreCase(structure.backgroundColor) ? activity.accentColor2 : activity.dividerColor
                    ));

                    // The match ignores case, so a stored value of #ffffff still marks the #FFFFFF
                    // swatch as selected.
                    if (color.equalsIgnoreCase(structure.backgroundColor)) {
                        button.setImageResource(R.drawable.ic_dw_check);
                        button.setColorFilter(activity.accentColor2);
                    }

                    button.setContentDescription("Use form color ".concat(color));
                    button.setOnClickListener(new ClickListener(13, colorDialog, activity, structure, color));

                    // Each swatch is 48 by 48 dp with 3 dp side margins, so the three need 162 dp,
                    // plus 12 dp of root padding on each side.
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(activity.dpToPx(48), activity.dpToPx(48));
                    params.setMargins(activity.dpToPx(3), 0, activity.dpToPx(3), 0);
                    root.addView(button, params);
                }

                // Cancelling the dialog goes to DialogCancelListener, and the Back button goes to
                // CancelDialogListener. Both receive the same FormState.
                colorDialog.setOnCancelListener(new DialogCancelListener(activity, structure, 2));
                colorDialog.show();
                break;
            }

            case 1: {
                FormState data = this.form;
                MainActivity.readFormSettings(
                        data,
                        titleField,
                        descriptionField,
                        checkBox1,
                        checkBox2,
                        checkBox3,
                        checkBox4
                );
                this.dialog.dismiss();
                MainActivity activity = this.activity;
                // The form is stored on the activity because the chooser's result comes back
                // through the activity's result handling under request code 4122, not through this
                // listener.
                activity.coverTarget = data;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(intent, activity.localize("Choose form cover")), 4122);
                break;
            }
            case 2: {
                MainActivity.readFormSettings(
                        this.form,
                        titleField,
                        descriptionField,
                        checkBox1,
                        checkBox2,
                        checkBox3,
                        checkBox4
                );
                this.dialog.dismiss();
                // Unlike the other actions, nothing is passed on here; the editor is only closed
                // before the poll creator opens.
                this.activity.openPollCreator();
                break;
            }
            case 3: {
                FormState form = this.form;
                EditText titleField = this.titleField;
                EditText descriptionField = this.descriptionField;
                MainActivity.readFormSettings(
                        form,
                        titleField,
                        descriptionField,
                        checkBox1,
                        checkBox2,
                        checkBox3,
                        checkBox4
                );
                // In this action helpText serves as the form title and errorText as the
                // description.
                String title = form.helpText;
                ArrayList fields = form.fields;
                boolean empty = title.trim().isEmpty();
                int index = 0;
                String error;

                // The labeled block yields one error string, and an empty string means valid. It
                // stops at the first failure: blank title, title over 120 characters, description
                // over 1000, no questions, the first question whose validateQuestion text is
                // non-empty, and finally AppPrefs.validateForm on the JSON form.
                check: {
                    if (empty) {
                        error = "Enter a form title.";
                    } else if (form.helpText.length() > 120) {
                        error = "Keep the form title under 120 characters.";
                    } else if (form.errorText.length() > 1000) {
                        error = "Keep the description under 1000 characters.";
                    } else if (!fields.isEmpty()) {
                        // break check leaves the whole block with error still holding that
                        // question's message and skips validateForm; with three questions where
                        // the second fails, the third is never checked.
                        for (int i = 0; i < fields.size(); i++) {
                            error = MainActivity.validateQuestion(form, i);
                            if (!error.isEmpty()) {
                                break check;
                            }
                        }
                        // Reached only when every question passes. An exception from validateForm
                        // becomes the error, using its message, or a fixed fallback when the
                        // message is null.
                        try {
                            AppPrefs.validateForm(MainActivity.formToJson(form));
                            error = "";
                        } catch (Exception e) {
                            if (e.getMessage() == null) {
                                error = "Review the form settings.";
                            } else {
                                error = e.getMessage();
                            }
                        }
                    } else {
                        error = "Add at least one question.";
                    }
                }

                MainActivity activity = this.activity;
                AlertDialog dialog = this.dialog;

                // Routing follows the check order: a title problem goes to the title field, a
                // description problem to the description field, and any other problem to a toast.
                if (!error.isEmpty()) {
                    // Point the user at the field that failed validation
                    if (!form.helpText.trim().isEmpty() && form.helpText.length() <= 120) {
                        if (form.errorText.length() <= 1000) {
                            // index starts at 0, and validateQuestion runs again to find the
                            // failing question. If one fails, the editor is closed and that
                            // question is opened. The toast is shown either way, so an empty
                            // question list or a validateForm error leaves the dialog open with
                            // only the toast.
                            for (; index < fields.size(); index++) {
                                if (!MainActivity.validateQuestion(form, index).isEmpty()) {
                                    dialog.dismiss();
                                    activity.showQuestionEditor(form, index, true);
                                    break;
                                }
                            }
                            StringFormatter.showToast(activity, error, activity, 1);
                            return;
                        }
                        // Reached only when the title passed and the description is over 1000
                        // characters, for example a 1200 character description under a valid
                        // title.
                        activity.showFieldError(descriptionField, error);
                    } else {
                        activity.showFieldError(titleField, error);
                    }
                } else {
                    // On success this listener does not dismiss the dialog; it passes the dialog
                    // to publishForm with the form.
                    activity.publishForm(form, dialog);
                }
                break;
            }
            case 4: {
                FormState form = this.form;
                MainActivity.readFormSettings(
                        form,
                        titleField,
                        descriptionField,
                        checkBox1,
                        checkBox2,
                        checkBox3,
                        checkBox4
                );

                int size = form.fields.size();
                MainActivity activity = this.activity;

                // The limit is checked after the settings are read. With 50 questions already
                // present, a long toast is shown and the dialog stays open; with 49, the editor
                // closes and another question can be added.
                if (size >= 50) {
                    Toast.makeText(
                            activity,
                            "A form can contain up to 50 questions.",
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    this.dialog.dismiss();
                    // -1 is passed in place of an existing question index, and false where the
                    // validation path passes true.
                    activity.showQuestionEditor(
                            form,
                            -1,
                            false
                    );
                }
                break;
            }
            default: {
                FormState form = this.form;
                MainActivity.readFormSettings(
                        form,
                        titleField,
                        descriptionField,
                        checkBox1,
                        checkBox2,
                        checkBox3,
                        checkBox4
                );
                AlertDialog dialog = this.dialog;
                // The editor dialog is not dismissed here; it goes to showFormOptions together
                // with the form.
                this.activity.showFormOptions(form, dialog);
                break;
            }
        }
    }
}
