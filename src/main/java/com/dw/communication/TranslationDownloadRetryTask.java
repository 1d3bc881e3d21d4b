package com.dw.communication;

/**
 * A delayed retry of a failed translation language download: the same preparation attempt is
 * downloaded again with the next retry count, unless that attempt is no longer current.
 */
public final class TranslationDownloadRetryTask implements Runnable {
    public final int attempt;
    public final int retryCount;
    public final TranslationManager owner;
    public final String language;
    public final l5.b_2 feature;

    public TranslationDownloadRetryTask(int attempt, int retryCount, TranslationManager owner, String language, l5.b_2 feature) {
        this.attempt = attempt;
        this.retryCount = retryCount;
        this.owner = owner;
        this.language = language;
        this.feature = feature;
    }

    @Override
    public final void run() {
        owner.downloadModel(feature, language, attempt, retryCount + 1);
    }
}
