/*
 * Debounces a search field. On each text change it updates the search container, increments a
 * shared request token and removes any search already queued on the handler. For a non-empty query
 * it then shows a searching status and queues a BackgroundTask2 260 ms later. That task receives
 * the shared token array together with the token value for this change.
 */
package com.dw.communication;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class SearchTextWatcher implements TextWatcher {

    public final MainActivity activity;
    public final LinearLayout container;
    /**
     * One-slot arrays shared with whatever created the watcher: the current request number, and
     * the runnable currently queued on the handler.
     */
    public final int[] requestToken;
    public final Runnable[] pending;
    public final Handler handler;
    public final TextView statusView;
    public final LinearLayout resultsList;
    public final EditText searchInput;
    public final ScrollView scrollView;

    public SearchTextWatcher(MainActivity activity, LinearLayout container, int[] requestToken, Runnable[] pending, Handler handler, TextView statusView, LinearLayout resultsList, EditText searchInput, ScrollView scrollView) {
        this.activity = activity;
        this.container = container;
        this.requestToken = requestToken;
        this.pending = pending;
        this.handler = handler;
        this.statusView = statusView;
        this.resultsList = resultsList;
        this.searchInput = searchInput;
        this.scrollView = scrollView;
    }

    @Override
    public void beforeTextChanged(CharSequence value, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onTextChanged(CharSequence value, int start, int before, int count) {

        String finalQuery = value == null ? "" : value.toString().trim();

        LinearLayout container = this.container;
        boolean selectionPending = MainActivity.previewsPaused;

        activity.updateSearchContainer(container, finalQuery);

        // The counter advances on every change, including one that empties the field, before any
        // early return.
        int token = ++requestToken[0];

        Runnable previous = pending[0];

        if (previous != null) {
            handler.removeCallbacks(previous);
        }

        String query = finalQuery;

        // An empty or all-space query hides and clears the results. No new search is queued, and
        // the previous one was already removed above.
        if (query.isEmpty()) {
            statusView.setVisibility(View.GONE);
            resultsList.setVisibility(View.GONE);
            resultsList.removeAllViews();
            return;
        }

        statusView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.VISIBLE);
        statusView.setText(activity.localize("Searching people and companies..."));

        EditText searchInput = this.searchInput;
        ScrollView scrollView = this.scrollView;

        // The search runs only after typing pauses
        pending[0] = new BackgroundTask2(
                this,
                searchInput,
                resultsList,
                statusView,
                scrollView,
                requestToken,
                token
        );

        handler.postDelayed(pending[0], 260L);
    }
}
