/*
 * Carries the data for one branch of run(), kinds 0 to 7 or the default, and runs it. The kind is
 * fixed by whichever typed constructor is used, or passed in through the general constructor. The
 * payload fields are typed Object, so each branch casts them back to the types its constructor
 * took, and a mismatch throws ClassCastException. Kinds 0, 6 and the default call the backend or
 * decode media, then post follow-up work with runOnUiThread; kind 0 posts a kind-5 task with its
 * result. Kinds 5 and 7 drop results that arrive after currentSession has changed.
 */
package com.dw.communication;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;

import app.async.CallTask;
import app.bridge.DialogHelper;
import app.remote.BackendClient;

public final class MainActivityUiTask implements Runnable {
    public final int kind;
    /**
     * Holds the MainActivity for every kind except 4, whose constructor stores the ChatMessage to
     * update here.
     */
    public final Object activity;
    public final Object payload;
    public final Object target;
    public final Object extra;
    public final boolean flag;
    public final Object data;

    /**
     * Kind 0 keeps the session and the switch's listener array so it can pass both on to the
     * kind-5 task that shows the result.
     */
    public MainActivityUiTask(MainActivity activity, String payload, boolean flag, Session target,
                              CompoundButton extra, CompoundButton.OnCheckedChangeListener[] data) {
        this.kind = 0;
        this.activity = activity;
        this.payload = payload;
        this.flag = flag;
        this.target = target;
        this.extra = extra;
        this.data = data;
    }

    public MainActivityUiTask(MainActivity activity, Session target, CompoundButton extra,
                              CallTask payload, boolean flag,
                              CompoundButton.OnCheckedChangeListener[] data) {
        this.kind = 5;
        this.activity = activity;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
        this.flag = flag;
        this.data = data;
    }

    public MainActivityUiTask(ChatMessage activity, String payload, String target, String extra, String data, boolean flag) {
        this.kind = 4;
        this.activity = activity;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
        this.data = data;
        this.flag = flag;
    }

