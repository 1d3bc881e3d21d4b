/*
 * Runs a user search in one of three modes. Mode 0 searches users and company groups, then posts a
 * PeopleSearchUpdater through runOnUiThread. Mode 1 searches users only and posts a new mode 2
 * task for a dialog. Mode 2 runs on the UI thread and draws the contact rows. The query and target
 * fields are reused: in modes 0 and 1 they hold the search text and the scroll view or dialog, and
 * in mode 2 they hold the dialog and the contact results. The shared requestCounter and the
 * session let each UI step drop results replaced by a newer search or a session change.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import util.StringFormatter;

public final class SearchResultsTask implements Runnable {

    /**
     * Any value other than 0 or 1 runs the mode 2 branch; the second constructor always sets 2.
     */
    public final int mode;
    public final Object query;
    public final int requestId;
    public final Session session;
    public final TextView statusView;
    public final MainActivity activity;
    // Index 0 holds the latest request id; results of older requests are dropped.
    public final int[] requestCounter;
    public final LinearLayout resultsContainer;
    /**
     * Holds the scroll view in mode 0, the dialog in mode 1, or the contact ListResult in mode 2.
     * Both view types fit the KeyEvent.Callback parameter.
     */
    public final Object target;

    /**
     * Used for modes 0 and 1. The mode decides which type target is cast to in run, so a mismatch
     * throws ClassCastException there.
     */
    public SearchResultsTask(
            MainActivity activity,
            String query,
            Session session,
            KeyEvent.Callback scrollView,
            int requestId,
            int[] requestCounter,
            TextView statusView,
            LinearLayout resultsContainer,
            int mode) {
        this.mode = mode;
        this.activity = activity;
        this.query = query;
        this.session = session;
        this.target = scrollView;
        this.requestId = requestId;
        this.requestCounter = requestCounter;
        this.statusView = statusView;
        this.resultsContainer = resultsContainer;
    }

    /**
     * Builds the UI-side mode 2 step, with the dialog stored in query and the results in target.
     */
    public SearchResultsTask(
            MainActivity activity,
            AlertDialog dialog,
            int requestId,
            int[] requestCounter,
            Session session,
            ListResult companyResult,
            TextView statusView,
            LinearLayout resultsContainer) {
        this.mode = 2;
        this.activity = activity;
        this.query = dialog;
        this.requestId = requestId;
        this.requestCounter = requestCounter;
        this.session = session;
        this.target = companyResult;
        this.statusView = statusView;
        this.resultsContainer = resultsContainer;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                String query = (String) this.query;
                Session session = this.session;
                ScrollView scrollView = (ScrollView) this.target;
                int requestId = this.requestId;
                int[] requestCounter = this.requestCounter;
                TextView statusView = this.statusView;
                LinearLayout resultsContainer = this.resultsContainer;
                // The leading @ is stripped only for the length check. "@a" gives "a", which is
                // too short, so an empty successful result is used without a request. "@ab" is
                // searched with the @ kept.
                String compact = query == null ? "" : query.trim();
                String searchTerm = compact.startsWith("@") ? compact.substring(1) : compact;
                ListResult contactResult =
                        searchTerm.length() < 2
                                ? new ListResult(true, new ArrayList<ContactRequest>(), null)
                                : mainActivity.session2.searchUsers(session, compact);
                // Company groups are searched with the raw, untrimmed query, even when the user
                // term is too short.
                ListResult companyResult = mainActivity.session2.searchCompanyGroups(session, query);
                // Both results move to the UI thread together in one PeopleSearchUpdater, which
                // does the staleness checks.
                mainActivity.runOnUiThread(
                        new PeopleSearchUpdater(
                                mainActivity,
                                scrollView,
                                requestId,
                                requestCounter,
                                session,
                                contactResult,
                                statusView,
                                resultsContainer,
                                companyResult));
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                String query2 = (String) this.query;
                Session session2 = this.session;
                AlertDialog alertDialog = (AlertDialog) this.target;
                int requestId2 = this.requestId;
                int[] requestCounter2 = this.requestCounter;
                TextView statusView2 = this.statusView;
                LinearLayout resultsContainer2 = this.resultsContainer;
                String compact2 = query2 == null ? "" : query2.trim();
                String searchTerm2 = compact2.startsWith("@") ? compact2.substring(1) : compact2;
                ListResult result =
                        searchTerm2.length() < 2
                                ? new ListResult(true, new ArrayList<ContactRequest>(), null)
                                : mainActivity2.session2.searchUsers(session2, compact2);
                // The user results are handed back as a mode 2 task on the UI thread.
                mainActivity2.runOnUiThread(
                        new SearchResultsTask(
                                mainActivity2,
                                alertDialog,
                                requestId2,
                                requestCounter2,
                                session2,
                                result,
                                statusView2,
                                resultsContainer2));
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                AlertDialog dialog = (AlertDialog) this.query;
                int requestId3 = this.requestId;
                int[] requestCounter3 = this.requestCounter;
                Session session3 = this.session;
                ListResult contactResults = (ListResult) this.target;
                TextView status = this.statusView;
                LinearLayout container = this.resultsContainer;
                // Results apply only while the dialog is still showing, no newer request has moved
                // requestCounter[0], and the session is unchanged. Otherwise nothing is drawn.
                if (dialog.isShowing() && requestId3 == requestCounter3[0] && session3 == mainActivity3.currentSession) {
                    if (!contactResults.ok) {
                        // A failure shows the server message, or a generic line when there is
                        // none, and existing rows stay as they are.
                        status.setText(
                                contactResults.message == null ? "Search is unavailable." : contactResults.message);
                        return;
                    }
                    ArrayList<ContactRequest> results = contactResults.items;
                    // The status shows the localized empty text, or formatResultCount of the
                    // result size.
                    status.setText(
                            results.isEmpty()
                                    ? mainActivity3.localize("No matching people")
                                    : mainActivity3.formatResultCount(results.size()));
                    // Rows are appended to the container in result order, each one an avatar
                    // followed by a text column.
                    for (ContactRequest request : results) {
                        LinearLayout contactRow = mainActivity3.createRowLayout();
                        contactRow.setGravity(16);
                        contactRow.setPadding(
                                mainActivity3.dpToPx(4),
                                mainActivity3.dpToPx(8),
                                mainActivity3.dpToPx(4),
                                mainActivity3.dpToPx(8));
                        contactRow.setBackground(mainActivity3.createRippleBackground(Color.TRANSPARENT, mainActivity3.dpToPx(8)));
                        // The same 42 is passed as the avatar argument and as its 42dp square
                        // layout size.
                        View avatar =
                                mainActivity3.createAvatarView(
                                        42,
                                        request.displayName,
                                        "",
                                        request.label);
                        contactRow.addView(
                                avatar,
                                new LinearLayout.LayoutParams(
                                        mainActivity3.dpToPx(42), mainActivity3.dpToPx(42)));
                        LinearLayout textColumn = mainActivity3.createColumnLayout();
                        textColumn.setPadding(mainActivity3.dpToPx(11), 0, 0, 0);
                        TextView display = mainActivity3.createTextView(
                                request.displayName, 15, mainActivity3.accentColor, Typeface.BOLD);
                        textColumn.addView(display);
                        String mention = CommunicatorUtils.toMention(request.normalizedKey);
                        // The secondary name falls back to the public key when the first name is
                        // null or blank.
                        String fallback =
                                request.firstName == null || request.firstName.trim().isEmpty()
                                        ? request.publicKey
                                        : request.firstName;
                        // The handle line joins the mention, the fallback name and avatarUrl with
                        // a separator. It uses the muted color when the contact has no mention.
                        TextView handleText = mainActivity3.createTextView(
                                MainActivity.joinNonBlank(" \u00b7 ", mention, fallback, request.avatarUrl), 12,
                                mention.isEmpty() ? mainActivity3.mutedColor : mainActivity3.accentColor2,
                                Typeface.NORMAL);
                        handleText.setSingleLine(true);
                        handleText.setEllipsize(TextUtils.TruncateAt.END);
                        textColumn.addView(handleText);
                        // Width 0 with weight 1 lets the text column take the space left after the
                        // avatar.
                        contactRow.addView(
                                textColumn,
                                new LinearLayout.LayoutParams(
                                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                        // Tapping a row passes the dialog and the request to RemoveClickListener
                        // with action 5.
                        contactRow.setOnClickListener(
                                new RemoveClickListener(mainActivity3, dialog, request, 5));
                        StringFormatter.appendView(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                container,
                                contactRow);
                    }
                    return;
                }
                return;
        }
    }
}
