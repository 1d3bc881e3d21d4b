/*
 * Runs one "best" offline translation attempt and reports through the engine's main handler,
 * either accepted text to the listener or an error to retryCallback. It goes ahead only while its
 * requestId still holds the engine's best slot. It then tries a glossary or instruction parser, a
 * redacted model translation, a canonical-redaction retry and a raw retry, keeping the first
 * accepted text and the best surviving draft. The cancelled flag is shared with the scheduler and
 * the timeout, and only the compareAndSet that flips it from false to true may report, so at most
 * one report comes from here. The finally block releases the slot and may trim caches for a queued
 * live request.
 */
package com.dw.communication;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TranslateTask2 implements Runnable {
    public final String text;
    public final String sourceLang;
    public final String targetLang;
    public final String modelDir;
    public final boolean forceCpu;
    public final int requestId;
    /**
     * Shared claim flag: whoever sets it first owns result delivery; it is also read as an early
     * cancel signal.
     */
    public final AtomicBoolean cancelled;
    /**
     * completed is set once a translation is accepted; replaceQueued decides whether an unclaimed
     * run is logged as a warm-up.
     */
    public final AtomicBoolean completed, replaceQueued;
    public final long startTime;
    /**
     * Cancelled without interruption once this task claims delivery.
     */
    public final ScheduledFuture timeout;
    public final TextResultListener listener;
    public final TranslationEngine engine;
    public final boolean onlyIfReady;
    public final FallbackCallback retryCallback;

    public TranslateTask2(
            TranslationEngine engine,
            AtomicBoolean cancelled,
            int requestId,
            String text,
            String sourceLang,
            String targetLang,
            String modelDir,
            boolean forceCpu,
            AtomicBoolean completed,
            long startTime,
            ScheduledFuture timeout,
            TextResultListener listener,
            AtomicBoolean replaceQueued,
            boolean onlyIfReady,
            FallbackCallback retryCallback) {
        this.engine = engine;
        this.cancelled = cancelled;
        this.requestId = requestId;
        this.text = text;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        this.modelDir = modelDir;
        this.forceCpu = forceCpu;
        this.completed = completed;
        this.startTime = startTime;
        this.timeout = timeout;
        this.listener = listener;
        this.replaceQueued = replaceQueued;
        this.onlyIfReady = onlyIfReady;
        this.retryCallback = retryCallback;
    }

    @Override
    public void run() {
        TranslationEngine engine = this.engine;
        AtomicBoolean cancelled = this.cancelled;
        int requestId = this.requestId;
        String text = this.text;
        String sourceLang = this.sourceLang;
        String targetLang = this.targetLang;
        String modelDir = this.modelDir;
        boolean forceCpu = this.forceCpu;
        AtomicBoolean completed = this.completed;
        long startTime = this.startTime;
        Future timeout = this.timeout;
        TextResultListener listener = this.listener;
        AtomicBoolean replaceQueued = this.replaceQueued;
        boolean onlyIfReady = this.onlyIfReady;
        FallbackCallback retryCallback = this.retryCallback;
        // Exits when already cancelled or when another request or slot state has taken over. These
        // exits happen before the try, so the finally block does not run and no slot is released.
        if (cancelled.get()) return;
        if (engine.bestCounter.get() != requestId
                || engine.bestSlot.get() != 1) return;
        // liveRunning is set before the second cancel check, so a cancel that lands between the
        // checks still clears it. It is cleared only while this request owns the counter, so a
        // newer request's flag is left alone.
        engine.liveRunning.set(true);
        if (cancelled.get()) {
            if (engine.bestCounter.get() == requestId) {
                engine.liveRunning.set(false);
            }
            return;
        }
        String error = "";
        try {
            // The redaction: owner is the redacted text, storage the placeholder restore list.
            SecureStore flaggedText;
            TranslationOutcome outcome;
            FlaggedText candidate;
            // The glossary goes first and the instruction parser second; routeUsed records which
            // one produced the text. A hit skips the model and is recorded as not accelerated with
            // fromCache true, using an empty placeholder list.
            String glossaryResult = TermGlossary.translate(text, sourceLang, targetLang);
            String routeUsed = "technical_termbase";
            if (glossaryResult.isEmpty()) {
                glossaryResult = PlatingInstructionParser.translateInstructions(
                        text, sourceLang, targetLang);
                routeUsed = "chinese_operational_parser";
            }
            if (!glossaryResult.isEmpty()) {
                flaggedText = new SecureStore(text, Collections.EMPTY_LIST);
                outcome = new TranslationOutcome(glossaryResult, false, false, routeUsed, true);
                candidate = flaggedText.redactSensitiveText(glossaryResult);
            } else {
                // Otherwise the model translates the redacted text, with acceleration unless
                // forceCpu is set. The same SecureStore then builds the candidate from the model
                // output.
                flaggedText = TextRedactor.redactForTranslation(
                        text, sourceLang, targetLang, modelDir, true);
                outcome = engine.offlineRouter.translate(
                        (String) flaggedText.owner, sourceLang, targetLang, !forceCpu);
                candidate = flaggedText.redactSensitiveText(outcome.text);
            }
            // accepted is the strict result. finalText is a fallback draft kept only if the
            // "Auto"-source check passes (.c). reviewReason comes from the language-specific
            // check, or becomes "protected_placeholder_mismatch" when candidate.enabled is false.
            String accepted = TranslationEngine.getAcceptedTranslation(
                    text, candidate, outcome, sourceLang, targetLang);
            String finalText = TranslationEngine.translateWithModel(
                    text, candidate, sourceLang, targetLang);
            String rejectReason = "protected_placeholder_mismatch";
            String reviewReason = "";
            if (TranslationQualityChecker.checkTranslation(
                    text, finalText, "Auto", targetLang, false).c) {
                androidx.fragment.app.a_2 qualityResult = TranslationQualityChecker.checkTranslation(
                        text, finalText, sourceLang, targetLang, false);
                reviewReason = candidate.enabled
                        ? qualityResult.f() : "protected_placeholder_mismatch";
            } else {
                finalText = "";
            }
            // Retry with the canonical form of the redacted text.
            SecureStore retriedText;
            // Runs only when nothing was accepted, the first redaction produced placeholders, and
            // canonical redaction changes the text. Because of short-circuit evaluation,
            // retriedText is assigned only when the first two checks hold. The retry's draft
            // replaces finalText only if it passes; its accepted text replaces the current result
            // only if it is non-empty, and stage gains "_canonical_retry".
            if (accepted.isEmpty()
                    && ((List) flaggedText.storage).size() > 0
                    && !((String) (retriedText = TextRedactor.redactText(
                            text, sourceLang, targetLang, modelDir)).owner).equals(text)) {
                TranslationOutcome retriedOutcome = engine.offlineRouter.translate(
                        (String) retriedText.owner, sourceLang, targetLang, !forceCpu);
                FlaggedText retriedCandidate = retriedText.redactSensitiveText(
                        retriedOutcome.text);
                String retriedAccepted = TranslationEngine.getAcceptedTranslation(
                        text, retriedCandidate, retriedOutcome, sourceLang, targetLang);
                String retriedDraft = TranslationEngine.translateWithModel(
                        text, retriedCandidate, sourceLang, targetLang);
                if (TranslationQualityChecker.checkTranslation(
                        text, retriedDraft, "Auto", targetLang, false).c) {
                    androidx.fragment.app.a_2 retriedQuality =
                            TranslationQualityChecker.checkTranslation(
                                    text, retriedDraft, sourceLang, targetLang, false);
                    reviewReason = retriedCandidate.enabled
                            ? retriedQuality.f()
                            : "protected_placeholder_mismatch";
                    finalText = retriedDraft;
                }
                if (!retriedAccepted.isEmpty()) {
                    accepted = retriedAccepted;
                    candidate = retriedCandidate;
                    outcome = new TranslationOutcome(retriedOutcome.text,
                            retriedOutcome.accelerated, retriedOutcome.cpuRetry,
                            retriedOutcome.stage + "_canonical_retry", retriedOutcome.fromCache);
                }
            }
            // Retry on the unredacted text for the Chinese/English pair or unconfirmed terms.
            if (accepted.isEmpty() && !forceCpu
                    && (("Chinese".equalsIgnoreCase(sourceLang)
                    && "English".equalsIgnoreCase(targetLang))
                    || ("English".equalsIgnoreCase(sourceLang)
                    && "Chinese".equalsIgnoreCase(targetLang))
                    || "negation_unconfirmed".equals(reviewReason)
                    || "technical_term_unconfirmed".equals(reviewReason))) {
                // The raw retry always asks for acceleration, since forceCpu already excludes this
                // branch. Both its draft and its accepted text must also keep names, checked with
                // namesPreserved; stage gains "_raw_safe_retry".
                TranslationOutcome rawOutcome = engine.offlineRouter.translate(
                        text, sourceLang, targetLang, true);
                FlaggedText rawCandidate = new SecureStore(text, Collections.EMPTY_LIST)
                        .redactSensitiveText(rawOutcome.text);
                String rawAccepted = TranslationEngine.getAcceptedTranslation(
                        text, rawCandidate, rawOutcome, sourceLang, targetLang);
                String rawDraft = TranslationEngine.translateWithModel(
                        text, rawCandidate, sourceLang, targetLang);
                if (TranslationQualityChecker.checkTranslation(
                        text, rawDraft, "Auto", targetLang, false).c
                        && TextRedactor.namesPreserved(text, modelDir, rawDraft)) {
                    androidx.fragment.app.a_2 rawQuality = TranslationQualityChecker.checkTranslation(
                            text, rawDraft, sourceLang, targetLang, false);
                    finalText = rawDraft;
                    reviewReason = rawQuality.f();
                }
                if (!rawAccepted.isEmpty()
                        && TextRedactor.namesPreserved(
                        text, modelDir, rawAccepted)) {
                    accepted = rawAccepted;
                    candidate = rawCandidate;
                    outcome = new TranslationOutcome(rawOutcome.text,
                            rawOutcome.accelerated, rawOutcome.cpuRetry,
                            rawOutcome.stage + "_raw_safe_retry", rawOutcome.fromCache);
                }
            }
            // Last chance: a surviving draft that passes the strict check is promoted to its d
            // value.
            if (accepted.isEmpty() && !finalText.isEmpty()) {
                androidx.fragment.app.a_2 rr = TranslationQualityChecker.checkTranslation(
                        text, finalText, sourceLang, targetLang, false);
                if (rr.c) accepted = (String) rr.d;
            }
            // rejectedText is the draft, or is rebuilt from the latest candidate when no draft
            // survived. The reason is reviewReason when a draft existed, explainFailure when the
            // candidate is enabled, and "protected_placeholder_mismatch" otherwise. The result is
            // cached and control falls through to the fallback after finally.
            if (accepted.isEmpty()) {
                String rejectedText = finalText.isEmpty()
                        ? TranslationEngine.translateWithModel(text, candidate, sourceLang, targetLang)
                        : finalText;
                if (finalText.isEmpty()) {
                    if (candidate.enabled) {
                        rejectReason = TranslationQualityChecker.explainFailure(
                                text, rejectedText, targetLang);
                    }
                } else {
                    rejectReason = reviewReason;
                }
                engine.cacheResult(text, rejectedText, targetLang, rejectReason, "best");
                error = "Best translation rejected: " + rejectReason
                        + TranslationEngine.errorDetail(text, rejectedText, rejectReason);
            } else {
                // completed is set before the claim, so the finally block's onlyIfReady check sees
                // success. Elapsed time is recorded for the engine and for every routed model.
                completed.set(true);
                engine.premiumStore.recordElapsed(
                        System.currentTimeMillis() - startTime,
                        "best", sourceLang, targetLang);
                long backgroundElapsed = System.currentTimeMillis() - startTime;
                for (ModelSpec activeModel : ModelManager.routeModels(sourceLang, targetLang)) {
                    engine.bestStore.recordRuntimeSuccess(backgroundElapsed,
                            EngineHealthStore.translationKey(activeModel));
                }
                // Only the claim winner delivers. The notice is the review description when
                // flagged, otherwise it names acceleration, CPU fallback or plain CPU; flagged
                // results are cached with their review reason.
                if (cancelled.compareAndSet(false, true)) {
                    timeout.cancel(false);
                    engine.usageLogger.logTranslation(System.currentTimeMillis() - startTime,
                            "best", sourceLang, targetLang,
                            "success", outcome.stage + " | "
                                    + (outcome.accelerated ? "accelerated"
                                    : outcome.cpuRetry ? "cpu_retry" : "cpu"));
                    boolean acceleratedReply = outcome.accelerated;
                    boolean cpuFallback = outcome.cpuRetry;
                    String bestValue = accepted.trim();
                    androidx.fragment.app.a_2 acceptedQuality = TranslationQualityChecker.checkTranslation(
                            text, bestValue, sourceLang, targetLang, true);
                    boolean flagged = acceptedQuality.e();
                    String engineNotice = flagged
                            ? TranslationEngine.describeReview(acceptedQuality, "best")
                            : acceleratedReply
                            ? "Translated on this phone with acceleration."
                            : cpuFallback
                            ? "Translated on this phone after compatibility fallback."
                            : "Translated on this phone.";
                    if (acceptedQuality.e()) {
                        engine.cacheResult(text, bestValue, targetLang,
                                acceptedQuality.f(), "best");
                    }
                    engine.mainHandler.post(new DeferredCall(
                            listener, bestValue, engineNotice, 0));
                } else if (replaceQueued.get()) {
                    engine.usageLogger.logTranslation(System.currentTimeMillis() - startTime,
                            "best", sourceLang, targetLang,
                            "warmed", outcome.stage + " | "
                                    + (outcome.accelerated ? "accelerated"
                                    : outcome.cpuRetry ? "cpu_retry" : "cpu"));
                }
                // finally still runs, and the return skips the failure reporting below.
                return;
            }
        } catch (Throwable t) {
            error = TranslationEngine.describeException(
                    "Best translation could not load on this phone.", t);
        } finally {
            if (engine.bestCounter.get() == requestId) {
                engine.liveRunning.set(false);
            }
            TranslationEngine.releaseBestIfMatch(
                    engine.bestSlot, engine.bestCounter, requestId);
            // The rank is trimmed only once the slot is free (state 0). An unready replacement
            // raises the rank to at least 10, so a pending rank of 3 or 0 becomes 10.
            int nextState = engine.bestSlot.get();
            int queuedTask = engine.pendingLiveRank;
            if (replaceQueued.get() && onlyIfReady && !completed.get()) {
                queuedTask = Math.max(queuedTask, 10);
            }
            if (queuedTask > 0 && nextState == 0) {
                engine.pendingLiveRank = 0;
                engine.offlineRouter.trimCaches(queuedTask);
            }
        }
        // On failure the claim winner cancels the timeout, queues a repair with the next retry
        // count, logs "fallback", and posts the error to retryCallback. Without the claim, a
        // queued replacement that does not require readiness logs "warmed" if the router is ready,
        // and otherwise queues a repair and logs "failed".
        if (cancelled.compareAndSet(false, true)) {
            timeout.cancel(false);
            int retryCount = engine.premiumStore.nextRetryCount(
                    "best", sourceLang, targetLang, error);
            engine.queueRepair(retryCount, "best",
                    sourceLang, targetLang, error);
            engine.usageLogger.logTranslation(System.currentTimeMillis() - startTime,
                    "best", sourceLang, targetLang,
                    "fallback", TranslationEngine.buildNotice(error));
            engine.mainHandler.post(new AcceptRunnable(retryCallback, error, 1));
        } else if (replaceQueued.get() && !onlyIfReady) {
            if (engine.offlineRouter.isReady(sourceLang, targetLang)) {
                engine.usageLogger.logTranslation(System.currentTimeMillis() - startTime,
                        "best", sourceLang, targetLang,
                        "warmed", "runtime_ready");
            } else {
                int retryCount = engine.premiumStore.nextRetryCount(
                        "best", sourceLang, targetLang, error);
                engine.queueRepair(retryCount, "best",
                        sourceLang, targetLang, error);
                engine.usageLogger.logTranslation(System.currentTimeMillis() - startTime,
                        "best", sourceLang, targetLang,
                        "failed", TranslationEngine.buildNotice(error));
            }
        }
    }
}
