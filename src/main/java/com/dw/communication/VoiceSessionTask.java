/*
 * Runnable that performs one step of the speech and translation controller, chosen by type. The
 * steps are: restart recognition, trim memory, start after taking audio focus, speak the next
 * queued translation, or handle a recognition timeout. For type 2, type 3 and the default, value
 * is compared with sessionId and the closed flag, so a task left over from an old session does
 * nothing. The restartTask, speakTask and timeoutTask slots are cleared when their task runs.
 */
package com.dw.communication;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public final class VoiceSessionTask implements Runnable {
    public final int type;
    public final CallService controller;
    public final int value;

    /**
     * Arguments are controller, value, then type; type comes last.
     */
    public VoiceSessionTask(CallService speechRecognitionController, int i, int i2) {
        this.type = i2;
        this.controller = speechRecognitionController;
        this.value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                CallService speechRecognitionController = this.controller;
                int i = this.value;
                // restartTask is cleared before startListening, so the controller no longer holds
                // this finished task.
                speechRecognitionController.restartTask = null;
                speechRecognitionController.startListening(i);
                return;
            case 1:
                this.controller.trimMemory(this.value);
                return;
            case 2:
                CallService speechRecognitionController2 = this.controller;
                int i2 = this.value;
                AudioManager audioManager = speechRecognitionController2.audioManager;
                // Focus is requested only when it is managed, an AudioManager exists and focus
                // isn't already held. A result of 1 marks it held, and any exception leaves it not
                // held.
                if (speechRecognitionController2.manageAudioFocus && audioManager != null && !speechRecognitionController2.audioFocusHeld) {
                    try {
                        speechRecognitionController2.audioFocusRequest = new AudioFocusRequest.Builder(4).setAudioAttributes(new AudioAttributes.Builder().setUsage(11).setContentType(1).build()).setOnAudioFocusChangeListener(speechRecognitionController2.audioFocusListener).build();
                        speechRecognitionController2.audioFocusHeld = audioManager.requestAudioFocus(speechRecognitionController2.audioFocusRequest) == 1;
                    } catch (Exception e) {
                        speechRecognitionController2.audioFocusHeld = false;
                    }
                }
                // Without ignoreThermal, recognition starts directly. With it set, and only for
                // the current open session with a listener, a subtitle model load is started
                // instead.
                if (!speechRecognitionController2.ignoreThermal) {
                    speechRecognitionController2.startListening(i2);
                    return;
                }
                if (!speechRecognitionController2.closed && i2 == speechRecognitionController2.sessionId && speechRecognitionController2.listener != null) {
                    if (speechRecognitionController2.workExecutor == null) {
                        speechRecognitionController2.workExecutor = new WorkExecutorHolder(speechRecognitionController2.appContext);
                    }
                    SpeechCallback clientListener = speechRecognitionController2.listener;
                    WorkExecutorHolder workExecutorHolder = speechRecognitionController2.workExecutor;
                    String str = speechRecognitionController2.languageSetting;
                    SignatureMark signatureMark = new SignatureMark(speechRecognitionController2, i2, clientListener);
                    // The holder is reset and given the language (null becomes "Auto") and a
                    // SignatureMark callback before the counter is bumped. The new count is passed
                    // with the load task.
                    workExecutorHolder.reset();
                    workExecutorHolder.language = str == null ? "Auto" : str;
                    workExecutorHolder.callback = signatureMark;
                    int incrementAndGet = ((AtomicInteger) workExecutorHolder.counter).incrementAndGet();
                    ((ExecutorService) workExecutorHolder.executor).execute(new SubtitleModelLoaderTask(workExecutorHolder, incrementAndGet, signatureMark, 0));
                }
                return;
            case 3:
                CallService speechRecognitionController4 = this.controller;
                int i4 = this.value;
                QueuedResult speechItem = null;
                speechRecognitionController4.speakTask = null;
                // Speaks only for the current open session with translation speech on, a speaker
                // present and nothing already speaking.
                if (!speechRecognitionController4.closed && i4 == speechRecognitionController4.sessionId && speechRecognitionController4.speakTranslations && speechRecognitionController4.speaker != null && !speechRecognitionController4.speaking) {
                    // If less than 900 ms have passed since lastSpeechTime, speech is rescheduled
                    // instead of started; a negative gap counts as 0.
                    if (Math.max(0L, SystemClock.uptimeMillis() - speechRecognitionController4.lastSpeechTime) < 900L) {
                        speechRecognitionController4.scheduleSpeak(i4);
                    } else {
                        ResultQueue speechQueue = speechRecognitionController4.resultQueue;
                        synchronized (speechQueue) {
                            // A new item is taken only when none is in flight, and the merged
                            // result becomes inFlight while the lock is still held.
                            if ((QueuedResult) speechQueue.inFlight == null) {
                                QueuedResult first = (QueuedResult) ((ArrayDeque) speechQueue.items).pollFirst();
                                if (first != null) {
                                    // queuedChars counts queued characters, so every removed
                                    // item is subtracted.
                                    speechQueue.queuedChars -= first.text.length();
                                    StringBuilder sb = new StringBuilder(first.text);
                                    boolean interruptible = first.interruptible;
                                    // Join following items of the same language while they fit the length limit
                                    while (!((ArrayDeque) speechQueue.items).isEmpty()) {
                                        QueuedResult next = (QueuedResult) ((ArrayDeque) speechQueue.items).peekFirst();
                                        // Merging stops at a different language (case ignored) or
                                        // when a space plus the next text would pass maxChars,
                                        // e.g. 90 + 1 + 15 > 100.
                                        if (next == null || !first.language.equalsIgnoreCase(next.language) || sb.length() + 1 + next.text.length() > speechQueue.maxChars) {
                                            break;
                                        }
                                        ((ArrayDeque) speechQueue.items).removeFirst();
                                        speechQueue.queuedChars -= next.text.length();
                                        sb.append(' ');
                                        sb.append(next.text);
                                        // The merged item is interruptible only if every joined
                                        // item was.
                                        interruptible &= next.interruptible;
                                    }
                                    speechItem = new QueuedResult(sb.toString(), first.language, interruptible);
                                    speechQueue.inFlight = speechItem;
                                }
                            }
                        }
                        if (speechItem != null) {
                            speechRecognitionController4.speaking = true;
                            // The generation is bumped before speaking, so the timeout task and
                            // the completion callback carry the same number.
                            int i5 = speechRecognitionController4.speechGeneration + 1;
                            speechRecognitionController4.speechGeneration = i5;
                            SpeechControllerTask speechControllerTask = speechRecognitionController4.speechTimeoutTask = new SpeechControllerTask(speechRecognitionController4, i5, i4, 2);
                            Handler handler = speechRecognitionController4.handler;
                            String str2 = speechItem.text;
                            // The timeout is the trimmed length × 140 + 5000 ms, held between
                            // 15000 and 60000. For example, 20 chars gives 7800, raised to 15000;
                            // 100 chars gives 19000; 500 chars gives 75000, capped at 60000.
                            handler.postDelayed(speechControllerTask, Math.max(15000L, Math.min(60000L, (str2 == null ? 0 : str2.trim().length()) * 140L + 5000L)));
                            // If speak throws, the listener gets an error and finishSpeech runs
                            // with the same generation and session.
                            try {
                                speechRecognitionController4.speaker.speak(speechItem.text, speechItem.language, "dw-live-translation", speechItem.interruptible, new tts.SpeechCompletionCallback(speechRecognitionController4, i5, i4));
                            } catch (RuntimeException e2) {
                                SpeechCallback clientListener3 = speechRecognitionController4.listener;
                                if (clientListener3 != null) {
                                    clientListener3.onError("Translated speech could not start.");
                                }
                                speechRecognitionController4.finishSpeech(i5, i4);
                            }
                        }
                    }
                }
                return;
            default:
                CallService speechRecognitionController3 = this.controller;
                int i3 = this.value;
                // This is the recognition timeout. If the session is still open and listening,
                // listening is turned off and the recognizer destroyed. The listener is then told
                // it is reconnecting, and a restart is scheduled with 350 for the same session.
                speechRecognitionController3.timeoutTask = null;
                if (!speechRecognitionController3.closed && i3 == speechRecognitionController3.sessionId && speechRecognitionController3.listener != null && speechRecognitionController3.listening) {
                    speechRecognitionController3.listening = false;
                    speechRecognitionController3.destroyRecognizer();
                    SpeechCallback clientListener2 = speechRecognitionController3.listener;
                    if (clientListener2 != null) {
                        clientListener2.onReconnecting("Voice recognition is reconnecting.");
                    }
                    speechRecognitionController3.scheduleRestart(350L, i3);
                    return;
                }
                return;
        }
    }
}
