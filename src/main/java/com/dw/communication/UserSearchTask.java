/*
 * Runs one page of a user search on a worker thread and finishes by posting a SearchResultUpdater
 * to the UI thread. The backend client decides the path. In local mode the task loads every user,
 * filters them by text and status, and slices out the page itself. In remote mode it sends query,
 * status, limit and offset to an RPC and builds contacts from the returned items. Both paths, and
 * their failures, produce a ChatOptions holding an ok flag, the page, a total, a has-more flag and
 * an error message, which is passed on with the caller's views and requestId.
 */
package com.dw.communication;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.remote.BackendClient;

/**
 * Searches users off the UI thread, either through the remote admin RPC or
 * through the locally loaded user list, and posts one page of results back
 * to the activity.
 */
public final class UserSearchTask implements Runnable {

    public final MainActivity activity;
    public final int requestId;
    public final LinearLayout resultLayout;
    public final Button nextButton;
    public final ArrayList resultList;
    public final int rowOffset;
    public final Button prevButton;
    public final TextView statusView;
    public final String query;
    /**
     * Only element 0 is read, at the moment run executes, so the filter value is whatever the
     * shared array holds then.
     */
    public final String[] statusFilter;
    public final int[] ids;
    public final ImageButton avatarButton;

    public UserSearchTask(
            MainActivity activity,
            String query,
            String[] statusFilter,
            int rowOffset,
            int requestId,
            int[] ids,
            ImageButton avatarButton,
            TextView statusView,
            ArrayList resultList,
            LinearLayout resultLayout,
            Button prevButton,
            Button nextButton) {
        this.activity = activity;
        this.query = query;
        this.statusFilter = statusFilter;
        this.rowOffset = rowOffset;
        this.requestId = requestId;
        this.ids = ids;
        this.avatarButton = avatarButton;
        this.statusView = statusView;
        this.resultList = resultList;
        this.resultLayout = resultLayout;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
    }

