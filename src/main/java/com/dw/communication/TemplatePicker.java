package com.dw.communication;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.remote.ConfirmedDismisser;

/**
 * The form template picker: the starter catalog's templates, filtered by a search text and a
 * category. Picking one replaces the form being edited through viewBinder, which asks first when
 * that form already has questions. The catalog loads off the UI thread (ScheduledTask kind 14) and
 * comes back as TaskRunnable kind 14, which fills options and calls renderOptions and refreshState.
 */
public final class TemplatePicker {
    public final MainActivity activity;
    public final ConfirmedDismisser viewBinder;
    public final AlertDialog dialog;
    public final ArrayList options = new ArrayList();
    public final ArrayList filteredItems = new ArrayList();
    public final Spinner filterView;
    public final EditText searchInput;
    public final ProgressBar progressBar;
    public final TextView emptyText;
    public final QuickstartAdapter adapter;
    public StarterCatalog catalog = StarterCatalog.empty();

    public TemplatePicker(MainActivity activity, FormState form) {
        this.activity = activity;
        this.viewBinder = new ConfirmedDismisser(activity, form);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiStyles.dp(activity, 18), 0, UiStyles.dp(activity, 18), UiStyles.dp(activity, 8));

        searchInput = new EditText(activity);
        searchInput.setSingleLine(true);
        searchInput.setHint(translate("Search templates"));
        root.addView(searchInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        filterView = new Spinner(activity);
        filterView.setEnabled(false);
        filterView.setContentDescription(translate("Category"));
        filterView.setAdapter(new SpinnerTextAdapter(this, activity, options));
        root.addView(filterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setContentDescription(translate("Loading"));
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(activity, 4)));

        emptyText = createLabel(translate("No templates found"), 14, false);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText);

        ListView list = new ListView(activity);
        adapter = new QuickstartAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListItemClickListener(this, 0));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(createButton("Blank form", new DialogButtonListener(this, 1)));
        buttons.addView(createButton("Saved forms", new DialogButtonListener(this, 2)));
        buttons.addView(createButton("Create with Jatayu AI (Experimental)", new BackClickListener(this, 15)));
        buttons.addView(createButton("Close", new DialogButtonListener(this, 0)));
        root.addView(buttons);

        searchInput.addTextChangedListener(new InputWatcher(this, progressBar, 2));
        filterView.setOnItemSelectedListener(new SpinnerSelectionListener(this, progressBar));
        dialog = new AlertDialog.Builder(activity).setTitle(translate("Choose a template")).setView(root).create();
    }

    /** Shows the dialog and loads the catalog on a worker thread. */
    public final void show() {
        dialog.show();
        new Thread(new ScheduledTask(this, progressBar, 14), "dw-form-catalog").start();
    }

    public final TextView createLabel(String text, int textSize, boolean bold) {
        TextView label = UiStyles.createLabel(activity, text, textSize, UiStyles.textColor, bold ? Typeface.BOLD : Typeface.NORMAL);
        label.setPadding(0, UiStyles.dp(activity, 6), 0, UiStyles.dp(activity, 6));
        return label;
    }

    public final Button createButton(String label, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(translate(label));
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        return button;
    }

    public final String translate(String text) {
        return activity.localize(text);
    }

    /** The spinner shows options as they are now; entry 0 stands for every category. */
    public final void renderOptions() {
        filterView.setAdapter(new SpinnerTextAdapter(this, activity, options));
        filterView.setSelection(0);
        applyFilter();
    }

    /** Keeps the templates whose category is the chosen one and whose text holds every searched word. */
    public final void applyFilter() {
        int position = filterView.getSelectedItemPosition();
        String category = position > 0 && position < options.size() ? (String) options.get(position) : "";
        String query = searchInput.getText().toString();
        filteredItems.clear();
        Iterator iterator = catalog.templates.iterator();
        while (iterator.hasNext()) {
            QuestionSetSnapshot template = (QuestionSetSnapshot) iterator.next();
            if (!category.isEmpty() && !category.equalsIgnoreCase(template.title)) continue;
            if (!StarterCatalog.containsAllWords(template.version, query)) continue;
            filteredItems.add(new IdentifiedItem(template, template.id));
        }
        adapter.notifyDataSetChanged();
        refreshState();
    }

    /** The empty text shows once loading is over and nothing matches. */
    public final void refreshState() {
        boolean loading = progressBar.getVisibility() == View.VISIBLE;
        emptyText.setVisibility(!loading && filteredItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
