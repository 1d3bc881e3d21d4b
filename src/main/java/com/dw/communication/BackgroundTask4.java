package com.dw.communication;

import android.widget.ScrollView;

/**
 * Two posted jobs. One puts a chat's scroll position back after the search panel was inserted,
 * while the chat is still the open one. The other is the download check of a translation language
 * that is still preparing: once the delay passes, the attempt moves on to downloading.
 */
public final class BackgroundTask4 implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final ScrollView scrollView;
    public final Conversation2 conversation;
    public final int scrollY;
    public final int attempt;
    public final TranslationManager manager;
    public final String languageCode;
    public final l5.b_2 feature;
    public CompanyChoice choice;
    public ClosableProgressListener listener;

    public BackgroundTask4(MainActivity activity, ScrollView scrollView, Conversation2 conversation, int scrollY) {
        this.kind = 0;
        this.activity = activity;
        this.scrollView = scrollView;
        this.conversation = conversation;
        this.scrollY = scrollY;
        this.attempt = 0;
        this.manager = null;
        this.languageCode = null;
        this.feature = null;
    }

    public BackgroundTask4(int attempt, TranslationManager manager, String languageCode, l5.b_2 feature) {
        this.kind = 1;
        this.activity = null;
        this.scrollView = null;
        this.conversation = null;
        this.scrollY = 0;
        this.attempt = attempt;
        this.manager = manager;
        this.languageCode = languageCode;
        this.feature = feature;
    }

    /** A finished feature download (kind 4) for the detector request at index of choice. */
    public BackgroundTask4(CompanyChoice choice, int index, String languageCode, ClosableProgressListener listener, int kind) {
        this.kind = kind;
        this.activity = null;
        this.scrollView = null;
        this.conversation = null;
        this.scrollY = 0;
        this.attempt = index;
        this.manager = null;
        this.languageCode = languageCode;
        this.feature = null;
        this.choice = choice;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (kind == 4) {
            // A superseded request stays silent, as its progress and error reports do.
            if (((LanguageDetector) choice.detector).isCurrentRequest(attempt)) {
                listener.onProgress(DownloadState.READY, 0L, 0L);
            }
            return;
        }
        if (kind == 0) {
            if (activity.currentChat == conversation) scrollView.scrollTo(0, scrollY);
            return;
        }
        // Only the callback still registered for the language runs; a newer attempt replaced the others.
        synchronized (manager.preparingLanguages) {
            if (manager.timeoutCallbacks.get(languageCode) != this) return;
            manager.timeoutCallbacks.remove(languageCode);
        }
        manager.startDownload(feature, languageCode, attempt);
    }
}
