/*
 * Serves several callback roles, chosen by kind. It checks one page of approval requests, plays
 * the scanner beep, applies a conversation page or a work list, and answers WebRTC
 * session-description events for a TransferSession. The approvals constructor fills owner with the
 * checked requests. onResult hands fetched JSON to a ConversationPanel or a DialogPresenter and
 * redraws it. On the work-list path it also replaces the snapshot, looks up the selected schedule
 * again and then acts on one pending navigation target.
 */
package com.dw.communication;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Kind selects the role and what owner holds: 0 an approvals page (owner is the list, flag is
 * hasMore), 1 a JSON array, 2 a ConversationPanel, 8 toString text, 9 the beep context, other
 * kinds a DialogPresenter for onResult. The SdpObserver methods expect a TransferSession.
 */
public final class ResultHandler implements JsonCallback5, JsonCallback2, SdpObserver {
    public final int kind;
    public final Object owner;
    /**
     * Unlike kind and owner, flag is not final.
     */
    public boolean flag;

    public ResultHandler(int kind, Object owner, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.flag = flag;
    }

    public ResultHandler(CaptureActivity captureActivity) {
        super();
        this.kind = 9;
        this.flag = true;
        // Makes the hardware volume keys adjust the music stream. owner keeps the application
        // context, not the activity.
        captureActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.owner = captureActivity.getApplicationContext();
    }

    public ResultHandler(JSONArray array, boolean b) {
        super();
        this.kind = 1;
        this.flag = b;
        this.owner = array;
    }

