package com.dw.communication;

import android.app.AlertDialog;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import util.StringFormatter;

/**
 * Applies a notices result on the UI. Mode 0 shows the notices list, and any other mode may show
 * one announcement.
 */
public final class NoticesTask implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final Session conversation;
    public final ListResult result;

    public NoticesTask(MainActivity activity, Session conversation, ListResult result, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.conversation = conversation;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final MainActivity activity = this.activity;
                // The result is dropped if another conversation became current since the task was
                // created. The check compares identity.
                if (this.conversation == activity.currentConversation) {
                    ListResult outcome = this.result;
                    if (!outcome.ok) {
                        Toast.makeText(activity, outcome.message, 1).show();
                        return;
                    }
                    final List notices = outcome.items;
                    final ArrayList visible = new ArrayList();
                    // Null items count as empty. Null and incompatible notices are skipped.
                    if (notices != null) {
                        for (final LaunchRequest notice : (List<LaunchRequest>) notices) {
                            if (notice != null && notice.isCompatible()) {
                                visible.add(notice);
                            }
                        }
                    }
                    visible.sort(new SortComparator2(2));
                    // After sorting, at most 6 notices are kept: from 9, the first 6 show.
                    if (visible.size() > 6) visible.subList(6, visible.size()).clear();
                    final ScrollView scrollView = new ScrollView(activity);
                    final LinearLayout column = activity.createColumnLayout();
                    column.setPadding(activity.dpToPx(16), activity.dpToPx(6), activity.dpToPx(16), activity.dpToPx(12));
                    scrollView.addView(column, new FrameLayout.LayoutParams(-1, -2));
                    if (visible.isEmpty()) {
                        final TextView textView = activity.createTextView(activity.localize("No notices yet."), 14, activity.mutedColor, 0);
                        textView.setPadding(0, activity.dpToPx(16), 0, activity.dpToPx(16));
                        column.addView(textView, activity.fullWidthLayoutParams());
                    }
                    final AlertDialog dialog = StringFormatter.setTitledView(activity, "Notices", new AlertDialog.Builder(activity), scrollView)
                            .setNegativeButton(activity.localize("Close"), null)
                            .create();
                    for (int i = 0; i < visible.size(); ++i) {
                        final LaunchRequest notice = (LaunchRequest) visible.get(i);
                        String category = notice.type;
                        // A blank type is shown as "message". The first letter is capitalised in
                        // the default locale, so "security" becomes "Security".
                        if (category.trim().isEmpty()) {
                            category = "message";
                        } else {
                            category = category.trim();
                        }
                        final String label = category.substring(0, 1).toUpperCase(Locale.getDefault()) + category.substring(1);
                        // The icon test uses the untrimmed type, unlike the label.
                        column.addView(activity.createOpenRow("security".equalsIgnoreCase(notice.type) ? R.drawable.ic_dw_alert : R.drawable.ic_dw_updates,
                                activity.colorForCategory(notice.theme), notice.title, label, new RemoveClickListener(activity, dialog, notice, 25)),
                                activity.fullWidthLayoutParams());
                        // Dividers go only between rows, never after the last one.
                        if (i + 1 < visible.size()) {
                            activity.addDivider(column);
                        }
                    }
                    dialog.show();
                    return;
                }
                return;
            }
            default: {
                final MainActivity activity = this.activity;
                // The refreshing flag clears even when the result is then discarded or failed.
                activity.isRefreshing = false;
                if (this.conversation == activity.currentConversation) {
                    final ListResult notices = this.result;
                    // A failed result is ignored silently here, unlike the toast shown in mode 0.
                    if (notices.ok) {
                        LaunchRequest notice = null;
                        Iterator iterator = notices.items.iterator();
                        // Picks the first compatible notice that is neither modal, animated nor already reviewed.
                        while (iterator.hasNext()) {
                            final LaunchRequest candidate = (LaunchRequest) iterator.next();
                            if (!candidate.isCompatible() || candidate.modal || candidate.animated) {
                                continue;
                            }
                            // Review state is looked up by conversation id and notice text.
                            boolean reviewed = AppPrefs.isBroadcastReviewed(activity, conversation.email, candidate.text);
                            if (reviewed) {
                                continue;
                            }
                            notice = candidate;
                            break;
                        }
                        if (notice != null) {
                            activity.showAnnouncement(notice);
                        }
                        return;
                    }
                }
                return;
            }
        }
    }
}
