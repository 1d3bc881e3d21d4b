/*
 * Bundles a kind code with three untyped slots (target, argument, payload) and, when run, carries
 * out the one job that kind selects: a UI follow-up to background work, a blocking backend or file
 * job, or the long-press action menu for a chat message. Each branch casts the slots to the types
 * it expects, so whoever builds an instance must put matching objects in matching slots for that
 * kind. Several branches do slow work in the calling thread and then hand their result to another
 * task posted with runOnUiThread. Other branches show toasts or change views directly.
 */
package com.dw.communication;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.async.CallTask;
import app.bridge.MultiHandler;
import util.StringFormatter;
import app.remote.BackendClient;

/**
 * All four fields are final and set once by a constructor; run() reads kind to choose a branch and
 * reads the other three according to that branch.
 */
public final class AttachmentPreparer implements AnimationEndAction {
   /**
    * Values 0 to 28 have their own branch in run(); any other value falls to the default branch,
    * which casts target to ContactListUpdater.
    */
   public final int kind;
   public final Object target;
   public final Object payload;
   public final Object argument;

   /**
    * The slot order here differs from the other constructor: payload comes second and argument
    * third, so callers must not swap them when changing constructors.
    */
   public AttachmentPreparer(BaseActivity activity, Object payload, String argument, int kind) {
      this.kind = kind;
      this.target = activity;
      this.payload = payload;
      this.argument = argument;
   }

   /**
    * General form in target, argument, payload order; kind 22 uses it with a MainActivity, the
    * bubble view and the ChatMessage.
    */
   public AttachmentPreparer(Object target, Object argument, Object payload, int kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
      this.payload = payload;
   }

