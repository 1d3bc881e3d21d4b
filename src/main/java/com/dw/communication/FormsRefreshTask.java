/*
 * Applies the result of a forms load to a FormsPinView: it merges the approvals page and the inbox
 * page into the view's two lists, recomputes the pending count shown in countView, then rebuilds
 * the list. It acts only when the view can show and its requestId still equals the one captured
 * when this task was built, and it clears the view's loading flag first. A reload flagged by
 * pending while this load ran is started from offset 0 at the end.
 */
package com.dw.communication;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import util.StringFormatter;

public final class FormsRefreshTask implements Runnable {

    public final FormsPinView view;

    public final int requestId;

    /**
     * Approvals page; null empties the approvals list instead of merging into it.
     */
    public final PrivateChatInfo formsPage;

    /**
     * Non-null means the inbox load failed, and inboxPage is then never read.
     */
    public final Exception error;

    public final FormInboxPage inboxPage;

    /**
     * Offset the inbox page was requested at; 0 replaces the forms list, any other value appends
     * to it.
     */
    public final int offset;

    public FormsRefreshTask(FormsPinView formsPinView, int requestId, PrivateChatInfo formsPage, Exception error, FormInboxPage formInboxPage, int offset) {
        this.view = formsPinView;
        this.requestId = requestId;
        this.formsPage = formsPage;
        this.error = error;
        this.inboxPage = formInboxPage;
        this.offset = offset;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FormsPinView formsPinView = this.view;
        TextView textView = formsPinView.countView;
        ArrayList arrayList = formsPinView.approvals;
        ArrayList arrayList2 = formsPinView.forms;
        PrivateChatSession privateChatSession = formsPinView.session;
        // Results of a superseded request are ignored.
        if (formsPinView.canShow() && this.requestId == formsPinView.requestId) {
            formsPinView.loading = false;
            PrivateChatInfo formsPage = this.formsPage;
            formsPinView.pager = formsPage;
            boolean isDirectChat = privateChatSession.isDirectChat();
            MainActivity mainActivity = (MainActivity) privateChatSession.activity;
            // The note is set only for a direct chat with no approvals page, and whether it is
            // empty later picks the wording of the count text.
            formsPinView.approvalsNote = isDirectChat && formsPage == null ? "Private approvals unavailable in this chat. Open Private approvals." : "";
            if (formsPage == null) {
                arrayList.clear();
            } else {
                Iterator<JSONObject> it = formsPage.items.iterator();
                while (it.hasNext()) {
                    JSONObject next = it.next();
                    // Entries matched by the mode-0 JsonFieldPredicate for this item are dropped
                    // before it is appended, so an item delivered again moves to the end instead
                    // of appearing twice.
                    arrayList.removeIf(new JsonFieldPredicate(next, 0));
                    arrayList.add(next);
                }
            }
            Exception exc = this.error;
            if (exc == null) {
                // inboxPage is dereferenced below, so a successful result must carry a non-null
                // page.
                FormInboxPage formInboxPage = formsPinView.result = this.inboxPage;
                if (this.offset == 0) {
                    arrayList2.clear();
                }
                Iterator<JSONObject> it2 = formInboxPage.forms.iterator();
                while (it2.hasNext()) {
                    JSONObject form = (JSONObject) it2.next();
                    arrayList2.removeIf(new JsonFieldPredicate(form, 1));
                    arrayList2.add(form);
                }
                FormInboxPage formInboxPage2 = formsPinView.result;
                String str = formsPinView.conversationId;
                int conversationTotal = 0;
                // Takes total from the first counts entry whose conversationId equals the view's;
                // with no match the conversation adds 0. conversationId must be non-null, since
                // equals is called on it.
                Iterator<JSONObject> it3 = formInboxPage2.counts.iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    JSONObject next2 = it3.next();
                    if (str.equals(next2.optString("conversationId"))) {
                        conversationTotal = next2.optInt("total");
                        break;
                    }
                }
                long pendingCount = conversationTotal;
                if (formsPage != null) {
                    pendingCount += (long) formsPage.pendingCount;
                }
                // Example: a total of 3 for this conversation plus formsPage.pendingCount 2 gives 5, and
                // the text becomes "5 " followed by the localized "pending", or "forms pending"
                // when approvalsNote is set; a sum of 0 shows a no-pending message instead.
                textView.setText(pendingCount == 0L ? mainActivity.localize(formsPinView.approvalsNote.isEmpty() ? "No pending items" : "No pending forms") : StringFormatter.appendLocalized(mainActivity, formsPinView.approvalsNote.isEmpty() ? "pending" : "forms pending", new StringBuilder().append(pendingCount).append(" ")));
            } else {
                // On failure only the inbox side is reset; the approvals merged above are kept.
                formsPinView.result = null;
                arrayList2.clear();
                formsPinView.errorMessage = "Forms unavailable. Retry.";
                textView.setText(mainActivity.localize("Unavailable"));
            }
            formsPinView.setContentDescription(mainActivity.localize("Forms") + ", " + ((Object) textView.getText()));
            formsPinView.rebuildList();
            // pending is cleared before loadForms, so this result can trigger the reload only
            // once.
            if (formsPinView.pending) {
                formsPinView.pending = false;
                formsPinView.loadForms(0);
            }
        }
    }
}