    public MainActivityUiTask(MainActivity activity, Conversation2 extra, ChatMessage data, Session target,
                              String payload, boolean flag) {
        this.kind = 6;
        this.activity = activity;
        this.extra = extra;
        this.data = data;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    public MainActivityUiTask(MainActivity activity, Session target, ListResult payload,
                              ListResult extra, ArrayList data, boolean flag) {
        this.kind = 7;
        this.activity = activity;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.data = data;
        this.flag = flag;
    }

    public MainActivityUiTask(MainActivity activity, ImageButton payload,
                              androidx.fragment.app.a_2 target, Contact extra, boolean flag, ArrayList data) {
        this.kind = 2;
        this.activity = activity;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
        this.flag = flag;
        this.data = data;
    }

    /**
     * Kind 3 and the default thumbnail branch can only come from this constructor, since every
     * other constructor fixes its own kind. Those two branches cast the same fields to different
     * types.
     */
    public MainActivityUiTask(MainActivity activity, boolean flag, Object target, String payload, Object extra, Object data, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.data = data;
    }

    public MainActivityUiTask(MainActivity activity, ConnectionSpecBuilder target, String payload, Conversation2 extra,
                              boolean flag, String data) {
        this.kind = 1;
        this.activity = activity;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.flag = flag;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.activity;
                String payload = (String) this.payload;
                boolean flag = this.flag;
                Session target = (Session) this.target;
                CompoundButton extra = (CompoundButton) this.extra;
                CompoundButton.OnCheckedChangeListener[] data = (CompoundButton.OnCheckedChangeListener[]) this.data;
                BackendClient client = activity.session2;
                CallTask result;
                try {
                    JSONObject body = new JSONObject();
                    // A null target user id is sent as an empty string; otherwise it is trimmed.
                    body.put("target_user_id", payload == null ? "" : payload.trim());
                    body.put("feature_key_value", "nearby_bluetooth");
                    body.put("enabled_value", flag);
                    result = client.assignOwner(
                        target,
                        "dw_owner_set_feature_grant",
                        "Owner assignment could not be saved.",
                        body
                    );
                } catch (Exception error) {
                    // Any exception, from building the JSON or from assignOwner, becomes a
                    // CallTask built with the exception message, so kind 5 always gets a result to
                    // act on.
                    result = new CallTask(false, null, null, error.getMessage(), 3);
                }
                // Hands the result, the switch and its listener array to a kind-5 task on the UI
                // thread.
                activity.runOnUiThread(
                    new MainActivityUiTask(activity, target, extra, result, flag, data)
                );
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.activity;
                ConnectionSpecBuilder target = (ConnectionSpecBuilder) this.target;
                String payload = (String) this.payload;
                Conversation2 extra = (Conversation2) this.extra;
                boolean flag = this.flag;
                String data = (String) this.data;
                boolean activityActive = MainActivity.previewsPaused;
                // A failed update shows the returned message, or a default when it is null, and
                // changes nothing else.
                if (!target.ok) {
                    String message = (String) target.message;
                    Toast.makeText(activity, message != null ? message : "Could not update the group.", Toast.LENGTH_LONG).show();
                    return;
                }
                // When target.done is set or the action was "leave", the conversation is dropped
                // from the index, the badges and the list. The view then returns to screen 0.
                // Otherwise the conversation is reopened in place.
                if (target.done || "leave".equals(payload)) {
                    activity.chatIndex.forget(extra.id);
                    activity.updateBadges();
                    activity.groups.remove(extra);
                    activity.chatStore.updateConversationCache(activity.groups);
                    activity.showScreen(0);
                } else {
                    activity.chatStore.updateConversationCache(activity.groups);
                    activity.showConversation(extra, false);
                    if (flag) {
                        activity.loadMembers(extra);
                    }
                }
                // The final toast shows data, the text the caller passed in, after either outcome.
                Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) this.activity;
                ImageButton payload = (ImageButton) this.payload;
                androidx.fragment.app.a_2 target = (androidx.fragment.app.a_2) this.target;
                Contact extra = (Contact) this.extra;
                boolean flag = this.flag;
                ArrayList data = (ArrayList) this.data;
                boolean activityActive = MainActivity.previewsPaused;
                // The button is enabled again before the branch, so it is usable after either
                // outcome.
                payload.setEnabled(true);
                // The contact's active state, the saved user list and the move to screen 5 happen
                // only in the first branch; the other branch only shows a toast.
                if (target.c) {
                    extra.active = flag;
                    activity.chatStore.saveUsers(data);
                    activity.showScreen(5);
                } else {
                    Toast.makeText(activity, (String) target.e, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.activity;
                boolean flag = this.flag;
                ChatMessage target = (ChatMessage) this.target;
                String payload = (String) this.payload;
                Conversation2 extra = (Conversation2) this.extra;
                Consumer<Boolean> data = (Consumer<Boolean>) this.data;
                boolean activityActive = MainActivity.previewsPaused;
                // flag also goes to data at the end, so the caller learns the outcome either way.
                // When true, the message is reset to origin with its extras cleared and is marked
                // sent. It is appended only if payload still equals computeConversationKey() and
                // groups still contains the conversation.
                if (flag) {
                    target.body = target.origin;
                    target.translation = "";
                    target.attachments = "[]";
                    target.label = "";
                    target.statusDetail = "";
                    target.deliveryState = "sent";
                    if (payload.equals(activity.computeConversationKey()) && activity.groups.contains(extra)) {
                        activity.appendMessage(extra, target);
                    }
                } else if (payload.equals(activity.computeConversationKey())) {
                    DialogHelper.showToast(
                        activity,
                        "View-once message was not sent. Your draft is still here.",
                        activity,
                        Toast.LENGTH_LONG
                    );
                }
                data.accept(flag);
                return;
            }
            case 4: {
                // Fields are read in constructor order, so body, attachments, translation,
                // targetUrl and draft take the constructor's payload, target, extra, data and flag
                // in turn.
                ChatMessage target = (ChatMessage) this.activity;
                String payload = (String) this.payload;
                String extra = (String) this.target;
                String data = (String) this.extra;
                String flag = (String) this.data;
                boolean activityActive = this.flag;
                boolean activityActive2 = MainActivity.previewsPaused;
                target.body = payload;
                target.attachments = extra;
                target.translation = data;
                target.targetUrl = flag;
                target.draft = activityActive;
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.activity;
                Session target = (Session) this.target;
                CompoundButton extra = (CompoundButton) this.extra;
                CallTask payload = (CallTask) this.payload;
                boolean flag = this.flag;
                CompoundButton.OnCheckedChangeListener[] data = (CompoundButton.OnCheckedChangeListener[]) this.data;
                // A reply for a session that is no longer current is dropped before the switch is
                // touched.
                if (target != activity.currentSession) {
                    return;
                }
                extra.setEnabled(true);
                if (!payload.flag) {
                    // Revert the switch without re-triggering its listener.
                    extra.setOnCheckedChangeListener(null);
                    extra.setChecked(!flag);
                    // The listener held in data[0] is reattached after setChecked, so later taps
                    // fire it again.
                    extra.setOnCheckedChangeListener(data[0]);
                    Toast.makeText(activity, (String) payload.callback, Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper.showToast(activity, flag ? "Access assigned" : "Access removed", activity, Toast.LENGTH_SHORT);
                }
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.activity;
                Conversation2 extra = (Conversation2) this.extra;
                ChatMessage data = (ChatMessage) this.data;
                Session target = (Session) this.target;
                String payload = (String) this.payload;
                boolean flag = this.flag;
                androidx.fragment.app.a_2 result = activity.session2.sendMessage(extra, data, target);
                boolean extraFlag = result.c;
                String details = (String) result.e;
                // Null or blank error text becomes a fixed fallback. The text matters only on
                // failure, because preview is set to empty on success.
                if (details == null || details.trim().isEmpty()) {
                    details = "Message could not reach the server.";
                } else {
                    details = details.trim();
                }
                data.deliveryState = extraFlag ? "sent" : "failed";
                // The server's row names the message, which every menu action sends as objectId.
                if (extraFlag && result.d instanceof JSONObject) data.remoteId = ((JSONObject) result.d).optString("id", data.remoteId);
                data.preview = extraFlag ? "" : details;
                // The cache is written after deliveryState, remoteId and preview have changed, so
                // it stores the outcome of the send.
                activity.chatStore.updateConversationCache(activity.groups);
                // payload is removed from starredIds inside a lock on that set, whether or not the
                // send succeeded.
                synchronized (activity.starredIds) {
                    activity.starredIds.remove(payload);
                }
                activity.translateMessage(data);
                // A failed send posts a kind-12 MainActivityTask4 to the UI thread only when flag
                // was set.
                if (!extraFlag && flag) {
                    activity.runOnUiThread(new MainActivityTask4(activity, 12));
                }
                return;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.activity;
                Session target = (Session) this.target;
                ListResult payload = (ListResult) this.payload;
                ListResult extra = (ListResult) this.extra;
                boolean flag = extra.ok;
                ArrayList data = (ArrayList) this.data;
                boolean target2 = this.flag;
                // Results that arrive for an outdated session are dropped.
                if (target != activity.currentSession) {
                    return;
                }
                // Only fail when neither source could be loaded.
                if (!payload.ok && !flag) {
                    // The error text prefers extra's message when it is not blank, then payload's
                    // message, then a localized default.
                    String message = extra.message;
                    if (message == null || message.trim().isEmpty()) {
                        message = payload.message;
                    }
                    if (message == null) {
                        message = activity.localize("Could not load contacts.");
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    return;
                }
                // If only extra failed, a warning toast appears and the list is still shown.
                if (!flag) {
                    DialogHelper.showToast(
                        activity,
                        "Phone contacts are unavailable. Showing Eagle contacts.",
                        activity,
                        Toast.LENGTH_LONG
                    );
                }
                // The second argument is true only when this.flag is set and extra loaded; for
                // example, flag true with extra failed gives false.
                activity.showContacts(data, target2 && flag);
                return;
            }
            default: {
                MainActivity activity = (MainActivity) this.activity;
                boolean isVideo = this.flag;
                File file = (File) this.target;
                String cacheKey = (String) this.payload;
                ImageView thumb = (ImageView) this.extra;
                ImageView tag = (ImageView) this.data;
                boolean activityActive = MainActivity.previewsPaused;
                // Videos get a MINI_KIND thumbnail from the file path; other files go through
                // decodeImagePreview.
                Bitmap bitmap = !isVideo
                    ? MainActivity.decodeImagePreview(file)
                    : ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                // A null bitmap leaves both the cache and the views untouched. Only a decoded
                // bitmap is cached under cacheKey and posted, with thumb and tag, to a kind-7
                // MainActivityTask3.
                if (bitmap != null) {
                    activity.bitmapCache.put(cacheKey, bitmap);
                    activity.runOnUiThread(new MainActivityTask3(activity, thumb, bitmap, isVideo, tag, 7));
                }
                return;
            }
        }
    }
}
