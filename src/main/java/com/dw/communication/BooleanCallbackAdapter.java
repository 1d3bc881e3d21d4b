package com.dw.communication;

/**
 * Receives the result of the source language's download and then checks the target language.
 * The view hears false as soon as one language fails, and the target's result otherwise.
 */
public final class BooleanCallbackAdapter implements BooleanCallback {
    public final TranslationManager manager;
    public final String targetCode;
    public final BooleanCallback view;
    public final int mode;

    public BooleanCallbackAdapter(TranslationManager manager, String targetCode, BooleanCallback view, int mode) {
        this.manager = manager;
        this.targetCode = targetCode;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void onResult(boolean result) {
        if (!result) {
            view.onResult(false);
            return;
        }
        manager.downloadLanguage(targetCode, view);
    }
}
