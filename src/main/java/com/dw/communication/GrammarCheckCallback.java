/*
 * Handles the detected language for one grammar-check request. If a newer request has taken over,
 * it drops the result. It sends an empty string when the language is not enabled in preferences or
 * is unsupported, when the text is blank or too long, or when setup throws. Otherwise it binds a
 * recognizer for that language and registers a listener that hands off to ProofreadConsumer on
 * success or EmptyStringRunnable on failure.
 */
package com.dw.communication;


import android.content.Context;

import app.webview.ActionCallback;
import app.concurrent.ObservableFuture;

import java.util.Collections;
import java.util.List;

public final class GrammarCheckCallback implements ActionCallback {
    public final LanguageDetector owner;
    public final int requestId;
    public final String text;
    public final TimeoutAwareConsumer resultCallback;
    public final List languages;

    public GrammarCheckCallback(final LanguageDetector owner, final int requestId, final String text,
                                final TimeoutAwareConsumer resultCallback, final List languages) {
        this.owner = owner;
        this.requestId = requestId;
        this.text = text;
        this.resultCallback = resultCallback;
        this.languages = languages;
    }

    @Override
    public void onSuccess(final Object language) {
        final String lang = (String) language;
        final LanguageDetector owner = this.owner;
        final int requestId = this.requestId;
        // A superseded request returns without calling resultCallback at all.
        if (!owner.isCurrentRequest(requestId))
            return;
        if (!owner.appContext.getSharedPreferences("dw_nano_grammar", Context.MODE_PRIVATE)
                .getStringSet("enabled_languages", Collections.emptySet()).contains(lang)
                || text == null || text.trim().isEmpty() || !LanguageCodes.isSupportedLanguage(lang)) {
            resultCallback.accept("");
            return;
        }
        // Japanese and Korean get a tighter limit, counted in code points; for example, 200 Korean
        // characters are rejected, while 200 English characters pass if they stay within 80 words.
        final int maxCharacters = ("ja".equals(lang) || "ko".equals(lang)) ? 180 : 600;
        final int wordCount = text.trim().split("\\s+").length;
        if (text.codePointCount(0, text.length()) > maxCharacters || wordCount > 80) {
            resultCallback.accept("");
            return;
        }
        try {
            final ObservableFuture task = owner.createRecognizer(lang).ensureBound();
            final ProofreadConsumer successCallback =
                    new ProofreadConsumer(owner, resultCallback, text, requestId, lang, languages);
            final EmptyStringRunnable failureCallback = new EmptyStringRunnable(resultCallback, 0);
            owner.pendingTask = task;
            task.addListener(new ActivityTask2(owner, requestId, successCallback, task, failureCallback, 3),
                    owner.resultListener);
        } catch (final RuntimeException | LinkageError ignored) {
            resultCallback.accept("");
        }
    }
}
