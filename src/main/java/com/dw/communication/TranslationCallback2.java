/*
 * Receives the outcome of one translation request and reports it to the translation manager
 * through failRequest. A result goes as trimmed text with an empty error; a failure goes as empty
 * text with the exception's description.
 */
package com.dw.communication;

import java.util.Locale;

import app.webview.ActionCallback;
import app.webview.FailureListener;

public final class TranslationCallback2 implements ActionCallback, FailureListener {
    public final TranslationManager presenter;
    public final TranslationRequest request;

    public TranslationCallback2(TranslationManager translationManager, TranslationRequest translationRequest) {
        this.presenter = translationManager;
        this.request = translationRequest;
    }

    @Override
    public void onFailure(Exception exc) {
        String describeException = TranslationManager.describeException(exc);
        // Lower-casing with Locale.US keeps the phrase checks independent of the device language,
        // e.g. of the Turkish dotted and dotless i.
        String lowerCase = describeException == null ? "" : describeException.toLowerCase(Locale.US);
        // Any of five phrases marks the failure as a missing model; other errors leave the
        // language states unchanged.
        boolean z = lowerCase.contains("model is not downloaded") || lowerCase.contains("model has not been downloaded") || lowerCase.contains("downloaded model not found") || lowerCase.contains("missing translation model") || lowerCase.contains("translation model is not available");
        TranslationManager translationManager = this.presenter;
        TranslationRequest translationRequest = this.request;
        // A missing model is dropped for both languages so it is fetched again.
        if (z) {
            translationManager.setLanguageReady(translationRequest.sourceLanguage, false);
            translationManager.setLanguageReady(translationRequest.targetLanguage, false);
        }
        translationManager.failRequest(translationRequest, "", describeException);
    }

    @Override
    public void onSuccess(Object obj) {
        String str = (String) obj;
        TranslationManager translationManager = this.presenter;
        TranslationRequest translationRequest = this.request;
        // A null result becomes an empty string, and surrounding whitespace is removed.
        String str2 = str == null ? "" : str.trim();
        translationManager.failRequest(translationRequest, str2, "");
    }
}
