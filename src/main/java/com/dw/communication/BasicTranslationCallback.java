/*
 * Handles the on-device ("basic") translation answer: deliverPair redacts the returned text,
 * applies term fixes and repair, runs the quality check, then picks one of four outcomes. An
 * accepted result is posted to the listener on the engine's main handler, unless a cached draft
 * from a higher-ranked tier exists; in that case that draft or the basic text is delivered as
 * deferred for review. A rejected result is logged and handed to a TranslateTask, either to wait
 * for the model (mode 1) or to fall back (mode 2). Every branch posts one task and returns.
 */
package com.dw.communication;

import android.os.Handler;

import java.util.Locale;

public final class BasicTranslationCallback implements PairListener {

    public final TranslationEngine activity;
    public final SecureStore callbackHolder;
    public final String sourceText;
    public final String fromLang;
    public final String toLang;
    /**
     * Time the request began; each usage record logs the milliseconds elapsed since it.
     */
    public final long startTime;
    public final TextResultListener resultCallback;
    public final DeadlineTimer deadlineTimer;
    /**
     * keyA and keyB are passed unchanged to TranslateTask as its call and segment ids.
     */
    public final String keyA;
    public final String keyB;

    public BasicTranslationCallback(TranslationEngine translationEngine, SecureStore secureStore, String str, String str2, String str3, long startTime, TextResultListener textResultListener, DeadlineTimer deadlineTimer, String str4, String str5) {
        this.activity = translationEngine;
        this.callbackHolder = secureStore;
        this.sourceText = str;
        this.fromLang = str2;
        this.toLang = str3;
        this.startTime = startTime;
        this.resultCallback = textResultListener;
        this.deadlineTimer = deadlineTimer;
        this.keyA = str4;
        this.keyB = str5;
    }

