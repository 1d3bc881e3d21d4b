/*
 * Packs many unrelated small jobs into one Runnable. The constructor stores an untyped payload and
 * an action code, and run casts the payload to the type that code expects and does one job. The
 * jobs include closing call screens, polling backends, flushing a conversation cache, finishing
 * model and content downloads, and adjusting views. The payload must match the code, or the cast
 * fails at run time with a ClassCastException. Codes above 27 treat the payload as a
 * FallbackCallback and report a translation timeout. Cases 9, 12, 21, 22 and 26 sleep, loop or do
 * network or file work, so they block the thread that runs them.
 */
package com.dw.communication;

import ai.onnxruntime.OrtSession;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.async.CallTask;
import app.bridge.MultiHandler;
import contacts.ContactActionResult;
import app.remote.BackendClient;
import app.bridge.DialogHelper;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.k2fsa.sherpa.onnx.OfflineRecognizer;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class ServiceTaskRunnable implements Runnable {
   /**
    * Its runtime type depends on actionId: for example a String call id for 1, a Context for 9,
    * and a MessagePollingService for 21.
    */
   public final Object payload;
   public final int actionId;

   public ServiceTaskRunnable(Object object, int n) {
      this.actionId = n;
      this.payload = object;
   }

   /**
    * Cancels the three translator bridges held by a ContentPackManager (pool, prefs and publicKey)
    * in the same way. First it sets the bridge's cancelled flag. Then, if a translator is active
    * and has ONNX Runtime run options, it asks that run to terminate. Exceptions from setTerminate
    * are ignored, so one failing bridge does not stop the other two from being cancelled.
    */
   private final void terminateRunOptions() {
      ContentPackManager contentPackManager = (ContentPackManager)this.payload;
      ((CompanyPeopleBridge)contentPackManager.pool).cancelled.set(true);
      ChineseTranslator chineseTranslator = (ChineseTranslator)((CompanyPeopleBridge)contentPackManager.pool).activeTranslator;
      if (chineseTranslator != null) {
         OrtSession.RunOptions runOptions = chineseTranslator.activeRunOptions;
         if (runOptions != null) {
            try {
               runOptions.setTerminate(true);
            } catch (Exception e) {}
         }
      }

      ((CompanyPeopleBridge)contentPackManager.prefs).cancelled.set(true);
      IndicTranslator indicTranslator = (IndicTranslator)((CompanyPeopleBridge)contentPackManager.prefs).activeTranslator;
      if (indicTranslator != null) {
         OrtSession.RunOptions runOptions = indicTranslator.activeRunOptions;
         if (runOptions != null) {
            try {
               runOptions.setTerminate(true);
            } catch (Exception e) {}
         }
      }

      ((CompanyPeopleBridge)contentPackManager.publicKey).cancelled.set(true);
      OnnxKoreanTranslator koreanTranslator = (OnnxKoreanTranslator)((CompanyPeopleBridge)contentPackManager.publicKey).activeTranslator;
      if (koreanTranslator != null) {
         OrtSession.RunOptions runOptions = koreanTranslator.activeRunOptions;
         if (runOptions != null) {
            try {
               runOptions.setTerminate(true);
            } catch (Exception e) {}
         }
      }
   }

   /**
    * Builds the download-result job (action 10) around a CallTask whose flag and callback carry
    * the outcome.
    */
   public ServiceTaskRunnable(CallTask networkHealth, JatayuSettings settings) {
      this.actionId = 10;

      this.payload = networkHealth;
   }

   public final void run() {
      switch (this.actionId) {
         case 0:
            ((BackendClient) this.payload).getClass();
            return;
         case 1: {
            String str = (String) this.payload;
            // Handles a call ending: str is the call id or caller. Each registered holder is
            // checked in turn, and its code picks how the activity is treated.
            Iterator<ActivityHolder> iterator = CallNotifications.listeners.iterator();
            block3:
            while (true) {
               while (iterator.hasNext()) {
                  ActivityHolder holder = (ActivityHolder) iterator.next();
                  Activity activity = holder.activity;
                  switch (holder.code) {
                     case 0:
                        IncomingCallActivity incomingCallActivity = (IncomingCallActivity) activity;
                        CallEvent callEvent = incomingCallActivity.currentCall;
                        // An incoming-call screen closes only when its current call's objectId
                        // equals str. A null str or no current call leaves it open.
                        if (callEvent == null || str == null || !str.equals(callEvent.objectId)) continue block3;
                        incomingCallActivity.finishAndRemoveTask();
                        continue block3;
                     default:
                        MainActivity mainActivity = (MainActivity) activity;
                        if (str != null) {
                           // The main screen clears its ringing state only when its non-empty
                           // callerName equals str. It stops the ringtone, dismisses any dialog,
                           // and resets the caller name and active call.
                           if (!mainActivity.callerName.isEmpty() && str.equals(mainActivity.callerName)) {
                              mainActivity.stopRingtone();
                              Dialog dialog = mainActivity.dialog;
                              if (dialog != null) {
                                 dialog.dismiss();
                                 mainActivity.dialog = null;
                              }
                              mainActivity.callerName = "";
                              mainActivity.activeCall = null;
                           }
                        } else {
                           boolean bol = MainActivity.previewsPaused;
                           mainActivity.getClass();
                        }
                        continue block3;
                  }
               }
               return;
            }
         }
         case 2: {
            ((FrameLayout) this.payload).requestApplyInsets();
            return;
         }
         case 3: {
            WorkExecutorHolder workExecutorHolder = (WorkExecutorHolder) this.payload;
            OfflineRecognizer recognizer = (OfflineRecognizer) workExecutorHolder.recognizer;
            // Detaches the recognizer from the holder before releasing it, so the holder no longer
            // hands out a released instance. A RuntimeException from release is swallowed.
            workExecutorHolder.recognizer = null;
            if (recognizer != null) {
               try {
                  recognizer.release();
               } catch (RuntimeException e) {
               }
            }
            return;
         }
         case 4: {
            ((CompanyWorkspaceActivity) this.payload).showFallback("Sign in again to continue.");
            return;
         }
         case 5:
            ((ViewGroup) this.payload).requestApplyInsets();
            return;
         case 6:
            ((TaggedTask) this.payload).run();
            return;
         case 7: {
            AssetPackLoader loader = (AssetPackLoader) this.payload;
            // The confirmation dialog is reached through reflection as
            // showConfirmationDialog(Activity) on the pack manager. It is skipped while a load is
            // in progress, and any reflective or call failure is only logged as a warning.
            if (!loader.inProgress) {
               try {
                  Class[] classes = new Class[]{Activity.class};
                  AssetPackManager.class.getMethod("showConfirmationDialog", classes).invoke(loader.packManager, loader.activity);
               } catch (Exception e) {
                  Log.w((String)loader.config.onChange, "confirmation dialog unavailable", e);
               }
            }
            return;
         }
         case 8: {
            ApprovalLayout automaticPushBackend = (ApprovalLayout) this.payload;
            // Reloads the owner view only when it is not closed, not already loading and not
            // dirty, so a reload never starts on top of one of those states.
            if (!((SpaceView)automaticPushBackend.owner).closed && !((SpaceView)automaticPushBackend.owner).loading && !((SpaceView)automaticPushBackend.owner).dirty) {
               ((SpaceView)automaticPushBackend.owner).reload();
            }
            return;
         }
         case 9: {
            Context context = (Context) this.payload;
            try {
               // Waits 8 seconds first and then checks everything once. Any Throwable, including
               // an interrupt of this sleep, ends the job silently.
               Thread.sleep(8000L);
               DeviceCapabilities memoryInfo = AppPrefs.readDeviceCapabilities(context);
               File modelsDir = CommunicatorUtils.modelsDirectory(context.getFilesDir());
               JatayuSettings settings = JsonUtils.defaultSettings;
               boolean modelReady = CommunicatorUtils.isModelReady(modelsDir, settings);
               boolean deviceCapable = JsonUtils.isDeviceCapable(memoryInfo, settings);
               boolean charging = false, idle = false;
               try {
                  Intent plugged = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                  int status = plugged != null ? plugged.getIntExtra("status", -1) : -1;
                  // Reads the sticky battery broadcast without registering a receiver. A status of
                  // 2 (charging) or 5 (full) counts as charging, and a missing intent gives -1,
                  // which does not.
                  charging = status == 2 || status == 5;
               } catch (Exception e) {
               }
               try {
                  PowerManager systemService = (PowerManager) context.getSystemService("power");
                  // A non-interactive screen is treated as idle. A missing PowerManager or a
                  // failure leaves idle false.
                  idle = systemService != null && !systemService.isInteractive();
               } catch (Exception e) {
               }
               int availableMb = memoryInfo.availableMemoryMb;
               // The model loads only when every condition holds: not loaded yet, capable device,
               // model files ready, charging, idle, and at least 1536 MB available. For example,
               // 1535 MB free on a charging, idle phone skips loading.
               if (!AppPrefs.isModelLoaded() && deviceCapable && modelReady && charging && idle && availableMb >= 1536) {
                  AppPrefs.loadModel(new File(CommunicatorUtils.modelsDirectory(modelsDir), "Qwen3-0.6B-Q4_K_M.gguf").getAbsolutePath());
               }
               return;
            } catch (Throwable e) {
               return;
            }
         }
         case 10: {
            CallTask networkHealth = (CallTask) this.payload;
            boolean isOk = networkHealth.flag;
            String message = (String) networkHealth.callback;
            // Picks the message in order: success gives "Ready"; a "cancel" callback or the
            // completed flag gives the stopped text; "pause" or cancelRequested gives the paused
            // text; an empty message gives the did-not-finish text. Any other message is shown
            // unchanged.
            if (isOk) {
               message = "Ready on this phone.";
            } else if ("cancel".equals(message) || PackDownloader.completed) {
               message = "The download was stopped. You can resume it later from where it left off.";
            } else if ("pause".equals(message) || PackDownloader.cancelRequested) {
               message = "The download is paused. You can resume it from where it left off.";
            } else if (message.isEmpty()) {
               message = "The download did not finish.";
            }
            // Iterates over a copy of the listener list, so listeners added or removed by the
            // callbacks do not disturb this loop.
            for (KeyTarget holder : new ArrayList<KeyTarget>(PackDownloader.listeners)) {
               switch (holder.keyCode) {
                  case 0:
                     JatayuSettingsActivity settingsActivity = (JatayuSettingsActivity) holder.target;
                     // Settings screens get a long toast and a refresh of packs and usage. Other
                     // holders are TextViews that are made visible (0) and show the message.
                     Toast.makeText(settingsActivity, message.isEmpty() ? (isOk ? "Ready on this phone." : "The download did not finish.") : message, 1).show();
                     int flags = JatayuSettingsActivity.DEFAULT_VALUE;
                     settingsActivity.renderPacks();
                     settingsActivity.updateUsage();
                     break;
                  default:
                     TextView statusText = (TextView) holder.target;
                     statusText.setVisibility(0);
                     statusText.setText(message);
                     break;
               }
            }
            // Download progress is cleared only on success or when the completed flag is set. A
            // paused or failed download keeps its pack and byte count, so it can resume.
            if (isOk || PackDownloader.completed) {
               PackDownloader.currentPack = null;
               PackDownloader.downloadedBytes = 0L;
            }
            return;
         }
         case 11: {
            JatayuSettingsActivity settingsActivity = (JatayuSettingsActivity)((MultiHandler)this.payload).target;
            int flags = JatayuSettingsActivity.DEFAULT_VALUE;
            settingsActivity.renderPacks();
            settingsActivity.updateUsage();
            return;
         }
         case 12: {
            LanguagePackPeerService languagePackPeerService = (LanguagePackPeerService) this.payload;
            // Polls every 15 s until running is false. After an interrupt the loop keeps going
            // until running is cleared.
            while (languagePackPeerService.running) {
               // The session is loaded again on every pass, so sign-in changes take effect on the
               // next poll.
               Session session = languagePackPeerService.backupSource.loadSession();
               if (languagePackPeerService.peerServer.hasUsableSession(session)) {
                  try {
                     for (TransferRequest2 catalogItem : (List<TransferRequest2>) languagePackPeerService.peerServer.listRequests(session, languagePackPeerService.deviceId, languagePackPeerService.buildResourceManifest(), true)) {
                        // Skips empty transfer ids and any id already in sessions. Set.add returns
                        // false for a duplicate, so each transfer is handed to the executor at
                        // most once.
                        if (catalogItem.transferId.isEmpty() || !languagePackPeerService.sessions.add(catalogItem.transferId)) continue;
                        languagePackPeerService.executor.execute(new AttachmentPreparer(languagePackPeerService, session, catalogItem, 10));
                     }
                  } catch (Exception e) {
                  }
               }
               try {
                  Thread.sleep(15000L);
               } catch (InterruptedException e) {
               }
            }
            // After the loop ends, one more listRequests call is made with false as its last
            // argument instead of true. Its result and any failure are ignored.
            Session session = languagePackPeerService.backupSource.loadSession();
            if (languagePackPeerService.peerServer.hasUsableSession(session)) {
               try {
                  languagePackPeerService.peerServer.listRequests(session, languagePackPeerService.deviceId, languagePackPeerService.buildResourceManifest(), false);
               } catch (Exception e) {
               }
            }
            return;
         }
         case 13: {
            AccountStore localDataStore = (AccountStore) this.payload;
            try {
               while (true) {
                  // Flushes the pending conversation list to preferences without locking. It takes
                  // the list, clears the shared slot and copies it. It writes only if cacheVersion
                  // is unchanged and no newer list has arrived during the copy.
                  long startVersion = AccountStore.cacheVersion.get();
                  List<Conversation2> pendingJson = AccountStore.cachedConversations;
                  AccountStore.cachedConversations = null;
                  if (pendingJson != null) {
                     List<Conversation2> copy = AccountStore.copyConversations(pendingJson);
                     if (startVersion == AccountStore.cacheVersion.get() && AccountStore.cachedConversations == null) {
                        localDataStore.prefs.edit().putString("conversations_json", AccountStore.conversationsToJson(copy)).apply();
                     } else {
                        // When a change raced the copy, the taken list is put back only if nothing
                        // newer has taken its slot, and the loop retries. For example, if the
                        // version goes from 5 to 6 during the copy, nothing is written and the
                        // next pass uses the current list.
                        if (AccountStore.cachedConversations == null) {
                           AccountStore.cachedConversations = pendingJson;
                        }
                        continue;
                     }
                  }
                  // Exits only when the slot is empty and the version still matches the one read
                  // at the start of this pass.
                  if (AccountStore.cachedConversations != null || startVersion != AccountStore.cacheVersion.get()) continue;
                  break;
               }
            } catch (RuntimeException runtime) {
               Log.w("DWLocalStore", "Could not update the conversation cache", runtime);
            } finally {
               // Clearing flushScheduled in finally lets a later change schedule a new flush. If a
               // list arrived after the last check, a flush is scheduled right away so it is not
               // lost.
               AccountStore.flushScheduled.set(false);
               if (AccountStore.cachedConversations != null) {
                  localDataStore.scheduleFlush();
               }
            }
            return;
         }
         case 14: {
            LocalVoiceDownloadService localVoiceDownloadService = (LocalVoiceDownloadService) this.payload;
            int defaultState = LocalVoiceDownloadService.DEFAULT_STATE;
            localVoiceDownloadService.startNext();
            return;
         }
         case 15: {
            View view = (View) this.payload;
            boolean bol = MainActivity.previewsPaused;
            view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(180L).start();
            return;
         }
         case 16: {
            ImageButton imageButton = (ImageButton)this.payload;
            boolean bol = MainActivity.previewsPaused;
            imageButton.setVisibility(8);
            return;
         }
         case 17: {
            HorizontalScrollView view = (HorizontalScrollView)this.payload;
            boolean bol = MainActivity.previewsPaused;
            view.setVisibility(8);
            return;
         }
         case 18: {
            EditText editText = (EditText)this.payload;
            boolean bol = MainActivity.previewsPaused;
            editText.requestRectangleOnScreen(new Rect(0, 0, editText.getWidth(), editText.getHeight()), true);
            return;
         }
         case 19: {
            ((ArrayList)this.payload).clear();
            return;
         }
         case 20: {
            DialogHelper dialogHelper = (DialogHelper) this.payload;
            dialogHelper.getClass();
            FormState formState = new FormState();
            formState.fields.add(new QuestionDraft());
            dialogHelper.showForm(formState);
            return;
         }
         case 21: {
            int flags = MessagePollingService.NO_FLAGS;
            try {
               // While previews are paused, the whole poll is skipped and nothing else is done
               // this time.
               if (!MainActivity.previewsPaused) {
                  Session session = ((MessagePollingService) this.payload).accountStore.loadSession();
                  // Without background alerts or a signed-in session, the service stops itself
                  // instead of polling.
                  if (((MessagePollingService) this.payload).callSignalSender.isBackgroundAlertsEnabled() && session != null && session.signedIn) {
                     // Refreshes only a token that is expiring. A successful refresh is saved
                     // and used for the rest of this poll.
                     if (session.signedIn && BackendApi.isTokenExpiring(session.sessionToken)) {
                        ContactActionResult result = ((MessagePollingService) this.payload).relaySignalSender.refreshSession(session);
                        if (result.success && result.value != null) {
                           ((MessagePollingService) this.payload).accountStore.saveSession((Session) result.value);
                           session = (Session) result.value;
                        }
                     }
                     ((MessagePollingService) this.payload).switchAccount(AccountStore.normalizeKey(session.email));
                     long now = System.currentTimeMillis();
                     // Counts the relay as active only while the service runs, is not stopping and
                     // has a relay URL. This sets the inbox interval below.
                     boolean relayActive = ((MessagePollingService) this.payload).running && !((MessagePollingService) this.payload).stopping && ((MessagePollingService) this.payload).relaySignalSender.hasRelayUrl();
                     // getAndSet consumes a pending sync request, so each request forces one full
                     // sync.
                     boolean shouldSync = ((MessagePollingService) this.payload).syncRequested.getAndSet(false);
                     if (shouldSync) {
                        ((MessagePollingService) this.payload).syncCallAlerts(session, now);
                     }
                     // Reminders are fetched on a forced sync or when at least 20 s have passed
                     // since the last contact sync.
                     if (!MainActivity.previewsPaused && session.signedIn && (shouldSync || now - ((MessagePollingService) this.payload).lastContactSyncTime >= 20000L)) {
                        ((MessagePollingService) this.payload).lastContactSyncTime = now;
                        String supabaseUrl = ((MessagePollingService) this.payload).callSignalSender.resolveSupabaseUrl();
                        CallTask remindersResult = ((MessagePollingService) this.payload).relaySignalSender.fetchReminders(session, "list", new JSONObject());
                        Session live = ((MessagePollingService) this.payload).accountStore.loadSession();
                        // Reminders are shown only if the fetch succeeded and nothing changed
                        // while it ran: the same account email, the same backend URL, and alerts
                        // still enabled. The notifications are keyed by URL plus "|" plus email.
                        if (remindersResult.flag && remindersResult.owner != null && live != null && session.email != null && session.email.equals(live.email) && supabaseUrl.equals(((MessagePollingService) this.payload).callSignalSender.resolveSupabaseUrl()) && ((MessagePollingService) this.payload).callSignalSender.isBackgroundAlertsEnabled()) {
                           AppPrefs.showReminderNotifications(
                              (MessagePollingService) this.payload, supabaseUrl + "|" + session.email, ((JSONObject)remindersResult.owner).optJSONArray("reminders")
                           );
                        }
                     }
                     ((MessagePollingService) this.payload).sendPendingMessages(session, now);
                     if (((MessagePollingService) this.payload).relaySignalSender.isBackendConfigured()) {
                        long lastSync = ((MessagePollingService) this.payload).lastSyncTime;
                        // Inbox sync runs on a forced sync or on the first poll (lastSync ≤ 0). It
                        // also runs if the clock went backwards, or when 120 s (relay active) or
                        // 20 s (relay inactive) have passed. For example, with the relay inactive
                        // and the last sync 25 s ago, it runs.
                        if (shouldSync || lastSync <= 0L || now < lastSync || now - lastSync >= (relayActive ? 120000L : 20000L)) {
                           ((MessagePollingService) this.payload).lastSyncTime = now;
                           String cursor = ((MessagePollingService) this.payload).alertPrefs.getString("inbox_revision", "");
                           InboxResult inboxResult = ((MessagePollingService) this.payload).relaySignalSender.syncInbox(session, cursor);
                           ((MessagePollingService) this.payload).stopping = !inboxResult.success;
                           if (inboxResult.success) {
                              // The revision cursor is saved only when non-empty, so an empty
                              // revision keeps the previous cursor.
                              if (!((String)inboxResult.revision).isEmpty()) {
                                 ((MessagePollingService) this.payload).alertPrefs.edit().putString("inbox_revision", (String)inboxResult.revision).apply();
                              }
                              if (!inboxResult.unchanged) {
                                 ((MessagePollingService) this.payload).syncMessages(inboxResult);
                              }
                           }
                        }
                     }
                     // Pending contact requests are checked at most once every 120 s.
                     if (!MainActivity.previewsPaused && ((MessagePollingService) this.payload).relaySignalSender.isBackendConfigured() && now - ((MessagePollingService) this.payload).lastWakeTime >= 120000L) {
                        ((MessagePollingService) this.payload).lastWakeTime = now;
                        ListResult pending = ((MessagePollingService) this.payload).relaySignalSender.loadPendingContactRequests(session);
                        if (pending.ok) {
                           ((MessagePollingService) this.payload).syncContactInvites(pending);
                        }
                     }
                     // Company join requests are also limited to one check every 120 s, and only
                     // for a signed-in session.
                     if (!MainActivity.previewsPaused && session.signedIn && ((MessagePollingService) this.payload).relaySignalSender.isBackendConfigured() && now - ((MessagePollingService) this.payload).lastBroadcastSyncTime >= 120000L) {
                        ((MessagePollingService) this.payload).lastBroadcastSyncTime = now;
                        ListResult joinRequests = ((MessagePollingService) this.payload).relaySignalSender.loadCompanyJoinRequests(session);
                        if (joinRequests.ok) {
                           ((MessagePollingService) this.payload).syncCompanyJoins(joinRequests);
                        }
                     }
                     // A forced sync already synced call alerts above. Otherwise they sync on
                     // every poll while the relay is inactive, and only after 120 s since
                     // lastCallSyncTime while it is active.
                     if (!shouldSync && (!relayActive || now - ((MessagePollingService) this.payload).lastCallSyncTime >= 120000L)) {
                        ((MessagePollingService) this.payload).syncCallAlerts(session, now);
                     }
                     // Broadcasts are listed at most once every 900000 ms (15 minutes).
                     if (!MainActivity.previewsPaused && session.signedIn && now - ((MessagePollingService) this.payload).lastMessageSyncTime >= 900000L) {
                        ((MessagePollingService) this.payload).lastMessageSyncTime = now;
                        ListResult broadcasts = ((MessagePollingService) this.payload).relaySignalSender.listBroadcasts(session);
                        if (broadcasts.ok) {
                           ((MessagePollingService) this.payload).syncBroadcasts(broadcasts);
                        }
                     }
                  } else {
                     ((MessagePollingService) this.payload).stopSelf();
                  }
               }
            } catch (Exception e) {
               ((MessagePollingService) this.payload).stopping = true;
               // Any failure marks the service as stopping, so the next poll treats the relay as
               // inactive.
               Log.e("DWAlerts", "Reliable alert poll failed", e);
            }
            return;
         }
         case 22: {
            MiniAppContentDownloadService miniAppContentDownloadService = (MiniAppContentDownloadService) this.payload;
            ArrayDeque<JsonEnvelope> pack = miniAppContentDownloadService.pending;
            try {
               for (JsonEnvelope remote : (List<JsonEnvelope>) new MiniAppRepository(miniAppContentDownloadService).listPacks()) {
                  // A pack is queued only when its remote kind value is higher than the locally
                  // active version for its key. Equal or lower values are skipped.
                  if (miniAppContentDownloadService.downloader.getActiveVersion(remote.key) < remote.kind) {
                     pack.addLast(remote);
                  }
               }
               miniAppContentDownloadService.total = pack.size();
               // With nothing queued, the state is saved as 100; otherwise it is saved as 0 before
               // processing starts.
               miniAppContentDownloadService.saveState(miniAppContentDownloadService.total == 0 ? 100 : 0, true);
               miniAppContentDownloadService.processNext();
            } catch (Exception e) {
               // A failure with no message is reported with a fixed fallback text.
               miniAppContentDownloadService.finish(e.getMessage() == null ? "Mini-app content is unavailable" : e.getMessage());
            }
            return;
         }
         case 23: {
            ((TimeoutAwareConsumer) this.payload).accept(DownloadState.ERROR);
            return;
         }
         case 24: {
            NeuralVoiceDownloadService neuralVoiceDownloadService = (NeuralVoiceDownloadService) this.payload;
            // Does nothing once finished or without a manager. A cancellable state finishes as
            // ready. A state that is not visible finishes as not ready, using its message or a
            // fixed paused text. Any other state leaves the service running.
            if (!neuralVoiceDownloadService.finished && neuralVoiceDownloadService.manager != null) {
               ProgressState progressState = neuralVoiceDownloadService.manager.currentState();
               String message = progressState.message;
               if (progressState.cancellable) {
                  neuralVoiceDownloadService.finish("Natural voice is ready", true);
               } else if (!progressState.visible) {
                  neuralVoiceDownloadService.finish(message.isEmpty() ? "Download paused - progress saved" : message, false);
               }
            }
            return;
         }
         case 25:
            ((TranslationManager) this.payload).processNextRequest();
            return;
         case 26: {
            VoiceModelDownloader voiceModelDownloader = (VoiceModelDownloader) this.payload;
            voiceModelDownloader.getClass();
            try {
               VoiceModelDownloader.ensureDirectory(voiceModelDownloader.workDir);
               // Running offset of the files handled before the current one.
               long checkpoint = 0L;
               // downloadFile receives the summed timestamp values of the earlier files. For
               // example, with files of 100 and 200, the calls get 0 and then 100.
               for (TimestampedValue modelFile : VoiceModelDownloader.MODEL_FILES) {
                  voiceModelDownloader.downloadFile(modelFile, checkpoint);
                  checkpoint += (long) modelFile.timestamp;
               }
               voiceModelDownloader.checkNotCancelled();
               voiceModelDownloader.statusText = "Preparing voice on this phone";
               // Progress stops at 99 while the files are finalized. Only the status change after
               // the move marks the download as ready.
               voiceModelDownloader.progressPercent = 99;
               voiceModelDownloader.notifyListener();
               // The verified marker is written into the work directory before it replaces the
               // model directory, so it moves along with the files.
               VoiceModelDownloader.writeVerifiedMarker(voiceModelDownloader.workDir);
               VoiceModelDownloader.ensureDirectory(voiceModelDownloader.modelDir.getParentFile());
               // The old model directory is removed first so the rename can take its place. If the
               // rename fails, the files are moved and the work directory is deleted.
               VoiceModelDownloader.deleteRecursively(voiceModelDownloader.modelDir);
               if (!voiceModelDownloader.workDir.renameTo(voiceModelDownloader.modelDir)) {
                  VoiceModelDownloader.moveRecursively(voiceModelDownloader.workDir, voiceModelDownloader.modelDir);
                  VoiceModelDownloader.deleteRecursively(voiceModelDownloader.workDir);
               }
               voiceModelDownloader.statusText = "Ready on this phone";
            } catch (CancellationException cancelled) {
               voiceModelDownloader.statusText = "Paused - progress saved";
            } catch (Exception e) {
               // A cancel request or a closed downloader during a failure is reported as paused,
               // not as an error.
               if (voiceModelDownloader.cancelRequested.get() || voiceModelDownloader.closed) {
                  voiceModelDownloader.statusText = "Paused - progress saved";
               } else {
                  String message = e.getMessage() == null ? "Download could not finish" : e.getMessage();
                  // Error text is cut to its first 120 characters before it is shown as status.
                  if (message.length() > 120) {
                     message = message.substring(0, 120);
                  }

                  voiceModelDownloader.statusText = message;
               }
            } finally {
               // Runs on every outcome: it drops the connection, clears the downloading flag and
               // tells the listener the final status.
               voiceModelDownloader.activeConnection = null;
               voiceModelDownloader.downloading = false;
               voiceModelDownloader.notifyListener();
            }

            return;
         }
         case 27:
            // Cancels every translator bridge of the ContentPackManager payload.
            this.terminateRunOptions();
            return;
         // Any code above 27 reports a premium translation timeout to the callback.
         default:
            ((FallbackCallback) this.payload)
               .accept("Premium translation timed out.");
      }
   }
}