   /**
    * Serves kind 22: wobbles the pressed bubble, collects ActionItems in the order they should
    * appear, and opens the dialog through AppPrefs.buildMessageActionsDialog with a short preview
    * of the message.
    */
   private final void buildMessageMenu() {
      MainActivity activity = (MainActivity)this.target;
      MaxWidthLinearLayout view = (MaxWidthLinearLayout)this.argument;
      ChatMessage message = (ChatMessage)this.payload;
      boolean previewsPaused = MainActivity.previewsPaused;
      Context context;
      float intensity;
      // With intensity i, the rotation keyframes are 0, -2.2i, 1.8i, -1.2i, 0.6i, 0 degrees;
      // "lively" gives i = 1 over 360 ms, any other motion gives i = 0.4 (so -0.88, 0.72, -0.48,
      // 0.24) over 240 ms.
      if (AppPrefs.isBubbleMotionEnabled(view.getContext())) {
         context = view.getContext();
         String motion = AppPrefs.resolveBubbleMotion(AppPrefs.loadBubbleMotion(context), JsonUtils.isReducedMotion(context));
         boolean lively = "lively".equals(motion);
         intensity = lively ? 1.0F : 0.4F;
         ObjectAnimator rotation = ObjectAnimator.ofFloat(view, View.ROTATION, new float[]{0.0F, -2.2F * intensity, 1.8F * intensity, -1.2F * intensity, 0.6F * intensity, 0.0F});
         rotation.setDuration((long)(lively ? 360 : 240));
         rotation.start();
         // Gives 1.04 for lively and 1.016 otherwise; the ScaleAnimation receives 2 minus this,
         // 0.96 or 0.984, a value mirrored below 1.
         float scaleTarget = 1.0F + intensity * 0.04F;
         AnimationParams param = JsonUtils.loadPressAnimation(view.getContext());
         // When no press animation is stored, the scale step is skipped, but the wobble and haptic
         // feedback still happen.
         if (param != null) {
            // Stiffness is eased to 90 percent of the stored value; the rest passes through
            // unchanged.
            JsonUtils.playPressAnimation(view, new AnimationParams(param.delay, param.duration, param.intensity, param.stiffness * 0.9F, param.dampingRatio), new ScaleAnimation(2.0F - scaleTarget, view));
         }

         // Constant 0 is HapticFeedbackConstants.LONG_PRESS.
         view.performHapticFeedback(0);
      }

      // The menu shows entries in exactly the order they are added below.
      ArrayList items = new ArrayList();
      boolean restricted;
      // A locked, unmuted message is restricted, which hides Reply, React, Forward, Copy, the
      // translation entries and Edit; a locked, muted message is not restricted, so only the
      // separate muted checks apply to it.
      if (message.locked && !message.muted) {
         restricted = true;
      } else {
         restricted = false;
      }

      boolean mine = message.mine;
      Conversation2 chat = activity.currentChat;
      // The transcribe entry needs an open chat and isVoiceNote to return true; the second
      // argument passes the on-device translation setting.
      if (chat != null && AppPrefs.isVoiceNote(message, activity.session.isOnDeviceTranslationEnabled())) {
         String transcribeLabel = activity.localize("Transcribe on this phone");
         TranscribeLauncher transcribeTask = new TranscribeLauncher(activity, chat, message, 0);
         items.add(new ActionItem(R.drawable.ic_dw_document, transcribeTask, transcribeLabel));
      }

      String followToken;
      String followLabel;
      // The follow-up label has three states: no stored follow-up, a resolved one, or an open one;
      // the possibly null flag is passed to the task so it can act on the same state the label
      // shows.
      if (chat != null && !message.muted && !message.locked) {
         // The follow-up lookup is keyed by this computed conversation key plus the chat id and
         // the message.
         followToken = activity.computeConversationKey();
         FollowupItem flag = activity.getToolbarController().findFollowup(followToken, chat.id, message);
         if (flag == null) {
            followLabel = activity.localize("Follow up privately");
         } else if (flag.resolved) {
            followLabel = activity.localize("Reopen follow-up");
         } else {
            followLabel = activity.localize("Resolve follow-up");
         }

         ChatListAdapter followTask = new ChatListAdapter(activity, followToken, flag, chat, message, 24);
         items.add(new ActionItem(R.drawable.ic_dw_flag, followTask, followLabel));
      }

      String title;
      String line;
      // Only chats whose type equals "Group" (ignoring case) get "Request action"; the topic
      // thread entry is added only when hasTopic also holds.
      if (chat != null && "Group".equalsIgnoreCase(chat.type) && !message.muted && !message.locked) {
         line = activity.localize("Request action");
         TranscribeLauncher actionTask = new TranscribeLauncher(activity, chat, message, 1);
         items.add(new ActionItem(R.drawable.ic_dw_check, actionTask, line));
         if (JsonUtils.hasTopic(message)) {
            title = activity.localize("Open topic thread");
            TranscribeLauncher threadTask = new TranscribeLauncher(activity, chat, message, 2);
            items.add(new ActionItem(R.drawable.ic_dw_reply, threadTask, title));
         }
      }

      if (chat != null) {
         String status = message.mediaType;
         title = message.remoteId;
         boolean canShare = message.locked;
         boolean muted = message.muted;
         List stateNames = RecoveryUtils.stateNames;
         // Peer copies are offered only for an unlocked, unmuted message whose title is a UUID and
         // whose media type matches the mime pattern.
         if (!canShare && !muted && RecoveryUtils.isUuid(title) && status != null && RecoveryUtils.mimePattern.matcher(status).matches()) {
            // Lowercasing with Locale.ROOT keeps the comparisons below independent of the device
            // locale; media types under application/x-eagle and the two listed executable types
            // get no peer-copy entry.
            String mime = status.toLowerCase(Locale.ROOT);
            if (!mime.startsWith("application/x-eagle") && !mime.equals("application/vnd.android.package-archive") && !mime.equals("application/x-msdownload")) {
               line = activity.localize("Peer copies");
               MessageActionTask peerTask = new MessageActionTask(activity, message, 10);
               items.add(new ActionItem(R.drawable.ic_dw_document, peerTask, line));
            }
         }
      }

      // Retry appears only for the user's own message whose deliveryState is "failed", ignoring
      // case.
      if (mine && "failed".equalsIgnoreCase(message.deliveryState)) {
         line = activity.localize("Retry sending");
         MessageActionTask resendTask = new MessageActionTask(activity, message, 11);
         items.add(new ActionItem(R.drawable.ic_dw_refresh, resendTask, line));
      }

      if (!restricted) {
         line = activity.localize("Reply");
         MessageActionTask replyTask = new MessageActionTask(activity, message, 12);
         items.add(new ActionItem(R.drawable.ic_dw_reply, replyTask, line));
         title = activity.localize("React");
         MessageActionTask reactTask = new MessageActionTask(activity, message, 13);
         items.add(new ActionItem(R.drawable.ic_dw_reaction, reactTask, title));
         followToken = activity.localize("Forward");
         MessageActionTask forwardTask = new MessageActionTask(activity, message, 14);
         items.add(new ActionItem(R.drawable.ic_dw_forward, forwardTask, followToken));
         followLabel = activity.localize("Copy");
         MessageActionTask copyTask = new MessageActionTask(activity, message, 15);
         items.add(new ActionItem(R.drawable.ic_dw_copy, copyTask, followLabel));
      }

      boolean canEdit = false;
      // canEdit needs an own, unmuted message outside the conversation id "DW"; Edit also needs
      // the message unrestricted, while Important and Delete for everyone need only canEdit.
      if (mine && !message.muted && !"DW".equalsIgnoreCase(message.conversationId)) {
         canEdit = true;
      }

      String tag;
      String targetLang;
      // The label is the localized "Translate to" prefix followed by the name Localizer.translate
      // gives for the target language in the interface language; the direct task carries that
      // target, and "Another language" uses MessageActionTask kind 1 instead.
      if (!message.muted && !restricted) {
         targetLang = activity.getTranslationTarget(message);
         StringBuilder builder = new StringBuilder();
         StringFormatter.appendLabel(activity, "Translate to", builder, " ");
         tag = builder.append(Localizer.translate(targetLang, activity.session.getInterfaceLanguage())).toString();
         MessageIconTask translateTask = new MessageIconTask(activity, message, targetLang);
         items.add(new ActionItem(R.drawable.ic_dw_translate, translateTask, tag));
         line = activity.localize("Another language");
         MessageActionTask languageTask = new MessageActionTask(activity, message, 1);
         items.add(new ActionItem(R.drawable.ic_dw_translate, languageTask, line));
      }

      if (canEdit && !restricted) {
         targetLang = activity.localize("Edit");
         MessageActionTask editTask = new MessageActionTask(activity, message, 2);
         items.add(new ActionItem(R.drawable.ic_dw_edit, editTask, targetLang));
      }

      if (canEdit) {
         tag = activity.localize(message.important ? "Remove important mark" : "Important");
         MessageActionTask markTask = new MessageActionTask(activity, message, 3);
         items.add(new ActionItem(R.drawable.ic_dw_flag, markTask, tag));
      }

      // Star or Unstar is added for every message, whatever its lock or mute state.
      targetLang = activity.localize(message.starred ? "Unstar" : "Star");
      MessageActionTask starTask = new MessageActionTask(activity, message, 4);
      items.add(new ActionItem(R.drawable.ic_dw_star, starTask, targetLang));
      if (!message.muted && !restricted) {
         tag = activity.localize("Correct translation");
         MessageActionTask correctTask = new MessageActionTask(activity, message, 5);
         items.add(new ActionItem(R.drawable.ic_dw_edit, correctTask, tag));
         // The string returned by hasNetwork for the message decides the next two entries: they
         // are added only when it is non-empty.
         targetLang = activity.hasNetwork(message);
         if (!targetLang.isEmpty()) {
            tag = activity.localize("Copy translation");
            MessageActionTask copyTranslationTask = new MessageActionTask(activity, message, 6);
            items.add(new ActionItem(R.drawable.ic_dw_copy, copyTranslationTask, tag));
            tag = activity.localize("Send translation as voice note");
            MessageActionTask voiceTask = new MessageActionTask(activity, message, 7);
            items.add(new ActionItem(R.drawable.ic_dw_mic, voiceTask, tag));
         }
      }

      // Both delete entries use the constructor with the extra true flag, unlike every other
      // entry; Delete for me is always present.
      tag = activity.localize("Delete for me");
      MessageActionTask deleteLocalTask = new MessageActionTask(activity, message, 8);
      items.add(new ActionItem(R.drawable.ic_dw_delete, tag, true, deleteLocalTask));
      if (canEdit) {
         tag = activity.localize("Delete for everyone");
         MessageActionTask deleteServerTask = new MessageActionTask(activity, message, 9);
         items.add(new ActionItem(R.drawable.ic_dw_delete, tag, true, deleteServerTask));
      }

      // The preview is the shortened body, plus, on a new line, the shortened hasNetwork string
      // when that string is non-empty and differs from the trimmed body ignoring case; for
      // example, a body of " Hola " and a string "hola" give only the first line.
      targetLang = MainActivity.shortenText(message.body);
      line = activity.hasNetwork(message);
      if (!line.isEmpty()) {
         title = message.body;
         // A null body counts as "" here, so any non-empty string from hasNetwork then differs
         // from it and is appended.
         if (title == null) {
            title = "";
         } else {
            title = title.trim();
         }

         if (!line.equalsIgnoreCase(title)) {
            targetLang = StringFormatter.builderOf(targetLang, "\n").append(MainActivity.shortenText(line)).toString();
         }
      }

      tag = activity.localize("Message");
      AppPrefs.buildMessageActionsDialog(activity, tag, targetLang, items);
   }

