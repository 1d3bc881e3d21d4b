package com.dw.communication;

import app.webview.ActionCallback;
import app.webview.FailureListener;

/// Feeds an async readiness result for a language back into the
/// TranslationManager and starts preparing it when it is not ready.
public final class FlagUpdateCallback implements ActionCallback, FailureListener {
    public final TranslationManager store;

    public final String flagKey;

    public FlagUpdateCallback(TranslationManager outer, String flagKey) {

        this.store = outer;

        this.flagKey = flagKey;

    }

    @Override
    public void onFailure(Exception exception) {

        TranslationManager s = store;

        String flag = flagKey;

        s.setLanguageReady(flag, false);

        s.startPreparing(flag);

    }

    @Override
    public void onSuccess(Object value) {

        // Null counts as not ready, like false; a non-Boolean value throws at the cast.
        Boolean result = (Boolean) value;
        TranslationManager s = store;
        boolean ready = Boolean.TRUE.equals(result);

        String flag = flagKey;
        s.setLanguageReady(flag, ready);

        if (!ready) {

            s.startPreparing(flag);

        }

    }
}
