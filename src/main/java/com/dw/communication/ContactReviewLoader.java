/*
 * Fetches a list for the review screen and then hands the result to the UI thread through
 * runOnUiThread. Mode 0 loads company join requests through the backend client and posts them with
 * an ActivityTask. Any other mode calls the dw_admin_list_contact_reviews cloud function for up to
 * 100 rows. It turns each row into a LabelSet and wraps the outcome in a ListResult, which is
 * posted with a ChatListAdapter. The refresh button, list layout and status view are never touched
 * here; they are only passed through to those UI-thread tasks.
 */
package com.dw.communication;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.BackendClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContactReviewLoader implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Session session;
    public final ImageButton refreshButton;
    public final LinearLayout listLayout;
    public final TextView statusView;

    public ContactReviewLoader(MainActivity activity, Session session, ImageButton refresh, LinearLayout list,
            TextView status, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.session = session;
        this.refreshButton = refresh;
        this.listLayout = list;
        this.statusView = status;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final MainActivity activity = this.activity;
                final BackendClient supabase = activity.session2;
                final Session session = this.session;
                final ListResult result = supabase.loadCompanyJoinRequests(session);
                final ImageButton refresh = this.refreshButton;
                final LinearLayout list = this.listLayout;
                final TextView status = this.statusView;
                // The views go to a task run on the UI thread rather than being changed here,
                // since Android views may only be changed on that thread.
                activity.runOnUiThread(new ActivityTask(activity, refresh, list, session, result, status, 13));
                return;
            }
            default: {
                final Session session = this.session;
                final MainActivity activity = this.activity;
                // Every ListResult built below shares this list, so failure results carry an empty
                // or partly filled list rather than null.
                final ArrayList<LabelSet> out = new ArrayList<>();
                final BackendClient supabase = activity.session2;
                ListResult result;
                // The service check goes through the client's context field, cast to
                // BackendClient. When that check fails, no request is made and the failure carries
                // a fixed message.
                if (!((BackendClient) supabase.context).isSupabase()) {
                    result = new ListResult(false, out,
                            "Invitation review requires the DW Communicator data service.");
                } else {
                    try {
                        final JSONObject request = new JSONObject();
                        // The request asks for at most 100 rows, so larger sets are cut to that
                        // size by this single call.
                        request.put("row_limit", 100);
                        final JSONObject payload = supabase.invokeCloudFunction(
                                session, "dw_admin_list_contact_reviews", request);
                        final JSONArray rows = payload.optJSONArray("result");
                        // A payload without a result array counts as a failure. It uses the
                        // payload's error string, or a generic text when error is absent.
                        if (rows == null) {
                            final String error = payload.optString("error",
                                    "Invitation review is unavailable.");
                            result = new ListResult(false, out, error);
                        } else {
                            for (int i = 0; i < rows.length(); i++) {
                                final JSONObject row = rows.optJSONObject(i);
                                // Entries that are not JSON objects are skipped. Missing fields
                                // become empty strings, because optString defaults to "" when the
                                // key is absent.
                                if (row != null) {
                                    final String requestId = row.optString("objectId");
                                    final String requesterName = row.optString("requesterName");
                                    final String requesterFirst = row.optString("requesterNickname");
                                    final String requesterEmail = row.optString("requesterEmail");
                                    final String targetName = row.optString("targetName");
                                    final String targetFirst = row.optString("targetNickname");
                                    final String targetEmail = row.optString("targetEmail");
                                    row.optString("status", "pending");
                                    row.optString("createdAt");
                                    out.add(new LabelSet(
                                            requestId,
                                            requesterName,
                                            requesterFirst,
                                            requesterEmail,
                                            targetName,
                                            targetFirst,
                                            targetEmail));
                                }
                            }
                            result = new ListResult(true, out, null);
                        }
                    } catch (Exception exception) {
                        final String message = exception.getMessage();
                        result = new ListResult(false, out, message);
                    }
                }
                final ImageButton refresh = this.refreshButton;
                final LinearLayout list = this.listLayout;
                final TextView status = this.statusView;
                // Both the success and failure paths reach this post, so the UI-thread step always
                // runs once per load.
                activity.runOnUiThread(new ChatListAdapter(activity, refresh, list, result,
                        status, 21));
                return;
            }
        }
    }
}
