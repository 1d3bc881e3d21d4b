/*
 * Generates text for a conversation draft and stores it. lookup times one AppPrefs.generate call
 * and keeps two values from its sender. It then hands the text to ThinkTagStripper, marked failed
 * when flagged or carrying detail text. startGeneration starts a worker thread only in mode 1; in
 * other modes it sends a status line to the callback. saveSummaryEntry writes a value into the
 * stored draft.
 */
package com.dw.communication;

import android.app.Activity;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.function.UnaryOperator;

public final class SummaryLookupRunner {
    public final Activity activity;
    public final Conversation2 draft;
    public final ArrayList items;
    public final int mode;
    public long cacheTimestamp;
    public int cacheVersion;
    public final UnaryOperator formatter;
    public final LabeledValue label;
    public long lookupDurationMs;

    public SummaryLookupRunner(Activity activity, Conversation2 draft, ArrayList items,
                        LabeledValue l, int mode, UnaryOperator formatter) {
        this.activity = activity; this.draft = draft; this.items = items;
        this.label = l; this.mode = mode; this.formatter = formatter;
    }

    public final GenerationResult lookup(int index, String transcript, String command,
                                          String fallback) {
        long start = SystemClock.elapsedRealtime();
        ChatEntry2 result = AppPrefs.generate(transcript, command, index);
        // elapsedRealtime is monotonic, so the measured duration is not affected by wall-clock
        // changes.
        lookupDurationMs = SystemClock.elapsedRealtime() - start;
        // A null result gives the stripped form of an empty string, and the cached values keep
        // their old contents.
        if (result == null) return ThinkTagStripper.stripThinkTags("", false);
        if (result.sender != null) {
            // Updated only when the result has a sender; otherwise the previous values remain.
            cacheTimestamp = result.sender.bytes;
            cacheVersion = result.sender.retries;
        }
        // Either a flag or any detail text marks the generation as failed.
        boolean failed = result.flagged || !result.detail.isEmpty();
        return ThinkTagStripper.prepareDraft(result.text, fallback, failed);
    }

    public final void startGeneration(TaskHelper callback, String generated) {
        if (mode != 1) {
            LabeledValue status = ChatUtils.aiStatusFor(mode);
            callback.onMessage(status.key + " " + status.label);
            return;
        }
        new Thread(new ChatAssistTask(this, generated, callback, 0), "jatayu-generate").start();
    }

    public final void saveSummaryEntry(String key, String value) {
        // Does nothing without a draft id or when the value is empty.
        if (draft == null || draft.id == null || value.isEmpty()) return;
        try {
            PrivateChatSession current = ChatUtils.loadChatDraft(activity, draft.id);
            String reply = (String) current.account;
            String summary = (String) current.service;
            // Key "summary" replaces the summary; any other key, such as "reply", replaces the
            // reply, and the other field keeps its stored value.
            if ("summary".equals(key)) {
                summary = value;
            } else {
                reply = value;
            }
            long now = System.currentTimeMillis();
            // The id is cut to 120 characters. If that leaves it empty, a blank session with time
            // 0 is saved instead.
            String sessionId = CommunicatorUtils.truncateTo(120, draft.id);
            ChatUtils.saveChatDraft(activity, sessionId.isEmpty()
                    ? new PrivateChatSession(0L, "", "", "", "", "")
                    : new PrivateChatSession(now, sessionId, reply, summary, label.key, (String) current.activity));
        } catch (Exception ignored) { }
    }
}
