/*
 * Runs one of five background or UI jobs, chosen by mode, with its arguments packed into seven
 * shared Object fields. Mode 0 renders speech to a WAV file for AppStore. Mode 1 applies a chat
 * name and posts a mode 2 task to the UI thread, which draws the result only if the request id and
 * session are still current. Mode 3 fetches form results and passes them to MainActivityTask on
 * the UI thread. Any other mode runs a people search with the current query text.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.async.CallTask;
import chat.ChatKey;

public final class BackgroundTask2 implements Runnable {
    /**
     * These fields change type from one mode to the next, and run casts them back. The constructor
     * used must therefore match the mode, or run throws ClassCastException.
     */
    public final Object view;
    public final Object extra;
    public final Object owner;
    public final int mode;
    public final Object target;
    public final Object text;
    public final Object data;
    public final int id;

    /**
     * Constructor for mode 1. requestCounter is a one-slot holder, and the later mode 2 step
     * compares its first slot with requestId.
     */
    public BackgroundTask2(MainActivity mainActivity, String languageTag, Session session, int requestId, int[] requestCounter, TextView progressTextView, LinearLayout rootLayout) {
        this.mode = 1;
        this.owner = mainActivity;
        this.text = languageTag;
        this.target = session;
        this.id = requestId;
        this.extra = requestCounter;
        this.view = progressTextView;
        this.data = rootLayout;
    }

    /**
     * Constructor for mode 3. The offset travels in id and is sent only on the form-link branch
     * that takes paging.
     */
    public BackgroundTask2(MainActivity mainActivity, ChatKey chatKey, String formLink, BackendClient store, int offset, Session session, JSONObject payload) {
        this.mode = 3;
        this.owner = mainActivity;
        this.target = chatKey;
        this.text = formLink;
        this.extra = store;
        this.id = offset;
        this.view = session;
        this.data = payload;
    }

    /**
     * Used for modes 0 and 2, with arguments stored by position. For mode 2: id is the expected
     * id, target is the int[] holder, extra is the Session, text is the ListResult, view is
     * the status view and data is the form.
     */
    public BackgroundTask2(Object owner, int id, Serializable request, Object extra, Object text, Object view, Object data, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.id = id;
        this.target = request;
        this.extra = extra;
        this.text = text;
        this.view = view;
        this.data = data;
    }

    /**
     * Constructor for the default search mode. The total goes in id and the token array goes in
     * data, and both are passed unchanged to searchPeople.
     */
    public BackgroundTask2(SearchTextWatcher searchTextWatcher, EditText query, LinearLayout listView, TextView progressText, ScrollView scrollView, int[] token, int total) {
        this.mode = 4;
        this.owner = searchTextWatcher;
        this.target = query;
        this.extra = listView;
        this.text = progressText;
        this.view = scrollView;
        this.data = token;
        this.id = total;
    }

    @Override
    public final void run() {
        Session session;
        switch (this.mode) {
            case 0:
                AppStore device = (AppStore) this.owner;
                int version = this.id;
                File finalFile = (File) this.target;
                BackendClient store = (BackendClient) this.extra;
                String language = (String) this.text;
                String voiceName = (String) this.view;
                String speechText = (String) this.data;
                // A newer request (requestId has moved past version) or a closed engine makes this
                // job stale. In that case it returns before touching any file.
                if (version != device.requestId.get() || device.closed) {
                    return;
                }
                // The engine writes to a sibling file whose name is the final name plus
                // .source.wav, for example note.wav gives note.wav.source.wav. The pending
                // StorageLocation records both paths.
                File source = new File(finalFile.getParentFile(), finalFile.getName() + ".source.wav");
                // The key combines version and System.nanoTime, so two jobs with the same version
                // still get different entries in pendingFiles.
                String requestId = new StringBuilder()
                        .append("dw-translation-file-")
                        .append(version)
                        .append("-")
                        .append(System.nanoTime())
                        .toString();
                // Set just before synthesis begins, so the catch block can tell whether the files
                // were already handed to a pending entry.
                boolean synthesisStarted = false;
                try {
                    TextToSpeech engine = device.tts;
                    if (!device.ttsReady || engine == null) {
                        device.postVoiceNoteError(store, "Install a speech voice for " + AppStore.languageOrDefault(language));
                        return;
                    }
                    Locale locale = AppStore.toLocale(language);
                    int languageResult = engine.setLanguage(locale);
                    // setLanguage returns -1 (language data missing) or -2 (language not
                    // supported) when the locale has no usable voice. Both cases get the
                    // install-a-voice message.
                    if (languageResult == -1 || languageResult == -2) {
                        device.postVoiceNoteError(store, "Install a speech voice for " + AppStore.languageOrDefault(language));
                        return;
                    }
                    // When choosePhoneVoice returns null, the engine keeps the voice it already
                    // has for the locale.
                    Voice voice = device.choosePhoneVoice(engine, locale, voiceName);
                    if (voice != null) {
                        engine.setVoice(voice);
                    }
                    // Both files are deleted before the request is registered, so anything found
                    // at these paths afterwards comes from this synthesis.
                    AppStore.deleteQuietly(source);
                    AppStore.deleteQuietly(finalFile);
                    // The entry is stored under requestId before synthesizeToFile is called, so it
                    // already exists by the time the engine can report on that id.
                    device.pendingFiles.put(requestId, new StorageLocation(version, store, source, finalFile));
                    synthesisStarted = true;
                    // On an immediate ERROR the entry is claimed with remove. A null from remove
                    // means another path already took it, so failure handling runs at most once
                    // here.
                    if (engine.synthesizeToFile(speechText, null, source, requestId) == TextToSpeech.ERROR) {
                        StorageLocation pending = (StorageLocation) device.pendingFiles.remove(requestId);
                        if (pending != null) {
                            device.handleVoiceNoteFailure(pending);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    // Uses the same claim-by-remove rule. If the entry is still present, it is
                    // failed through handleVoiceNoteFailure. If it was never registered, the files
                    // are cleared and an error is posted instead. reportDeviceError runs in every
                    // case.
                    StorageLocation pending2 = (StorageLocation) device.pendingFiles.remove(requestId);
                    if (pending2 != null) {
                        device.handleVoiceNoteFailure(pending2);
                    } else if (!synthesisStarted) {
                        AppStore.deleteQuietly(source);
                        AppStore.deleteQuietly(finalFile);
                        device.postVoiceNoteError(store, "The phone voice could not create this voice note");
                    }
                    device.reportDeviceError(language, "voice_note", e);
                    return;
                }
            case 1:
                MainActivity mainActivity = (MainActivity) this.owner;
                String name = (String) this.text;
                Session session3 = (Session) this.target;
                int currentId = this.id;
                int[] activeIds = (int[]) this.extra;
                TextView textView = (TextView) this.view;
                LinearLayout linearLayout = (LinearLayout) this.data;
                // applyChatName runs on this thread. Its ListResult is then posted to the UI
                // thread as a mode 2 task, with the fields reordered to suit the position-based
                // constructor.
                ListResult nameResult = mainActivity.session2.applyChatName(session3, name);
                mainActivity.runOnUiThread(new BackgroundTask2(mainActivity, currentId, activeIds, session3, nameResult, textView, linearLayout, 2));
                return;
            case 2:
                MainActivity activity = (MainActivity) this.owner;
                int expectedId = this.id;
                int[] activeId = (int[]) this.target;
                session = (Session) this.extra;
                ListResult result = (ListResult) this.text;
                TextView status = (TextView) this.view;
                LinearLayout form = (LinearLayout) this.data;
                boolean paused = MainActivity.previewsPaused;
                // Drops the result if another request has changed activeId[0] or the session has
                // changed. For example, expectedId 3 with activeId[0] already at 4 returns without
                // drawing.
                if (expectedId != activeId[0] || session != activity.currentSession) {
                    return;
                } else if (!result.ok) {
                    status.setText(activity.companyGroupMessage(result.message));
                    return;
                } else {
                    activity.renderCompanyGroups(result.items, form, status);
                    return;
                }
            case 3:
                MainActivity activity2 = (MainActivity) this.owner;
                ChatKey chatScope = (ChatKey) this.target;
                String formLink = (String) this.text;
                BackendClient accountStore2 = (BackendClient) this.extra;
                int offset = this.id;
                session = (Session) this.view;
                JSONObject completed = (JSONObject) this.data;
                // Returns early when acceptsText rejects this chat and link, so no backend call is
                // made.
                if (!MainActivity.acceptsText(chatScope, formLink)) {
                    return;
                }
                // Throws NullPointerException here if the client is null, before any request is
                // built.
                accountStore2.getClass();
                CallTask result2;
                // Only links accepted by isVpsFormLink send the offset, using the "results"
                // action. Other links call "getDWFormResults" with no offset and an extra false
                // argument.
                if (CommunicatorUtils.isVpsFormLink(formLink)) {
                    JSONObject request = BackendClient.buildFormJson(formLink);
                    try {
                        request.put("offset", offset);
                    } catch (JSONException e) {
                        // The key is never null.
                    }
                    result2 = accountStore2.callFormAction(session, "results", request);
                } else {
                    result2 = accountStore2.callFormAction(session, "getDWFormResults", BackendClient.buildFormJson(formLink), false);
                }
                // The call result and the completed payload go to MainActivityTask on the UI
                // thread.
                activity2.runOnUiThread(new MainActivityTask(activity2, chatScope, formLink, session, accountStore2, result2, completed));
                return;
            default:
                SearchTextWatcher watcher = (SearchTextWatcher) this.owner;
                EditText query = (EditText) this.target;
                LinearLayout results = (LinearLayout) this.extra;
                TextView status2 = (TextView) this.text;
                ScrollView scroll = (ScrollView) this.view;
                int[] token2 = (int[]) this.data;
                int total = this.id;
                MainActivity mainActivity3 = watcher.activity;
                // The query is read when this task runs, not when it was queued, so the search
                // uses whatever the field holds at that moment.
                String queryText = query.getText().toString();
                boolean paused2 = MainActivity.previewsPaused;
                mainActivity3.searchPeople(queryText, results, status2, scroll, token2, total);
                return;
        }
    }
}