    public ResultHandler(int cardIndex, String actionType, String formKey, JSONObject payload) throws JSONException {
        super();
        this.kind = 0;
        this.owner = new ArrayList();

        // The canManage value is read here and then discarded.
        JsonUtils.checkFormKey(formKey, payload);
        JsonUtils.readBoolean("canManage", payload);
        this.flag = JsonUtils.readBoolean("hasMore", payload);

        // The page must start at cardIndex, with offset read within 0 to 5000. Any other offset is
        // reported as the page having changed.
        JsonUtils.require(
                "Approval page changed.",
                JsonUtils.getIntInRange(payload, "offset", 0, 5000) == cardIndex
        );

        JSONArray requests = payload.getJSONArray("requests");
        // A page may hold at most 25 requests, and each parsed request id may appear only once.
        JsonUtils.require("Invalid approvals page.", requests.length() <= 25);

        HashSet<String> seenIds = new HashSet<>();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = JsonUtils.parseRequest(actionType, requests.getJSONObject(i), false);
            JsonUtils.require("Duplicate approval request.", seenIds.add(request.getString("id")));
            ((ArrayList) this.owner).add(request);
        }
    }

    /**
     * Each call creates a new MediaPlayer with its own completion and error listeners.
     */
    public void playBeep() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        );

        mediaPlayer.setOnCompletionListener(new media.CompletionListener());
        mediaPlayer.setOnErrorListener(new media.ErrorListener());

        try {
            AssetFileDescriptor assetFileDescriptor = ((Context) this.owner).getResources().openRawResourceFd(R.raw.zxing_beep);

            // The player no longer needs the descriptor once setDataSource returns, so it is
            // closed in finally, even if that call throws.
            try {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength()
                );
            } finally {
                assetFileDescriptor.close();
            }

            // Plays at a tenth of full volume on both channels. prepare() blocks until the player
            // is ready.
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.w("i2", e);
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    @Override
    public void onResult(JSONObject object) throws JSONException {
        switch (this.kind) {
            case 2: {
                ConversationPanel speechPanel = (ConversationPanel) this.owner;
                boolean b = this.flag;
                // After the page is applied, replies are enabled and the list is redrawn.
                speechPanel.listState.applyConversationPage(object, speechPanel.scheduledView, b, speechPanel.topicId);
                speechPanel.canReply = true;
                speechPanel.renderList();
                break;
            }
            default: {
                DialogPresenter callback = (DialogPresenter) this.owner;
                boolean b = this.flag;
                // The fetched object becomes a new WorkSnapshot, which replaces the presenter's
                // work list before any lookup below.
                WorkSnapshot snapshot = new WorkSnapshot(callback.tenant, callback.getListNote(), object);
                callback.workList = snapshot;

                // When flag is set, the selected schedule is looked up again by id in the new
                // snapshot, so the presenter holds the current object. Without flag, mode falls
                // back to 1.
                if (b && callback.schedule != null) {
                    JSONObject schedule = WorkValidation.findById(snapshot.schedules, callback.schedule.optString("id"));
                    WorkValidation.require("This schedule is unavailable in the current list.", schedule != null);
                    callback.schedule = schedule;
                }

                if (!b) {
                    callback.mode = 1;
                }

                // stale is true only in mode 8, with both a recurring draft and a schedule
                // present, when their versions differ (for example draft version 3 against
                // schedule version 4).
                callback.stale = callback.mode == 8 && callback.recurringDraft != null && callback.schedule != null
                        && callback.recurringDraft.version != callback.schedule.optInt("version");
                callback.rebuildView();

                // The pending target is cleared before dispatch, so it is acted on at most once,
                // even when a check below fails.
                if (callback.cachedJson != null) {
                    JSONObject pending = callback.cachedJson;
                    callback.cachedJson = null;
                    String type = pending.optString("kind");
                    if ("create-project".equals(type)) {
                        callback.selectProject(null);
                    } else {
                        // Every kind except create-project carries an id, which passes through
                        // normalizeUuid before any lookup.
                        String id = WorkValidation.normalizeUuid(pending.optString("id"));

                        if ("project".equals(type)) {
                            JSONObject found = WorkValidation.findById(callback.workList.projects, id);
                            WorkValidation.require("This project is no longer available.", found != null);
                            callback.openProjectTask(id, "", false);
                        } else if ("schedule".equals(type)) {
                            callback.schedule = WorkValidation.findById(callback.workList.schedules, id);
                            WorkValidation.require("This schedule is no longer available.", callback.schedule != null);
                            callback.mode = 7;
                            callback.rebuildView();
                        } else if ("report".equals(type)) {
                            callback.openProject(id);
                        } else if ("form".equals(type)) {
                            JSONObject form = WorkValidation.findById(callback.workList.forms, id);
                            WorkValidation.require("This form is no longer available.", form != null);
                            // A form opens through loadAsync with two WorkRequestHandlers for the
                            // same id, in modes 0 and 1.
                            callback.loadAsync(false, new WorkRequestHandler(callback, id, 0), new WorkRequestHandler(callback, id, 1));
                        } else {
                            JSONObject inbox = null;

                            // The loop does not stop at a match, so when several inbox items share
                            // the same id and kind, the last one is opened.
                            for (JSONObject inboxItem : (ArrayList<JSONObject>) callback.workList.inboxItems) {
                                if (id.equals(inboxItem.optString("id")) && type.equals(inboxItem.optString("kind"))) {
                                    inbox = inboxItem;
                                }
                            }

                            WorkValidation.require("This assignment is no longer in your Work queue. Refresh Work.", inbox != null);
                            callback.openWorkItem(inbox);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 8:
                // When flag is set, kind 8 returns the fixed text. Otherwise it returns the
                // owner's string form, which is "null" for a null owner.
                return flag ? "FALL_THROUGH" : String.valueOf(owner);
            default:
                return super.toString();
        }
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        TransferSession session = (TransferSession) this.owner;
        // The created description becomes the local one. The SecureStore observer wraps a task
        // that carries this handler and the description.
        session.peerConnection.setLocalDescription(
                new SecureStore(session, new MultiActionTask(this, sessionDescription, 10)),
                sessionDescription);
    }

    @Override
    public void onSetSuccess() {}

    /**
     * Both failure callbacks end the transfer session through fail, each with a message naming the
     * step that broke.
     */
    @Override
    public void onCreateFailure(String str) {
        ((TransferSession) this.owner).fail("Could not create the secure peer route: " + str);
    }

    @Override
    public void onSetFailure(String str) {
        ((TransferSession) this.owner).fail("Could not prepare the secure peer route: " + str);
    }
}
