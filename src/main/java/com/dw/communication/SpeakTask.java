/*
 * Speaks a translation through Android TextToSpeech for an AppStore engine, as a Runnable posted
 * on the engine's main handler. Mode 0 does the work. It drops requests whose id no longer matches
 * requestId, waits for the engine to become ready, sets language and voice, and registers a
 * TaskSlot with a delayed VoiceStopTask before calling speak. Mode 1 only reposts a mode-0 task
 * with one fewer retry. Failures post a status message and finish the request unless it has gone
 * stale.
 */
package com.dw.communication;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Locale;

import app.bridge.DialogHelper;

public final class SpeakTask implements Runnable {
    /**
     * Set to 0 by the first constructor (the speak attempt) and to 1 by the second (the retry
     * relay). The two constructors take their arguments in different orders.
     */
    public final int mode;
    public final int id;
    public final boolean interrupt;
    public final AppStore owner;
    public final String text;
    public final String language;
    public final ResultListener callback;
    public final String voiceName;
    public final int retries;

    public SpeakTask(AppStore owner, int i, int i2, String str, String str2, ResultListener callback, boolean z, String str3) {
        this.mode = 0;
        this.owner = owner;
        this.id = i;
        this.retries = i2;
        this.text = str;
        this.language = str2;
        this.callback = callback;
        this.interrupt = z;
        this.voiceName = str3;
    }

    public SpeakTask(AppStore owner, int i, String str, String str2, ResultListener callback, boolean z, String str3, int i2) {
        this.mode = 1;
        this.owner = owner;
        this.id = i;
        this.text = str;
        this.language = str2;
        this.callback = callback;
        this.interrupt = z;
        this.voiceName = str3;
        this.retries = i2;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AppStore translationVoiceEngine = this.owner;
                int i = this.id;
                int i2 = this.retries;
                String str = this.text;
                String str2 = this.language;
                ResultListener resultListener = this.callback;
                boolean z = this.interrupt;
                String str3 = this.voiceName;
                // Checked first, so a newer request or a closed engine cancels this one silently,
                // with no status posted.
                if (i != translationVoiceEngine.requestId.get() || translationVoiceEngine.closed) {
                    return;
                }
                // The same key indexes activeTasks and is passed to speak as the utterance id.
                String formatKey = DialogHelper.formatKey(i, "dw-translation-");
                try {
                    TextToSpeech textToSpeech = translationVoiceEngine.tts;
                    // Engine not initialised yet: retry later while attempts remain
                    if (!translationVoiceEngine.fallbackMode && (textToSpeech == null || !translationVoiceEngine.ttsReady) && i2 > 0) {
                        // Each round waits 150 ms and spends one retry, until the engine is ready.
                        translationVoiceEngine.mainHandler.postDelayed(new SpeakTask(translationVoiceEngine, i, str, str2, resultListener, z, str3, i2), 150L);
                        return;
                    }
                    // Reached when fallbackMode is set or no retries remain. With no ready engine,
                    // the user is told to install a voice.
                    if (!translationVoiceEngine.ttsReady || textToSpeech == null) {
                        translationVoiceEngine.postStatus(resultListener, "Install a speech voice for this language in Android settings", z);
                        translationVoiceEngine.finishIfCurrent(i, resultListener);
                        return;
                    }
                    Locale locale = AppStore.toLocale(str2);
                    int language = textToSpeech.setLanguage(locale);
                    // -1 and -2 are TextToSpeech.LANG_MISSING_DATA and LANG_NOT_SUPPORTED. Any
                    // other result continues.
                    if (language == -1 || language == -2) {
                        translationVoiceEngine.postStatus(resultListener, "Install a speech voice for " + AppStore.languageOrDefault(str2), z);
                        translationVoiceEngine.finishIfCurrent(i, resultListener);
                        return;
                    }
                    Voice pickPinnedVoice = translationVoiceEngine.choosePhoneVoice(textToSpeech, locale, str3);
                    if (pickPinnedVoice != null) {
                        textToSpeech.setVoice(pickPinnedVoice);
                    }
                    TaskSlot taskSlot = new TaskSlot(i, resultListener, z);
                    // The slot is stored under the key and its VoiceStopTask is posted, with a
                    // delay from estimateReadDelayMs(text), before speak is called. If speak
                    // fails, the slot is removed again below.
                    taskSlot.next = new VoiceStopTask(translationVoiceEngine, formatKey, taskSlot, textToSpeech, resultListener, z, i);
                    translationVoiceEngine.activeTasks.put(formatKey, taskSlot);
                    translationVoiceEngine.mainHandler.postDelayed(taskSlot.next, ChatUtils.estimateReadDelayMs(str));
                    // Queue mode 0 is QUEUE_FLUSH, so this utterance replaces anything still being
                    // spoken. A return of -1 is TextToSpeech.ERROR.
                    if (textToSpeech.speak(str, 0, null, formatKey) == -1) {
                        translationVoiceEngine.cancelSlot((TaskSlot) translationVoiceEngine.activeTasks.remove(formatKey));
                        translationVoiceEngine.postStatus(resultListener, "The phone voice could not start", z);
                        translationVoiceEngine.finishIfCurrent(i, resultListener);
                        return;
                    }
                    return;
                } catch (Throwable t) {
                    // The slot is removed first, so cancelSlot receives null if the failure
                    // happened before the slot was stored.
                    translationVoiceEngine.cancelSlot((TaskSlot) translationVoiceEngine.activeTasks.remove(formatKey));
                    // Errors for a request that is stale, closed or no longer busy are swallowed
                    // without a status.
                    if (i != translationVoiceEngine.requestId.get() || translationVoiceEngine.closed || !translationVoiceEngine.busy) {
                        return;
                    }
                    translationVoiceEngine.reportDeviceError(str2, "playback", t);
                    translationVoiceEngine.postStatus(resultListener, "The phone voice could not play this translation", z);
                    translationVoiceEngine.finishIfCurrent(i, resultListener);
                    return;
                }
            default:
                // Reposts a mode-0 task with retries minus one. For example, starting at 3 allows
                // at most three 150 ms waits: at 0 the wait condition fails and the not-ready
                // message is shown.
                this.owner.mainHandler.post(new SpeakTask(this.owner, this.id, this.retries - 1, this.text, this.language, this.callback, this.interrupt, this.voiceName));
                return;
        }
    }
}
