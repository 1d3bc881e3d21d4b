/*
 * Saves a question edited in a dialog into a form. It checks each input in turn: the type from the
 * spinner, question text, choices for choice types, points, the correct answer, then the extras
 * view's condition, scores and image. The first failed check shows an error and returns with the
 * dialog open. Once every check passes, the question is put into the form's field list, the cached
 * entries for the original question are dropped, the dialog closes and the form builder is shown
 * again.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import util.StringFormatter;

public final class QuestionSaveListener implements View.OnClickListener {

   public final MainActivity activity;
   public final String[] typeValues;
   public final Spinner typeSpinner;
   public final EditText questionInput;
   public final ChoiceListLayout choices;
   public final QuestionDraft question;
   public final FormState quiz;
   public final boolean pointsEnabled;
   public final EditText pointsInput;
   public final EditText answerInput;
   public final CheckBox multiAnswerBox;
   public final QuestionExtrasView imageState;
   public final int index;
   public final QuestionDraft originalQuestion;
   public final AlertDialog dialog;

   public QuestionSaveListener(int index, AlertDialog dialog, CheckBox multiAnswerBox, EditText questionInput, EditText pointsInput, EditText answerInput, Spinner typeSpinner, ChoiceListLayout choices, QuestionExtrasView imageState, FormState quiz, QuestionDraft question, QuestionDraft originalQuestion, MainActivity activity, boolean pointsEnabled, String[] typeValues) {
      this.activity = activity;
      this.typeValues = typeValues;
      this.typeSpinner = typeSpinner;
      this.questionInput = questionInput;
      this.choices = choices;
      this.question = question;
      this.quiz = quiz;
      this.pointsEnabled = pointsEnabled;
      this.pointsInput = pointsInput;
      this.answerInput = answerInput;
      this.multiAnswerBox = multiAnswerBox;
      this.imageState = imageState;
      this.index = index;
      this.originalQuestion = originalQuestion;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View v) {
      MainActivity owner = activity;
      String[] typeValues = this.typeValues;
      Spinner typeSpinner = this.typeSpinner;
      EditText questionInput = this.questionInput;
      ChoiceListLayout choices = this.choices;
      QuestionDraft question = this.question;
      FormState quiz = this.quiz;
      boolean pointsEnabled = this.pointsEnabled;
      EditText pointsInput = this.pointsInput;
      EditText answerInput = this.answerInput;
      CheckBox multiAnswerBox = this.multiAnswerBox;
      QuestionExtrasView imageState = this.imageState;
      int index = this.index;
      QuestionDraft originalQuestion = this.originalQuestion;
      Dialog dialog = this.dialog;
      // The spinner position indexes typeValues, so the spinner items must keep the array's order.
      String type = typeValues[typeSpinner.getSelectedItemPosition()];
      String text = StringFormatter.textOf(questionInput);
      // Text of 0 or over 300 characters is refused; 300 exactly passes.
      if (text.isEmpty() || text.length() > 300) {
         owner.showFieldError(questionInput, text.isEmpty() ? "Enter the question." : "Keep the question under 300 characters.");
         return;
      }
      ArrayList<String> values = new ArrayList<String>();
      if ("singleChoice".equals(type) || "multiChoice".equals(type)) {
         // Any non-empty result from validateChoices stops the save without another message here.
         if (!choices.validateChoices().isEmpty()) return;
         values.addAll(choices.collectChoices());
      }
      // File-type questions always get 0 points; other types keep their current weight unless
      // points can be edited below.
      double points = AppPrefs.isFileType(type) ? 0 : question.weight;
      if((quiz.locked || pointsEnabled)&&!AppPrefs.isFileType(type)) {
         try {
            points = Double.parseDouble(pointsInput.getText().toString().trim());
            // Non-numbers, "NaN", "Infinity" and values outside 0–100 all reach the same error.
            if (!Double.isFinite(points) || points < 0 || points > 100) throw new NumberFormatException();
         } catch (NumberFormatException x) {
            owner.showFieldError(pointsInput, "Enter points from 0 to 100."); return; }
      }
      String note = StringFormatter.textOf(answerInput);
      // A correct answer is needed when the quiz is locked, or when points are enabled and the
      // type is not singleChoice, yesNo or rating. It applies only above 0 points. For example, a
      // "text" question worth 5 with an empty answer fails, while the same question worth 0
      // passes.
      if ((quiz.locked || (pointsEnabled && !Arrays.asList("singleChoice", "yesNo", "rating").contains(type))) && !AppPrefs.isFileType(type) && points > 0 && note.isEmpty()) {
         owner.showFieldError(answerInput, "Enter the correct answer.");
         return;
      }
      question.text = text;
      question.type = type;
      question.required = multiAnswerBox.isChecked();
      // For non-choice types values is empty here.
      MainActivity.syncFieldIds(question, values);
      question.weight = points;
      question.note = AppPrefs.isFileType(type) ? "" : note;
      // A failure in this block shows the exception message under the question input and returns.
      // The text, type and other fields set above remain on the question object.
      try {
         question.validation = imageState.buildCondition();
         question.choices = imageState.buildScores();
         AppPrefs.requireInput("Wait for the question image to finish preparing.", !imageState.hasChanges);
         JSONObject settings = null;
         if (imageState.image != null) {
            String description = StringFormatter.textOf(imageState.imageDescription);
            AppPrefs.requireInput("Keep the image description under 300 characters.", description.length() <= 300);
            // Without an image, settings stays null; with one it holds the image JSON plus an
            // "alt" key set to the description.
            settings = WorkValidation.copyJson(imageState.image).put("alt", description);
         }
         question.settings = settings;
      } catch (Exception x) {
         owner.showFieldError(questionInput, x.getMessage());
         return;
      }
      // A non-negative index replaces the question being edited; a negative one appends a new
      // question.
      if (index >= 0) quiz.fields.set(index, question); else quiz.fields.add(question);
      // The view and listener cached under the original question are dropped before the form is
      // rebuilt.
      quiz.viewsByKey.remove(originalQuestion);
      quiz.listenersByKey.remove(originalQuestion);
      dialog.dismiss();
      owner.showFormBuilder(quiz);
   }
}
