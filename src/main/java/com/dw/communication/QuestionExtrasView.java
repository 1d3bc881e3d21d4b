package com.dw.communication;

import android.graphics.Bitmap;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra part of the form question editor: the question image (with its description), the
 * "show only when" condition on an earlier question, and the audit score of each choice.
 *
 * <p>The image is picked through MultiConsumer kind 1 (ClickHandler kind 0 hands it an
 * ImageUploadConsumer, which starts WorkerTask mode 3); TaskRunnable kinds 8 and 9 report back by
 * setting {@link #image} or the notice in {@link #imageLabel}, clearing {@link #hasChanges} both
 * times. ViewClickDispatcher mode 3 removes the image; TaskRunner kind 10 calls {@link #refresh()}
 * when the condition's source question changes.
 *
 * <p>{@link #buildCondition()} gives the question's "showWhen" object ({questionId, operator,
 * value}) or null, and {@link #buildScores()} its "optionScores" object (choice id to number) or
 * null; AppPrefs checks both when the form is saved.
 */
public final class QuestionExtrasView extends LinearLayout {
    /** True while a picked image is still being prepared; saving waits for it to clear. */
    public boolean hasChanges;
    /** The prepared image ({"dataUrl": ...}; saved with "alt" as the question's settings), or null. */
    public JSONObject image;
    /** Status line under the image (file state or the "could not be prepared" notice). */
    public final TextView imageLabel;
    /** Description (alt text) saved with the image. */
    public final EditText imageDescription;

    public final MainActivity activity;
    /** The questions before this one, as JSON; only these can be a condition's source. */
    public final List<JSONObject> earlierQuestions = new ArrayList<>();
    public final ImageView imagePreview;
    public final Button chooseImageButton;
    public final Button removeImageButton;
    public final Spinner conditionSource;
    public final Spinner conditionOperator;
    public final EditText conditionValue;
    /** The value of a condition on a choice or yes/no source: one of the source's choices (its id is the value). */
    public final Spinner conditionChoice;
    public JSONArray sourceChoices = new JSONArray();
    public final LinearLayout scoresLayout;
    public final List<EditText> scoreInputs = new ArrayList<>();
    public final List<String> scoreIds = new ArrayList<>();
    /** The condition and scores the editor started with, used when the rows are first built. */
    public JSONObject initialCondition;
    public JSONObject initialScores;
    /** The current question as JSON (type and options), updated by rebuildChoices. */
    public JSONObject question = new JSONObject();

    public QuestionExtrasView(MainActivity activity, JSONArray earlierQuestions, QuestionDraft draft) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        if (earlierQuestions != null) {
            for (int index = 0; index < earlierQuestions.length(); index++) {
                JSONObject item = earlierQuestions.optJSONObject(index);
                if (item != null) this.earlierQuestions.add(item);
            }
        }
        if (draft != null) {
            image = draft.settings != null && draft.settings.has("dataUrl") ? draft.settings : null;
            initialCondition = draft.validation;
            initialScores = draft.choices;
            question = MainActivity.questionToJson(draft);
        }
        StringTranslateFunction localizer = new StringTranslateFunction(activity);

        addView(sectionTitle("Question image"));
        imagePreview = new ImageView(activity);
        imagePreview.setAdjustViewBounds(true);
        imagePreview.setMaxHeight(UiStyles.dp(activity, 180));
        addView(imagePreview);
        imageLabel = new TextView(activity);
        imageLabel.setTextColor(UiStyles.mutedTextColor);
        addView(imageLabel);
        imageDescription = new EditText(activity);
        imageDescription.setHint(activity.localize("Image description"));
        imageDescription.setSingleLine(true);
        if (image != null) imageDescription.setText(image.optString("alt"));
        addView(imageDescription);
        LinearLayout imageButtons = new LinearLayout(activity);
        chooseImageButton = new Button(activity);
        chooseImageButton.setText(activity.localize("Choose image"));
        chooseImageButton.setOnClickListener(new ClickHandler(this, new MultiConsumer(activity, 1), chooseImageButton, activity, localizer));
        imageButtons.addView(chooseImageButton);
        removeImageButton = new Button(activity);
        removeImageButton.setText(activity.localize("Remove image"));
        removeImageButton.setOnClickListener(new ViewClickDispatcher(this, 3));
        imageButtons.addView(removeImageButton);
        addView(imageButtons);

        addView(sectionTitle("Show only when"));
        conditionSource = new Spinner(activity);
        List<String> sources = new ArrayList<>();
        sources.add(activity.localize("Always show"));
        for (JSONObject item : this.earlierQuestions) sources.add(item.optString("prompt", item.optString("id")));
        conditionSource.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, sources));
        addView(conditionSource);
        conditionOperator = new Spinner(activity);
        addView(conditionOperator);
        conditionValue = new EditText(activity);
        conditionValue.setHint(activity.localize("Value"));
        conditionValue.setSingleLine(true);
        addView(conditionValue);
        conditionChoice = new Spinner(activity);
        addView(conditionChoice);
        if (initialCondition != null) {
            String sourceId = initialCondition.optString("questionId");
            for (int index = 0; index < this.earlierQuestions.size(); index++) {
                if (sourceId.equals(this.earlierQuestions.get(index).optString("id"))) {
                    conditionSource.setSelection(index + 1);
                }
            }
            Object value = initialCondition.opt("value");
            if (value != null && value != JSONObject.NULL) conditionValue.setText(String.valueOf(value));
        }
        final QuestionExtrasView self = this;
        conditionSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                post(new app.bridge.TaskRunner(self, 10));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addView(sectionTitle("Choice scores"));
        scoresLayout = new LinearLayout(activity);
        scoresLayout.setOrientation(VERTICAL);
        addView(scoresLayout);

        refresh();
        rebuildScoreRows();
        refreshImagePreview();
    }

    private TextView sectionTitle(String text) {
        TextView title = new TextView(activity);
        title.setText(activity.localize(text));
        title.setTextColor(UiStyles.textColor);
        title.setPadding(0, UiStyles.dp(activity, 12), 0, UiStyles.dp(activity, 4));
        return title;
    }

    /** The chosen source question, or null when the question is always shown. */
    private JSONObject selectedSource() {
        int position = conditionSource.getSelectedItemPosition();
        return position <= 0 || position > earlierQuestions.size() ? null : earlierQuestions.get(position - 1);
    }

    /**
     * Rebuilds the operator list for the chosen source question and hides the operator and value
     * while no source is chosen. The previously chosen operator is kept when it still applies.
     */
    public final void refresh() {
        JSONObject source = selectedSource();
        String[] operators = source == null ? new String[0] : AppPrefs.operatorsFor(source.optString("type"));
        Object previous = conditionOperator.getSelectedItem();
        String wanted = previous != null ? String.valueOf(previous)
                : initialCondition == null ? null : initialCondition.optString("operator");
        conditionOperator.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, operators));
        for (int index = 0; index < operators.length; index++) {
            if (operators[index].equals(wanted)) conditionOperator.setSelection(index);
        }
        int visibility = source == null || operators.length == 0 ? GONE : VISIBLE;
        conditionOperator.setVisibility(visibility);
        JSONObject picked = sourceChoices.optJSONObject(conditionChoice.getSelectedItemPosition());
        Object chosen = picked != null ? picked.optString("id")
                : initialCondition == null ? null : initialCondition.opt("value");
        sourceChoices = source == null ? new JSONArray() : AppPrefs.optionsFor(source);
        List<String> choiceLabels = new ArrayList<>();
        // A saved value that no choice holds any more (a renamed choice) selects none, a blank entry after the choices,
        // so Send asks for a current answer.
        boolean gone = picked == null && chosen != null && sourceChoices.length() > 0;
        for (int index = 0; index < sourceChoices.length(); index++) {
            JSONObject option = sourceChoices.optJSONObject(index);
            choiceLabels.add(option.optString("label", option.optString("id")));
            gone &= !option.optString("id").equals(String.valueOf(chosen));
        }
        if (gone) choiceLabels.add("");
        conditionChoice.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, choiceLabels));
        if (gone) conditionChoice.setSelection(sourceChoices.length());
        for (int index = 0; index < sourceChoices.length(); index++) {
            if (sourceChoices.optJSONObject(index).optString("id").equals(String.valueOf(chosen))) conditionChoice.setSelection(index);
        }
        conditionChoice.setVisibility(choiceLabels.isEmpty() ? GONE : visibility);
        conditionValue.setVisibility(choiceLabels.isEmpty() ? visibility : GONE);
        if (source != null) {
            String type = source.optString("type");
            conditionValue.setInputType("number".equals(type) || "rating".equals(type)
                    ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                    : InputType.TYPE_CLASS_TEXT);
        }
    }

    /** Shows the current image, or "No image" when there is none or it does not decode. */
    public final void refreshImagePreview() {
        Bitmap bitmap = image == null ? null : ChatUtils.decodeDataUrlBitmap(image, 480);
        imagePreview.setImageBitmap(bitmap);
        imagePreview.setVisibility(bitmap == null ? GONE : VISIBLE);
        imageDescription.setVisibility(image == null ? GONE : VISIBLE);
        removeImageButton.setEnabled(image != null);
        imageLabel.setText(activity.localize(image == null ? "No image" : bitmap == null ? "The image could not be shown." : "Image attached"));
    }

    /**
     * Takes the question as edited so far (MainActivity.questionToJson) and rebuilds the score
     * rows for its choices, keeping the scores already entered for choices that remain.
     */
    public final void rebuildChoices(JSONObject questionJson) throws JSONException {
        JSONObject entered = buildScores();
        if (entered != null || !scoreInputs.isEmpty()) initialScores = entered;
        question = questionJson == null ? new JSONObject() : questionJson;
        rebuildScoreRows();
    }

    private void rebuildScoreRows() {
        scoresLayout.removeAllViews();
        scoreInputs.clear();
        scoreIds.clear();
        JSONArray options = choicesOf(question);
        for (int index = 0; index < options.length(); index++) {
            JSONObject option = options.optJSONObject(index);
            if (option == null) continue;
            String id = option.optString("id");
            LinearLayout row = new LinearLayout(activity);
            TextView label = new TextView(activity);
            label.setText(option.optString("label", id));
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setHint(activity.localize("Score"));
            if (initialScores != null && initialScores.opt(id) instanceof Number) {
                input.setText(String.valueOf(initialScores.opt(id)));
            }
            row.addView(input, new LayoutParams(UiStyles.dp(activity, 96), LayoutParams.WRAP_CONTENT));
            scoresLayout.addView(row);
            scoreInputs.add(input);
            scoreIds.add(id);
        }
        scoresLayout.setVisibility(scoreInputs.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * The choices of a question as {id, label} objects. Plain string options (as questionToJson
     * writes them) get their own text as id.
     */
    private static JSONArray choicesOf(JSONObject questionJson) {
        JSONArray result = new JSONArray();
        String type = questionJson.optString("type");
        if (!"singleChoice".equals(type) && !"yesNo".equals(type)) return result;
        JSONArray options = AppPrefs.optionsFor(questionJson);
        try {
            for (int index = 0; index < options.length(); index++) {
                Object option = options.opt(index);
                if (option instanceof JSONObject) {
                    result.put(option);
                } else if (option != null) {
                    result.put(new JSONObject().put("id", String.valueOf(option)).put("label", String.valueOf(option)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * The "showWhen" condition, or null when no source question is chosen. Number and rating
     * sources get a numeric value when the text parses; the value is otherwise kept as text, and
     * AppPrefs rejects what does not fit.
     */
    public final JSONObject buildCondition() throws JSONException {
        JSONObject source = selectedSource();
        if (source == null) return null;
        Object operator = conditionOperator.getSelectedItem();
        String text = conditionValue.getText().toString().trim();
        Object value = text;
        if (sourceChoices.optJSONObject(conditionChoice.getSelectedItemPosition()) != null) {
            value = sourceChoices.optJSONObject(conditionChoice.getSelectedItemPosition()).optString("id");
        }
        String type = source.optString("type");
        if ("number".equals(type) || "rating".equals(type)) {
            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                value = text;
            }
        }
        return new JSONObject()
                .put("questionId", source.optString("id"))
                .put("operator", operator == null ? "" : String.valueOf(operator))
                .put("value", value);
    }

    /** The score of each choice by id, or null when no choice has a score entered. */
    public final JSONObject buildScores() throws JSONException {
        JSONObject scores = new JSONObject();
        for (int index = 0; index < scoreInputs.size(); index++) {
            String text = scoreInputs.get(index).getText().toString().trim();
            if (text.isEmpty()) continue;
            try {
                scores.put(scoreIds.get(index), Double.parseDouble(text));
            } catch (NumberFormatException e) {
                scores.put(scoreIds.get(index), text);
            }
        }
        return scores.length() == 0 ? null : scores;
    }
}