    @Override
    public final void deliverPair(String str, String str2) {
        String trim;
        TranslationEngine translationEngine = this.activity;
        Handler handler = translationEngine.mainHandler;
        // Redaction runs first, so every later step sees redacted text; its enabled flag also
        // gates acceptance and picks the rejection reason below.
        final FlaggedText redactSensitiveText = this.callbackHolder.redactSensitiveText(str);

        String translateTerms = TranslationFixer.translateTerms(this.sourceText, redactSensitiveText.text, this.fromLang, this.toLang);

        final String repairTranslation = TranslationQualityChecker.repairTranslation(this.sourceText, translateTerms);
        final androidx.fragment.app.a_2 checkTranslation = TranslationQualityChecker.checkTranslation(this.sourceText, repairTranslation, this.fromLang, this.toLang, true);
        // Accepted only when redaction is enabled and the check's c flag is set; otherwise control
        // reaches the rejection path even for non-empty text.
        if (redactSensitiveText.enabled && checkTranslation.c) {
            final IdentityRecord cachedResult = translationEngine.getCachedResult(this.sourceText, this.toLang);
            if (cachedResult != null) {
                final String str3 = cachedResult.avatarUrl;
                // The cached draft wins only when its tier, read from avatarUrl, ranks strictly
                // above "basic"; an equal or lower tier falls through to the success path.
                if (TranslationEngine.priorityRank(str3) > TranslationEngine.priorityRank("basic")) {
                    translationEngine.usageLogger.recordUsage(System.currentTimeMillis() - this.startTime, "basic", this.fromLang, this.toLang, "deferred", "higher_quality_draft_requires_review | " + cachedResult.email);
                    final androidx.fragment.app.a_2 checkTranslation2 = TranslationQualityChecker.checkTranslation(this.sourceText, cachedResult.displayName, this.fromLang, this.toLang, false);
                    final TextResultListener textResultListener = this.resultCallback;
                    // If the cached draft also passes its check, its d text and tier are
                    // delivered; otherwise the basic check's d text with a "basic" review note.
                    final String s = checkTranslation2.c ? (String) checkTranslation2.d : (String) checkTranslation.d;

                    final String str4 = checkTranslation2.c ? TranslationEngine.describeReview(checkTranslation2, str3) : TranslationEngine.describeReview(checkTranslation, "basic");
                    DeferredCall deferredCall = new DeferredCall(textResultListener, s, str4, 1);
                    handler.post(deferredCall);
                    return;
                }
            }

            translationEngine.premiumStore.recordHit(System.currentTimeMillis() - this.startTime, "basic", this.fromLang, this.toLang);
            translationEngine.usageLogger.recordUsage(System.currentTimeMillis() - this.startTime, "basic", this.fromLang, this.toLang, "success", "mlkit");

            // The check's e() result decides between a review description and the plain on-device
            // note.
            final String string = checkTranslation.e() ? TranslationEngine.describeReview(checkTranslation, "basic") : "Translated on device.";
            TaggedTask taggedTask = new TaggedTask(this.resultCallback, checkTranslation,
                    string, 26);

            handler.post(taggedTask);
            return;
        }
        // A blank error string means no reason was given, so one is built from the quality check,
        // or is the placeholder mismatch when redaction was not enabled; a non-blank one is used
        // trimmed.
        if (str2 == null || str2.trim().isEmpty()) {
            if (redactSensitiveText.enabled) {
                final String explainFailure = TranslationQualityChecker.explainFailure(this.sourceText, repairTranslation, this.toLang);
                final String detail = explainFailure + TranslationEngine.errorDetail(this.sourceText, repairTranslation, explainFailure);
                StringBuilder sb = new StringBuilder();
                sb.append("Basic translation rejected: ");
                sb.append(detail);
                trim = sb.toString();
            } else {
                trim = "Basic translation rejected: protected_placeholder_mismatch";
            }
        } else {
            trim = str2.trim();
        }
        // Only a rejection without a given reason caches the repaired text, with its failure
        // reason and the basic tier.
        if (str2 == null || str2.trim().isEmpty()) {
            translationEngine.cacheResult(this.sourceText, repairTranslation, this.toLang, redactSensitiveText.enabled ? TranslationQualityChecker.explainFailure(this.sourceText, repairTranslation, this.toLang) : "protected_placeholder_mismatch", "basic");
        }
        String lowered;
        if (trim == null) {
            lowered = "";
        } else {
            lowered = trim.trim().toLowerCase(Locale.US);
        }
        // Matching ignores case: an error "Model not ready." lowers to "model not ready." and
        // takes the preparing path, while "Network error" takes the fallback path.
        final boolean downloadRelatedFailure = lowered.contains("downloading") || lowered.contains("download paused") || lowered.contains("not downloaded") || lowered.contains("model is not ready") || lowered.contains("model not ready") || lowered.contains("prepare the phone translation model");
        DeadlineTimer deadline = this.deadlineTimer;
        String callId = this.keyA;
        String segmentId = this.keyB;
        if (downloadRelatedFailure) {
            translationEngine.usageLogger.recordUsage(System.currentTimeMillis() - this.startTime, "basic", this.fromLang, this.toLang, "preparing", TranslationEngine.buildNotice(trim));
            handler.post(new TranslateTask(translationEngine, this.sourceText, callId, this.toLang, segmentId, trim, deadline, this.resultCallback, 1));
            return;
        }
        // The failure is queued for repair under the code premiumStore resolves for this tier and
        // language pair.
        translationEngine.queueRepair(translationEngine.premiumStore.resolveCode("basic", this.fromLang, this.toLang, trim), "basic", this.fromLang, this.toLang, trim);
        translationEngine.usageLogger.recordUsage(System.currentTimeMillis() - this.startTime, "basic", this.fromLang, this.toLang, "fallback", TranslationEngine.buildNotice(trim));
        handler.post(new TranslateTask(translationEngine, this.sourceText, callId, this.toLang, segmentId, trim, deadline, this.resultCallback, 2));
    }
}
