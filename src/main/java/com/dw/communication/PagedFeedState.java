package com.dw.communication;

import android.os.Handler;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receivers.StatusReceiver;

public final class PagedFeedState {
    public final LinkedHashMap<String, Object> messagesById =
        new LinkedHashMap<>();
    public JSONArray members;
    public Object root;
    // Cursors of the oldest loaded row, sent back for older pages.
    public String cursorAt = "";
    public String cursorId = "";
    public boolean hasMore;
    public boolean loaded;
    /** The capture screen that registers the receiver. */
    public final CaptureActivity activity;
    public Runnable callback;
    public StatusReceiver receiver;
    public Handler handler;
    public boolean receiverRegistered;

    public PagedFeedState(CaptureActivity activity, Runnable callback) {
        receiverRegistered = false;
        this.activity = activity;
        this.callback = callback;
        receiver = new StatusReceiver(this, 4);
        handler = new Handler();
    }

    // Kind 1 holds conversation pages, which keep a root instead of members.
    public PagedFeedState(int kind) {
        activity = null;
        if (kind != 1) {
            members = new JSONArray();
        }
    }

    public void applyConversationPage(JSONObject page, boolean sched, boolean append,
                                      String rootId) throws JSONException {
        ScheduledMessage newRoot =
            sched ? null : new ScheduledMessage(page.getJSONObject("root"), false);
        if (!sched && !newRoot.id.equals(rootId)) {
            throw new IllegalArgumentException("The topic changed.");
        }
        JSONArray rows = page.getJSONArray(sched ? "scheduled" : "messages");
        if (rows.length() > 50) {
            throw new IllegalArgumentException("Invalid conversation page.");
        }
        LinkedHashMap<String, Object> next =
            new LinkedHashMap<>();
        if (append) {
            next.putAll(messagesById);
        }
        String nextCursorAt = "";
        String nextCursorId = "";
        boolean overloaded = false;
        for (int i = 0; i < rows.length(); i++) {
            ScheduledMessage message =
                new ScheduledMessage(rows.getJSONObject(i), sched);
            nextCursorAt = sched ? message.createdAt : message.scheduledTime;
            nextCursorId = message.id;
            if (next.containsKey(message.id)) continue;
            if (next.size() >= 100) {
                overloaded = true;
                continue;
            }
            next.put(message.id, message);
        }
        boolean nextHasMore = page.getBoolean("hasMore") &&
            rows.length() > 0;
        if (nextHasMore) Instant.parse(nextCursorAt);
        if (append && nextHasMore && nextCursorId.equals(cursorId)) {
            throw new IllegalArgumentException("Refresh before loading more.");
        }
        messagesById.clear();
        messagesById.putAll(next);
        root = newRoot;
        loaded = overloaded || nextHasMore && messagesById.size() >= 100;
        hasMore = nextHasMore && !loaded;
        cursorAt = nextCursorAt;
        cursorId = nextCursorId;
    }

    public void applyActionPage(String vid, JSONObject page, boolean append)
        throws JSONException {
        if (page == null || !vid.equals(page.optString("viewerId"))) {
            throw new IllegalArgumentException("The session changed. Reopen Action requests.");
        }
        JSONArray rows = page.getJSONArray("requests");
        JSONArray nextMembers = page.getJSONArray("members");
        boolean nextHasMore =
            page.getBoolean("pageFull") && rows.length() > 0;
        if (rows.length() > 50) {
            throw new IllegalArgumentException("Invalid action request page.");
        }
        LinkedHashMap<String, Object> next =
            new LinkedHashMap<>();
        if (append) {
            next.putAll(messagesById);
        }
        String nextCursorAt = "";
        String nextCursorId = "";
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            nextCursorId = row.getString("id");
            nextCursorAt = row.getString("createdAt");
            if (!JsonUtils.isValidId(nextCursorId)) {
                throw new IllegalArgumentException("Invalid action request identifier.");
            }
            Instant.parse(nextCursorAt);
            if (!next.containsKey(nextCursorId)) {
                next.put(nextCursorId, row);
            }
        }
        messagesById.clear();
        messagesById.putAll(next);
        members = nextMembers;
        cursorAt = nextCursorAt;
        cursorId = nextCursorId;
        hasMore = nextHasMore;
        loaded = true;
    }

    /** Drops pending callbacks and unregisters the receiver if it is registered. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (receiverRegistered) {
            activity.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    // Older-page queries carry cursors, never message bodies.
    public JSONObject buildOlderConversationQuery(String channelId, String currentRootId,
                                                  boolean sched,
                                                  boolean retry) throws JSONException {
        JSONObject query = JsonUtils.parseQuery(channelId);
        if (!sched) query.put("rootMessageId", currentRootId);
        if (!retry) return query;
        if (!hasMore) {
            throw new IllegalArgumentException("No older items available.");
        }
        return query
            .put(sched ? "beforeCreatedAt" : "beforeSentAt", cursorAt)
            .put("beforeId", cursorId);
    }

    public JSONObject buildOlderRequestQuery(String vid,
                                             boolean retry) throws JSONException {
        JSONObject query = JsonUtils.parseQuery(vid);
        if (!retry) return query;
        if (!hasMore || cursorId.isEmpty()) {
            throw new IllegalArgumentException("No older requests.");
        }
        return query
            .put("beforeCreatedAt", cursorAt)
            .put("beforeId", cursorId);
    }

    public LinkedHashSet<String> collectRequestIds() {
        LinkedHashSet<String> ids =
            new LinkedHashSet<>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject row = members.optJSONObject(i);
            if (row != null &&
                JsonUtils.isValidId(row.optString("id"))) {
                ids.add(row.optString("id"));
            }
        }
        return ids;
    }
}
