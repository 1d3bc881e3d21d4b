/*
 * Applies one finished people search to the UI; SearchResultsTask posts it with runOnUiThread.
 * Results that are out of date are dropped first. A failed contact search then shows a status
 * message and a retry hint; otherwise both contact and company results go to
 * MainActivity.showPeopleResults.
 */
package com.dw.communication;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.remote.BackendClient;

public final class PeopleSearchUpdater implements Runnable {

    public final int requestId;
    public final MainActivity activity;
    public final Session session;
    public final ListResult result;
    public final LinearLayout resultsContainer;
    public final ScrollView scrollView;
    public final int[] requestCounter;
    public final ListResult companyResult;
    public final TextView statusView;

    public PeopleSearchUpdater(
            MainActivity activity,
            ScrollView scrollView,
            int requestId,
            int[] requestCounter,
            Session session,
            ListResult result,
            TextView statusView,
            LinearLayout resultsContainer,
            ListResult companyResult) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.requestId = requestId;
        this.requestCounter = requestCounter;
        this.session = session;
        this.result = result;
        this.statusView = statusView;
        this.resultsContainer = resultsContainer;
        this.companyResult = companyResult;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        View scrollView = this.scrollView;
        int requestId = this.requestId;
        int[] requestCounter = this.requestCounter;
        Session session = this.session;
        ListResult result = this.result;
        TextView statusView = this.statusView;
        LinearLayout resultsContainer = this.resultsContainer;
        ListResult companyResult = this.companyResult;
        // Results are ignored when the scroll view has been detached, when a newer search has
        // moved requestCounter[0] past this requestId, or when the session changed after the
        // search began.
        if (scrollView.getParent() == null || requestId != requestCounter[0] || session != mainActivity.currentSession) {
            return;
        }
        if (!result.ok) {
            String message = result.message;
            String status;
            // The status is chosen in order: a service-updating error first, then any message
            // containing session, token or unauthorized in any case, then a generic notice. For
            // example, "Invalid Token" becomes the sign-in prompt. A null message counts as none
            // of the keywords.
            if (BackendClient.isServiceUpdatingError(message)) {
                status = "People search is being prepared";
            } else {
                String lower = message == null ? "" : message.toLowerCase(Locale.ROOT);
                if (lower.contains("session") || lower.contains("token") || lower.contains("unauthorized")) {
                    status = "Sign in again to search for people";
                } else {
                    status = "People search is temporarily unavailable";
                }
            }
            statusView.setText(mainActivity.localize(status));
            // Old results are replaced by a single retry hint.
            resultsContainer.removeAllViews();
            resultsContainer.addView(mainActivity.createHintView("Try again in a moment"));
            return;
        }
        // A failed company search is not shown as an error; it just adds an empty list.
        mainActivity.showPeopleResults(
                result.items,
                companyResult.ok ? companyResult.items : new ArrayList<>(),
                resultsContainer,
                statusView);
    }
}