   /**
    * Each branch casts the fields to the types that kind expects; a caller that fills the slots
    * with other types gets a ClassCastException here.
    */
   @Override
   public final void run() {
      switch (this.kind) {
      // Passes argument then payload, both as strings, to the call bridge.
      case 0:
         ((CallActivity.NativeBridge) this.target).startCallTranslation((String) this.argument, (String) this.payload);
         return;
      case 1: {
         ReminderDialog dialog = (ReminderDialog)this.target;
         String reminderId = (String)this.argument;
         JSONObject body = (JSONObject)this.payload;
         ConversationToolRunner runner = dialog.api;
         BackendClient client = runner.client;
         Session session = runner.session;
         boolean previewsPaused = MainActivity.previewsPaused;
         // fetchReminders runs in the calling thread; its result, with the same id and body, is
         // handed to ContactListUpdater kind 1 on the dialog activity's UI thread.
         CallTask result = client.fetchReminders(session, reminderId, body);
         dialog.activity.runOnUiThread(new ContactListUpdater(dialog, result, reminderId, body, 1));
         return;
      }
      case 2: {
         AttendanceActivity activity = (AttendanceActivity)this.target;
         Uri uri = (Uri)this.payload;
         String content = (String)this.argument;
         int noneCode = AttendanceActivity.NONE_CODE;
         // Mode "wt" truncates the target, so a shorter export leaves none of the old content
         // behind; try-with-resources closes the stream on both paths.
         try (OutputStream stream = activity.getContentResolver().openOutputStream(uri, "wt")) {
            stream.write(content.getBytes(StandardCharsets.UTF_8));
            activity.runOnUiThread(new AttendanceExportRunnable(activity, 0));
         } catch (Exception e) {
            // Any failure, including a null stream that makes write throw, reports outcome 1
            // instead of 0.
            activity.runOnUiThread(new AttendanceExportRunnable(activity, 1));
         }
         return;
      }
      case 3: {
         AttendanceActivity activity = (AttendanceActivity)this.target;
         JSONArray queue = (JSONArray)this.payload;
         String endpoint = (String)this.argument;
         int noneCode = AttendanceActivity.NONE_CODE;
         int sent = 0;

         // The queue is sent newest first; a connectivity error stops the run and leaves the rest queued.
         for (int index = queue.length() - 1; index >= 0; --index) {
            JSONObject entry = queue.optJSONObject(index);
            JSONObject record;
            // Entries that are not objects, or lack a "payload" object, are skipped and stay in
            // the stored queue.
            if (entry == null) {
               record = null;
            } else {
               record = entry.optJSONObject("payload");
            }

            if (record != null) {
               // Read before the try so both the success and failure status tasks can name the
               // record by its time.
               long at = record.optLong("at");
               JSONObject body = new JSONObject();
               try {
                  // Only these six keys are copied into the request body; any other field of the
                  // stored record is not sent.
                  String[] keys = new String[]{"qr", "kind", "requestId", "bluetoothPeers", "location", "mock"};
                  for (int keyIndex = 0; keyIndex < 6; keyIndex++) {
                     String key = keys[keyIndex];
                     if (record.has(key)) {
                        body.put(key, record.get(key));
                     }
                  }

                  ApiClient.post(endpoint, "checkIn", body);
                  ++sent;
                  // The stored queue is reread and rewritten under the activity's lock, so a
                  // removal here does not overwrite entries another thread added since this loop
                  // started.
                  synchronized (activity) {
                     SharedPreferences.Editor editor = activity.prefs.edit();
                     JSONArray pending = activity.getQueue();
                     editor.putString("queue", ApiClient.removeRequest(record.optString("requestId"), pending).toString()).apply();
                  }

                  activity.runOnUiThread(new AttendanceStatusTask(activity, at, 0));
               } catch (Exception e) {
                  if (ApiClient.isConnectivityError(e)) {
                     return;
                  }

                  // A failure that is not a connectivity error also removes the entry, so it is
                  // not sent again, and its status is posted with code 1.
                  synchronized (activity) {
                     SharedPreferences.Editor editor = activity.prefs.edit();
                     JSONArray pending = activity.getQueue();
                     editor.putString("queue", ApiClient.removeRequest(record.optString("requestId"), pending).toString()).apply();
                  }

                  activity.runOnUiThread(new AttendanceStatusTask(activity, at, 1));
               }
            }
         }

         // The summary is posted only when at least one check-in went through in this run.
         if (sent > 0) {
            activity.runOnUiThread(new DelayedTask(activity, sent, 1));
         }

         return;
      }
      case 4: {
         AttendanceActivity activity = (AttendanceActivity)this.target;
         JSONObject record = (JSONObject)this.payload;
         String notice = (String)this.argument;
         int noneCode = AttendanceActivity.NONE_CODE;
         // Marks the record identified by its "at" time as "Sent" before showing the notice; the
         // full refresh runs only when site is null.
         activity.markRecordServer(record.optLong("at"), "Sent");
         activity.showToast(notice);
         if (activity.site == null) {
            activity.refreshUi();
         }

         return;
      }
      case 5: {
         Activity activity = (AttendanceActivity)this.target;
         AttendanceCallback callback = (AttendanceCallback)this.argument;
         JSONObject result = (JSONObject)this.payload;
         int noneCode = AttendanceActivity.NONE_CODE;
         // A finishing activity gets no callback, so no UI work is done on a screen being torn
         // down.
         if (!activity.isFinishing()) {
            callback.onResult(result);
         }

         return;
      }
      case 6: {
         // Declines an incoming call from a broadcast receiver: with a stored session, it sends a
         // "hangup" signal with reason "declined" and then the decline call, through the relay
         // endpoints when transport is "relay".
         Context context = (Context)this.target;
         CallEvent event = (CallEvent)this.argument;
         BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult)this.payload;
         try {
            Session session = new AccountStore(context).loadSession();
            if (session != null) {
               BackendClient base = new BackendClient(context, 6);
               BackendClient client = new BackendClient(base);
               JSONObject body = new JSONObject();
               body.put("reason", "declined");
               String transport = event.transport;
               String callId = event.objectId;
               if ("relay".equals(transport)) {
                  client.postRelayCallSignal(session, callId, "hangup", body);
                  client.declineCall2(session, callId);
               } else {
                  client.postCallSignal(session, callId, "hangup", body);
                  client.declineCall(session, callId);
               }
            }
         } catch (Exception e) {
            Log.w("AttachmentPreparer", "Declining the call failed", e);
         } finally {
            // finish() runs in finally, so the pending broadcast is completed whether there was no
            // session, the calls succeeded or one threw.
            pendingResult.finish();
         }

         return;
      }
      case 7: {
         IntroView intro = (IntroView)this.target;
         View header = (View)this.argument;
         View content = (LinearLayout)this.payload;
         // The header fades in over 700 ms and the content over 500 ms; typeTitle then takes the
         // first entry, so messages must not be empty.
         header.animate().alpha(1.0F).setDuration(700L).start();
         content.animate().alpha(1.0F).setDuration(500L).start();
         intro.typeTitle((LanguageEntry)intro.messages.get(0));
         return;
      }
      case 8: {
         CompanyWorkspaceActivity activity = (CompanyWorkspaceActivity)this.target;
         TextPayload request = (TextPayload)this.argument;
         JSONObject result = (JSONObject)this.payload;
         // Forwards the request's text and target together with the result.
         activity.postResult(request.text, request.target, result);
         return;
      }
      case 9: {
         View child = (View)this.target;
         LinearLayout container = (LinearLayout)this.argument;
         TaggedTask task = (TaggedTask)this.payload;
         // The child is removed only while it is still a direct child of this container, so a
         // repeated run does not fail on an already removed view.
         if (child.getParent() == container) {
            container.removeView(child);
         }

         // With bubble motion on, the follow-up task waits 280 ms; otherwise it is still posted,
         // with a zero delay, so it runs after the current message.
         container.postDelayed(new ServiceTaskRunnable(task, 6), AppPrefs.isBubbleMotionEnabled(container.getContext()) ? 280L : 0L);
         return;
      }
      case 10: {
         LanguagePackPeerService service = (LanguagePackPeerService)this.target;
         Session peer = (Session)this.argument;
         TransferRequest2 transfer = (TransferRequest2)this.payload;
         String transferId = transfer.transferId;
         ConcurrentHashMap.KeySetView sessions = service.sessions;
         try {
            MultiHandler peerServer = service.peerServer;
            String deviceId = service.deviceId;
            LanguagePackManager packStore = service.packStore;
            ModelManager translator = service.translator;
            BackupTask voiceStore = service.voiceStore;
            try {
               // Acts as the source side of a peer model transfer: it checks that the requested
               // resource is installed here and then runs the transfer session for the peer.
               PeerModelInfo info = new PeerModelInfo("", deviceId, "Eagle source", transfer.resource, false);
               PeerTransfers.verifySourceInstalled(packStore, translator, voiceStore, info);
               new TransferSession(service, peerServer, peer, transfer, deviceId, true, packStore, translator, voiceStore, info, null, false).runSource();
            } catch (Exception e) {
               try {
                  // Any failure reports the transfer as "failed" to the peer with the exception's
                  // message or the fallback text; an error while reporting is dropped so the
                  // finally block still runs.
                  peerServer.updateTransferState(transferId, "failed", PeerTransfers.messageOr(e, "The source could not open this model."), peer);
               } catch (Exception ignored) {
               }
            }
         } finally {
            // The transfer id leaves the service's session set on every path, whether the transfer
            // finished, failed or failing was reported.
            sessions.remove(transferId);
         }

         return;
      }
      case 11: {
         MainActivity activity = (MainActivity)this.target;
         androidx.fragment.app.a_2 outcome = (androidx.fragment.app.a_2)this.argument;
         LinearLayout statusList = (LinearLayout)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         boolean deleted = outcome.c;
         String error = (String)outcome.e;
         // When deleted is false, handleKnownError gets the error first and the raw toast is shown
         // only if it returns false.
         if (!deleted) {
            if (!activity.handleKnownError(error)) {
               Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(activity, "Status deleted.", Toast.LENGTH_SHORT).show();
            activity.refreshStatuses(statusList, (android.widget.ImageButton)null);
         }

         return;
      }
      case 12: {
         MainActivity activity = (MainActivity)this.target;
         Dialog dialog = (AlertDialog)this.argument;
         TextFlags result = (TextFlags)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         // The dialog is dismissed before either outcome is shown; on success the terminology and
         // language packs are reloaded before the toast.
         dialog.dismiss();
         boolean success = result.enabled;
         String message = result.text;
         if (success) {
            activity.translationManager.loadTerminology();
            activity.refreshLanguagePacks();
            // The secure flag switches the success text to the fixed "Already available" notice
            // instead of the returned message.
            Toast.makeText(activity, result.secure ? "Already available on this phone." : message, Toast.LENGTH_LONG).show();
         } else {
            Toast.makeText(activity, "Peer transfer paused: ".concat(message), Toast.LENGTH_LONG).show();
         }

         return;
      }
      case 13: {
         MainActivity activity = (MainActivity)this.target;
         String id = (String)this.argument;
         androidx.fragment.app.a_2 outcome = (androidx.fragment.app.a_2)this.payload;
         // The id always leaves expandedIds; it is added to selectedIds2 only when the outcome's
         // flag is true.
         activity.expandedIds.remove(id);
         if (outcome.c) {
            activity.selectedIds2.add(id);
         }

         return;
      }
      case 14: {
         MainActivity activity = (MainActivity)this.target;
         ConnectionSpecBuilder result = (ConnectionSpecBuilder)this.argument;
         ChatMessage entry = (ChatMessage)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         // When done is true the pending entry is reset and the user is told it was already
         // opened; otherwise the error text or a fallback is shown.
         if (result.done) {
            activity.resetPendingEntry(entry, (Runnable)null);
            Toast.makeText(activity, "This message was already opened.", Toast.LENGTH_LONG).show();
         } else {
            String error = (String)result.message;
            Toast.makeText(activity, error == null ? "Could not open this message." : error, Toast.LENGTH_LONG).show();
         }

         return;
      }
      case 15: {
         MainActivity activity = (MainActivity)this.target;
         File file = (File)this.argument;
         ChatMessage entry = (ChatMessage)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         activity.openSavedFile(file, entry);
         return;
      }
      case 16: {
         MainActivity activity = (MainActivity)this.target;
         ActivityStillCurrent stillCurrent = (ActivityStillCurrent)this.argument;
         JSONObject workflow = (JSONObject)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         // The dialog opens only if the activity is still current; a workflow without an id yields
         // the key "vps:" because optString returns "".
         if (stillCurrent.getAsBoolean()) {
            activity.openWorkflowDialog("workflow", "vps:" + workflow.optString("id"), false);
         }

         return;
      }
      case 17: {
         MainActivity activity = (MainActivity)this.target;
         JSONObject pack = (JSONObject)this.payload;
         String packId = (String)this.argument;
         boolean previewsPaused = MainActivity.previewsPaused;
         ArrayList<String> sources = new ArrayList<>();
         // Sources are the trimmed fileUrl followed by trimmed mirrors, with blanks and duplicates
         // dropped; for example, fileUrl A and mirrors [A, "", B] give [A, B].
         String primary = pack.optString("fileUrl").trim();
         if (!primary.isEmpty()) {
            sources.add(primary);
         }

         JSONArray mirrors = pack.optJSONArray("mirrors");
         if (mirrors != null) {
            for (int index = 0; index < mirrors.length(); index++) {
               String mirror = mirrors.optString(index).trim();
               if (!mirror.isEmpty() && !sources.contains(mirror)) {
                  sources.add(mirror);
               }
            }
         }

         // With no sources this message is reported and result stays null.
         String error = "No secure language-pack source is available.";
         TextFlags result = null;

         // Each https source is tried in turn until one installs.
         for (String source : sources) {
            HttpURLConnection connection = null;
            try {
               URL url = new URL(source);
               // A source whose scheme is not https is rejected before any connection is opened,
               // and the loop moves to the next source.
               if (!"https".equalsIgnoreCase(url.getProtocol())) {
                  throw new SecurityException("A secure download is required.");
               }

               connection = (HttpURLConnection)url.openConnection();
               // Allows 20 s to connect and 120 s between reads.
               connection.setConnectTimeout(20000);
               connection.setReadTimeout(120000);
               connection.setRequestProperty("Accept", "application/vnd.dw.language-pack, application/octet-stream");
               int responseCode = connection.getResponseCode();
               // Any status outside 200 to 299 is turned into an error that names the code.
               if (responseCode < 200 || responseCode >= 300) {
                  throw new IllegalStateException("Download returned " + responseCode + ".");
               }

               // getURL after the response reflects any redirect that was followed, so a source
               // that ended on a non-https URL is rejected before reading the body.
               if (!"https".equalsIgnoreCase(connection.getURL().getProtocol())) {
                  throw new SecurityException("The download redirected to an insecure source.");
               }

               try (InputStream inputStream = connection.getInputStream()) {
                  // The stream is handed to installStream with the pack's sha256 value and closed
                  // afterwards even if installing throws.
                  result = activity.chatController.installStream(inputStream, pack.optString("sha256"));
               }

               // A failed install keeps its text as the current error and tries the next source;
               // the first successful install ends the loop.
               if (!result.enabled) {
                  error = result.text;
                  continue;
               }

               break;
            } catch (Exception e) {
               error = e.getMessage() == null ? "Language-pack download failed." : e.getMessage();
            } finally {
               if (connection != null) {
                  connection.disconnect();
               }
            }
         }

         // The UI task gets result, which may be null when no source was tried or every try threw,
         // or a failed result from the last source that returned one, together with the last error
         // and the pack id.
         activity.runOnUiThread(new ContactListUpdater(activity, result, error, packId, 19));
         return;
      }
      case 18: {
         MainActivity activity = (MainActivity)this.target;
         View button = (Button)this.payload;
         String message = (String)this.argument;
         boolean previewsPaused = MainActivity.previewsPaused;
         // Re-enables the button that started the request and shows the message.
         button.setEnabled(true);
         Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
         return;
      }
      case 19: {
         MainActivity activity = (MainActivity)this.target;
         PendingAttachment attachment = (PendingAttachment)this.argument;
         Uri uri = (Uri)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         try {
            // Name, MIME type and bytes are all read from the same URI before decoding; a failure
            // at any step posts AttachmentUploadTask kind 6 to the UI thread.
            attachment.displayName = activity.queryDisplayName(uri);
            attachment.mimeType = activity.getContentResolver().getType(uri);
            attachment.bytes = activity.readUriBytes(uri);
            activity.decodeImageAttachment(attachment);
         } catch (Exception e) {
            activity.runOnUiThread(new AttachmentUploadTask(activity, attachment, 6));
         }

         return;
      }
      case 20: {
         // A one-element array holds the last posted callback so later runs can cancel it: each
         // run removes the previous callback and posts the new one 260 ms later, so three runs
         // within 260 ms run only the third callback.
         Runnable[] pending = (Runnable[])this.target;
         Handler handler = (Handler)this.argument;
         Runnable callback = (Runnable) this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         Runnable previous = pending[0];
         if (previous != null) {
            handler.removeCallbacks(previous);
         }

         pending[0] = callback;
         handler.postDelayed(callback, 260L);
         return;
      }
      case 21: {
         MainActivity activity = (MainActivity)this.target;
         BackupTask voiceStore = (BackupTask)this.argument;
         VoiceItem item = (VoiceItem)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         // Starts the voice download, passing whether translation downloads may use mobile data.
         voiceStore.startDownload(item.voiceEntry, activity.session.isTranslationOverMobileData());
         return;
      }
      case 22:
         this.buildMessageMenu();
         return;
      case 23: {
         MainActivity activity = (MainActivity)this.target;
         SecureStore store = (SecureStore)this.argument;
         ListResult result = (ListResult)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         // A failed lookup shows its message or a fallback and opens no dialog.
         if (!result.ok) {
            String message = result.message;
            Toast.makeText(activity, message == null ? "Contact matching is unavailable." : message, Toast.LENGTH_LONG).show();
         } else {
            LinearLayout layout = activity.createColumn();
            layout.setPadding(activity.dp(18), activity.dp(5), activity.dp(18), activity.dp(6));
            TextView search = activity.createInput("Search phone contacts");
            search.setSingleLine(true);
            // IME option 3 is EditorInfo.IME_ACTION_SEARCH.
            search.setImeOptions(3);
            layout.addView(search, activity.fullWidthParams());
            LinearLayout results = activity.createColumn();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            layout.addView(results, new LinearLayout.LayoutParams(-1, -2));
            ChatListAdapter filter = new ChatListAdapter(activity, results, search, result, store, 22);
            search.addTextChangedListener(new RunnableTextWatcher(filter, 0));
            // The filter runs once right away so the list is filled before anything is typed; the
            // text watcher reruns it on each change.
            filter.run();
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(layout);
            StringFormatter.titledBuilder(activity, "Phone contacts", new AlertDialog.Builder(activity), scroll)
               .setNegativeButton(activity.localize("Close"), null)
               .setPositiveButton(activity.localize("Invite someone"), new MainDialogClickListener(activity, 4)).show();
         }

         return;
      }
      case 24: {
         Runnable refresh = (Runnable)this.target;
         View container = (LinearLayout)this.argument;
         Runnable delayed = (Runnable)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         // Runs the refresh now, then cancels any pending copy of the delayed task before posting
         // it again, so only one is pending, 120 ms after the latest run.
         refresh.run();
         container.removeCallbacks(delayed);
         container.postDelayed(delayed, 120L);
         return;
      }
      case 25: {
         MainActivity activity = (MainActivity)this.target;
         ArrayList specs = (ArrayList)this.argument;
         // The payload is the label the toast names the download by (for example the language pair).
         String downloadLabel = String.valueOf(this.payload);
         boolean previewsPaused = MainActivity.previewsPaused;
         // Each spec clears the engine's paused flag and, for a non-null spec, its pause time
         // under the map's lock before being enqueued; a null spec is still passed to
         // enqueueModel.
         for (ModelSpec spec : (ArrayList<ModelSpec>)specs) {
            TranslationEngine engine = activity.translationManager;
            engine.paused = false;
            if (spec != null) {
               CallbackTask pauseTimes = engine.pauseTimes;
               String id = spec.id;
               synchronized (pauseTimes) {
                  ((HashMap)pauseTimes.value).remove(id);
               }
            }

            engine.enqueueModel(spec);
         }

         // The toast joins the label and the localized "Preparing" with a spaced middle dot; the
         // download list is then refreshed.
         Toast.makeText(activity, downloadLabel + "  \u00b7  " + activity.localize("Preparing"), Toast.LENGTH_LONG).show();
         activity.refreshDownloads();
         return;
      }
      case 26: {
         MainActivity activity = (MainActivity)this.target;
         LabeledValue upload = (LabeledValue)this.argument;
         FormState form = (FormState)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         boolean success = upload.success;
         String value = upload.value;
         // The cover is stored trimmed only on success with a non-blank value; otherwise the
         // upload error or a fallback is shown, and the editor is refreshed in both cases.
         if (success && value != null && !value.trim().isEmpty()) {
            form.value = value.trim();
            Toast.makeText(activity, "Form cover added.", Toast.LENGTH_SHORT).show();
         } else {
            String error = upload.error;
            Toast.makeText(activity, error == null ? "Form cover upload failed." : error, Toast.LENGTH_LONG).show();
         }

         activity.refreshFormEditor(form);
         return;
      }
      case 27: {
         MainActivity activity = (MainActivity)this.target;
         Session session = (Session)this.argument;
         LinearLayout container = (LinearLayout)this.payload;
         BackendClient backend = activity.backendClient;
         // Calls the owner dashboard function with an empty body in this thread; the task result
         // goes to BackgroundTaskRunner kind 5 on the UI thread with the session and container.
         CallTask task = backend.callFunction(session, "dw_owner_dashboard", "Owner dashboard could not be loaded.", new JSONObject());
         activity.runOnUiThread(new BackgroundTaskRunner(activity, session, task, container, 5));
         return;
      }
      case 28: {
         MainActivity activity = (MainActivity)this.target;
         LinearLayout container = (LinearLayout)this.argument;
         FormState form = (FormState)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         // Redraws the form editor into the container with the flag set to true.
         activity.renderFormEditor(container, form, true);
         return;
      }
      // Same rescheduling as kind 24, but the task run first is a ContactListUpdater and the task
      // posted again after 120 ms is another AttachmentPreparer; any kind without its own case
      // lands here.
      default: {
         ContactListUpdater task = (ContactListUpdater)this.target;
         View container = (LinearLayout)this.argument;
         AttachmentPreparer next = (AttachmentPreparer)this.payload;
         boolean previewsPaused = MainActivity.previewsPaused;
         task.run();
         container.removeCallbacks(next);
         container.postDelayed(next, 120L);
         return;
      }
      }
   }
}