    @Override
    public final void run() {
        BackendClient backendClient = activity.session2;
        String status = statusFilter[0];
        Session session = activity.activeSession;
        // Always evaluates to 25, so each page holds at most 25 rows. requestId does not affect
        // this fetch; it is only handed to SearchResultUpdater.
        int limit = Math.max(10, Math.min(50, 25));
        // Negative offsets become 0 for both the remote request and the local slice.
        int offset = Math.max(0, rowOffset);
        // Remote mode is read from the object in the client's context field, cast back to
        // BackendClient.
        boolean remote = ((BackendClient) backendClient.context).isRemoteMode();
        String filter = "all";
        ChatOptions options;
        if (!remote) {
            ListResult result = backendClient.loadUsers(session);
            if (!result.ok) {
                // A failed load yields an empty, not-ok result carrying the loader's message.
                options = new ChatOptions(false, new ArrayList<>(), 0, false, result.message);
            } else {
                // The query is trimmed, lowercased and loses one leading @, so "@Ana " becomes
                // "ana"; a null query becomes empty and matches everyone.
                String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
                if (needle.startsWith("@")) {
                    needle = needle.substring(1);
                }
                if (status != null) {
                    // Filters other than active, disabled and admins, including the default all,
                    // keep every user.
                    filter = status.trim().toLowerCase(Locale.US);
                }
                ArrayList<Contact> matches = new ArrayList<>();
                for (Contact user : (ArrayList<Contact>) result.items) {
                    String name = user.displayName == null ? "" : user.displayName.toLowerCase(Locale.ROOT);
                    String email = user.email == null ? "" : user.email.toLowerCase(Locale.ROOT);
                    String language = user.language == null ? "" : user.language.toLowerCase(Locale.ROOT);
                    // A user matches the text when the needle is a substring of the lowercased
                    // name, email or language; null fields count as empty.
                    boolean textMismatch = !needle.isEmpty()
                            && !name.contains(needle)
                            && !email.contains(needle)
                            && !language.contains(needle);
                    // && binds tighter than ||, so a user is skipped on a text mismatch or when
                    // any one status test fails.
                    if (textMismatch
                            || "active".equals(filter) && !user.active
                            || "disabled".equals(filter) && user.active
                            || "admins".equals(filter) && !user.admin) {
                        continue;
                    }
                    matches.add(user);
                }
                // Cut out the requested page.
                ArrayList<Contact> page = new ArrayList<>();
                // With 60 matches and a limit of 25, offset 25 copies indices 25 to 49, and offset
                // 50 copies 50 to 59; an offset at or past the end gives an empty page.
                for (int index = offset; index < Math.min(matches.size(), offset + limit); index++) {
                    page.add(matches.get(index));
                }
                // For offset 25 this is 25 + 25 < 60, which is true; for offset 50 it is 10 + 50 <
                // 60, which is false.
                boolean hasMore = page.size() + offset < matches.size();
                // The total is the whole match count, not the page size.
                options = new ChatOptions(true, page, matches.size(), hasMore, null);
            }
        } else {
            String token;
            // The RPC runs only with a session whose token is non-null and not blank; otherwise
            // the fixed remote-session message is returned.
            if (session != null && (token = session.sessionToken) != null && !token.trim().isEmpty()) {
                try {
                    JSONObject request = new JSONObject();
                    request.put("search_query", query == null ? "" : query.trim());
                    // The status goes out untrimmed and in its original case, unlike the local
                    // path, which lowercases it; null becomes all.
                    request.put("status_filter", status == null ? "all" : status);
                    request.put("row_limit", limit);
                    request.put("row_offset", offset);
                    JSONObject response = backendClient.callRpc(session, "dw_admin_search_users", request);
                    JSONObject payload = response.optJSONObject("result");
                    // A reply without a result object is a failure, using the reply's error text
                    // or a default message.
                    if (payload == null) {
                        options = new ChatOptions(
                                false,
                                new ArrayList<>(),
                                0,
                                false,
                                response.optString("error", "User search failed."));
                    } else {
                        JSONArray items = payload.optJSONArray("items");
                        ArrayList<Contact> users = new ArrayList<>();
                        // A missing items array gives an empty page rather than an error.
                        if (items != null) {
                            for (int index = 0; index < items.length(); index++) {
                                JSONObject item = items.getJSONObject(index);
                                String objectId = item.optString("objectId");
                                String email = item.optString("email");
                                // displayName falls back to the email when absent, the role counts
                                // as admin only when it equals admin ignoring case, and a missing
                                // active flag means active.
                                String displayName = item.optString("displayName", item.optString("email"));
                                boolean admin = "admin".equalsIgnoreCase(item.optString("role", "user"));
                                boolean active = item.optBoolean("active", true);
                                String language = item.optString("language", "English");
                                String region = item.optString("region", "");
                                String phone = item.optString("phone");
                                String avatarUrl = item.optString("avatarUrl");
                                String avatarFileName = item.optString("avatarFileName");
                                String nickname = item.optString("nickname");
                                users.add(new Contact(
                                        objectId,
                                        email,
                                        displayName,
                                        language,
                                        region,
                                        phone,
                                        avatarUrl,
                                        avatarFileName,
                                        nickname,
                                        admin,
                                        active));
                            }
                        }
                        // Without a total field the page size is used, which makes hasMore false.
                        int total = payload.optInt("total", users.size());
                        boolean hasMore = offset + users.size() < total;
                        options = new ChatOptions(true, users, total, hasMore, null);
                    }
                } catch (Exception e) {
                    // Any exception from building the request, the RPC or reading items ends as a
                    // not-ok result with the exception's message.
                    options = new ChatOptions(false, new ArrayList<>(), 0, false, e.getMessage());
                }
            } else {
                options = new ChatOptions(false, new ArrayList<>(), 0, false, "Remote admin session required.");
            }
        }
        // The result is applied on the UI thread together with requestId and the caller's views,
        // with rowOffset passed as originally given.
        activity.runOnUiThread(
                new SearchResultUpdater(
                        activity,
                        requestId,
                        ids,
                        avatarButton,
                        options,
                        statusView,
                        resultList,
                        resultLayout,
                        rowOffset,
                        prevButton,
                        nextButton));
    }
}
