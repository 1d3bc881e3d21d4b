/*
 * Runs one message action chosen by `kind`. The main path, kind 0, snapshots the session, client,
 * conversation key and backend URL into a staleness guard. Under the store's lock it builds a
 * cache key for the message and looks up a cached transcript, evicting stale entries. It then
 * builds the transcription dialog. The dialog is registered and shown only when no call is active
 * or pending, and each shared registration is made only on that path.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import app.remote.BackendClient;
import app.dispatch.ResultCache;

/**
 * kind 0 opens the transcription dialog, 1 asks for an action on the message and 2 opens its topic thread. Any other kind drops
 * the message's cached transcript and refreshes the chat; kind 3 serves as the regenerate action.
 */
public final class TranscribeLauncher implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Conversation2 conversation;
    public final ChatMessage message;

    public TranscribeLauncher(MainActivity activity, Conversation2 conversation, ChatMessage message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.conversation = conversation;
        this.message = message;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        Conversation2 chat = conversation;
        ChatMessage message = this.message;
        switch (kind) {
            case 0: {
                // Capture the session state so late callbacks can detect a switch.
                Session sb = activity.currentSession;
                BackendClient eb = activity.backendClient;
                String kb = activity.computeConversationKey();
                String hb = activity.session.resolveSupabaseUrl();

                // The store is keyed to this session before its key and generation are read below.
                // The key joins the conversation key and backend URL with a newline.
                activity.actionStore.updateKey(
                        sb, kb + "\n" + hb);

                ResultCache store = activity.actionStore;
                boolean hasBaseUrl = activity.session.isOnDeviceTranslationEnabled();
                PackedRecord cacheKey = null;
                // The shared store is read under its own lock so its key and generation are seen
                // together.
                synchronized (store) {
                    // The cache key stays null if the store has no key, the chat is missing or has
                    // no id, the chat no longer contains the message, the audio is not
                    // transcribable, or the message key is empty.
                    if (store.key != null && chat != null) {
                        String chatId = chat.id;
                        if (chatId != null && !chatId.isEmpty() && chat.messages.contains(message)
                                && AppPrefs.isTranscribableAudio(message, hasBaseUrl)) {
                            String messageKey = MainActivity.getMessageKey(message);
                            // The key records the store generation, chat id, message key and the
                            // message's fingerprint.
                            cacheKey = !messageKey.isEmpty()
                                    ? new PackedRecord(store.generation, chat.id, messageKey,
                                            ResultCache.fingerprint(message))
                                    : null;
                        }
                    }
                }

                String audioPath =
                        activity.audioPathFor(message);

                StateMatchCondition ok =
                        new StateMatchCondition(
                                activity, sb, eb, kb, hb, chat, cacheKey, 1);
                if (!ok.getAsBoolean()) return; // switched sessions mid-await

                ActivityCallbacks _transcribeAndTranslate =
                        new ActivityCallbacks(activity, message);

                BoundTaskCallback _onTranscribeTranslate =
                        new BoundTaskCallback(
                                activity, ok, audioPath);

                StringTranslateFunction _translateFn =
                        new StringTranslateFunction(activity);

                // Cached transcript for this message; null on miss or when stale.
                ResultCache cacheStore = activity.actionStore;
                boolean hasBaseUrlNow = activity.session.isOnDeviceTranslationEnabled();
                CachedTranscript _primary = null;
                synchronized (cacheStore) {
                    // A lookup happens only while the key's recorded generation still equals the
                    // store's. An entry the store reports as invalid is removed rather than used.
                    if (cacheKey != null && cacheKey.timestamp == cacheStore.generation) {
                        if (!cacheStore.isValid(cacheKey, chat, hasBaseUrlNow)) {
                            cacheStore.removeEntry(cacheKey.encode());
                        } else {
                            CachedTranscript entry = (CachedTranscript) ((java.util.LinkedHashMap) cacheStore.store).get(cacheKey.encode());
                            // An entry recorded for a different fingerprint is evicted instead of
                            // shown; a missing entry leaves `_primary` null.
                            if (entry == null || entry.fingerprint.equals(cacheKey.extra)) {
                                _primary = entry;
                            } else {
                                cacheStore.removeEntry(cacheKey.encode());
                            }
                        }
                    }
                }

                TranscribeCallback _onRegenerated =
                        new TranscribeCallback(
                                activity, ok, cacheKey, chat,
                                audioPath);

                // Regenerating reuses this class with kind 3, which reaches the default branch: it
                // drops the cached transcript and refreshes the chat.
                Runnable _regenerateRunnable =
                        new TranscribeLauncher(
                                activity, chat, message, 3);

                // Any dialog already open is dismissed first, so at most one is tracked in
                // `current`.
                TranscribeDialog.dismissActive();
                TranscribeDialog transcribeDialog = new TranscribeDialog(
                        activity,
                        _transcribeAndTranslate,
                        ok,
                        _onTranscribeTranslate,
                        _translateFn,
                        _primary,
                        _onRegenerated,
                        _regenerateRunnable);
                AlertDialog alert = transcribeDialog.dialog;
                Activity host = transcribeDialog.activity;
                // The call listener, `current` slot and lifecycle callbacks are registered only
                // when the dialog is actually shown; otherwise just a toast appears.
                if (!CallLifecycleTracker.lock.hasPending() && !AppUpdateManager.isCallActive(host)) {
                    CallLifecycleTracker.listeners.add(transcribeDialog.callListener);
                    TranscribeDialog.current = transcribeDialog;
                    host.getApplication().registerActivityLifecycleCallbacks(transcribeDialog.lifecycleCallbacks);
                    alert.show();
                    if (alert.getWindow() != null) {
                        // `FLAG_SECURE` keeps the transcript out of screenshots and screen
                        // recordings.
                        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // Buttons exist only after `show()`. The neutral button is enabled only when
                    // cached text is present. Setting listeners directly keeps the dialog from
                    // closing by itself on a press.
                    alert.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(!transcribeDialog.cachedText.isEmpty());
                    alert.getButton(DialogInterface.BUTTON_NEUTRAL)
                            .setOnClickListener(new TranscribeClickListener(transcribeDialog, 0));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setOnClickListener(new TranscribeClickListener(transcribeDialog, 1));
                    transcribeDialog.handler.post(transcribeDialog.tick);
                } else {
                    Toast.makeText(host,
                            transcribeDialog.host.activity.localize("Finish your call before transcribing."),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1:
                activity.showRequestActionDialog(chat, message);
                return;
            case 2:
                activity.showGroupOrTopicDialog(chat, message);
                return;
            default:
                // The default path reads `chat.id`, so it expects a non-null conversation.
                activity.actionStore.invalidate(chat.id, MainActivity.getMessageKey(message));
                activity.refreshChat();
                return;
        }
    }
}
