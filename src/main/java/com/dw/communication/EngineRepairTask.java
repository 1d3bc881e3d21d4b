/*
 * Repairs one translation engine tier for a job, then frees the job's retry key. Kind 0 waits up
 * to two seconds for the tier to go idle. If it is still busy, kind 0 schedules a kind 1 task;
 * otherwise it repairs the engine. Premium releases the on-device engine, basic hands off to a
 * file-listing callback, and other tiers release their routed models and, on attempt 3, check that
 * those models are installed. Kind 1 restarts the translation with the retry count raised by one.
 */
package com.dw.communication;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** TranslationEngine generic repair Runnable. */
public final class EngineRepairTask implements Runnable {
    public final int kind;
    public final TranslationEngine owner;
    public final String jobId;
    public final String contentType;
    public final String contentId;
    public final String variant;
    /**
     * Attempt 3 is passed to markRepaired, and in the routed-model branch it adds an installation
     * check.
     */
    public final int attempt;
    /**
     * Number of busy deferrals so far; at 4 the repair gives up.
     */
    public final int retryCount;

    public EngineRepairTask(TranslationEngine owner, String jobId, String contentType, String contentId, String variant, int attempt, int retryCount, int kind) { this.kind = kind; this.owner = owner; this.jobId = jobId; this.contentType = contentType; this.contentId = contentId; this.variant = variant; this.attempt = attempt; this.retryCount = retryCount; }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Locals shadow the fields with the same names, so the code below reads them
                // directly.
                TranslationEngine owner = this.owner;
                String jobId = this.jobId;
                String contentType = this.contentType;
                String contentId = this.contentId;
                String variant = this.variant;
                int attempt = this.attempt;
                int retryCount = this.retryCount;
                try {
                    // Wait up to two seconds for the engine to become idle.
                    for (int i = 0; i < 20 && !owner.shuttingDown && owner.isTierBusy(contentType); i++) Thread.sleep(100L);
                    // A shutdown during the wait drops the job without logging anything.
                    if (owner.shuttingDown) {
                        owner.removeRetryKey(jobId);
                        return;
                    }
                    if (owner.isTierBusy(contentType)) {
                        // Retry counts 0 to 3 defer with delays of 2 to 5 seconds; for example,
                        // retryCount 1 waits 3 seconds.
                        if (retryCount < 4) {
                            owner.usageLogger.logEvent(0L, contentType, contentId, variant, "repair_deferred", "engine_busy");
                            // The deferred kind 1 task restarts the translation rather than this
                            // repair, passing retryCount + 1.
                            owner.scheduler.schedule(new EngineRepairTask(owner, jobId, contentType, contentId, variant, attempt, retryCount, 1), retryCount + 2L, TimeUnit.SECONDS);
                        } else {
                            owner.usageLogger.logEvent(0L, contentType, contentId, variant, "repair_failed", "engine_remained_busy");
                            owner.removeRetryKey(jobId);
                        }
                        // Leaving the switch here skips removeRetryKey below, so a deferred job
                        // keeps its key and only the give-up path frees it.
                        break;
                    }
                    if ("premium".equals(contentType)) {
                        // The release runs while holding the engine's lock, so it cannot overlap
                        // other code synchronized on that lock.
                        synchronized (owner.onDeviceEngine.lock) {
                            owner.onDeviceEngine.release();
                        }
                        owner.premiumStore.markRepaired(contentType, contentId, variant, attempt == 3);
                        owner.usageLogger.logEvent(0L, contentType, contentId, variant, "repaired", "runtime_reloaded");
                    } else if ("basic".equals(contentType)) {
                        // The basic tier finishes asynchronously in ModelRepairCallback, which
                        // receives the job id; the break skips removeRetryKey here.
                        owner.offlineDownloader.listFiles(contentId, variant, new ModelRepairCallback(owner, contentType, contentId, variant, attempt, jobId));
                        break;
                    } else {
                        ContentPackManager router = owner.offlineRouter;
                        for (ModelSpec model : (List<ModelSpec>) ModelManager.routeModels(contentId, variant)) router.releaseModel(model);
                        if (attempt == 3) {
                            boolean available = true;
                            // Each model not installed is queued in bestStore by its translation
                            // key; one missing model is enough to stop the repair.
                            for (ModelSpec model : (List<ModelSpec>) ModelManager.routeModels(contentId, variant)) if (!owner.catalogManager.isInstalled(model)) {
                                owner.bestStore.enqueue(EngineHealthStore.translationKey(model));
                                available = false;
                            }
                            if (!available) {
                                // The job is not marked repaired; the queued parts are left
                                // waiting and the retry key is freed.
                                owner.enqueueModelsFor(contentId, variant);
                                owner.usageLogger.logEvent(0L, contentType, contentId, variant, "repair_waiting", "damaged_parts_queued");
                                owner.removeRetryKey(jobId);
                                break;
                            }
                        }
                        owner.premiumStore.markRepaired(contentType, contentId, variant, attempt == 3);
                        // The logged reason separates a file check on attempt 3 from a plain
                        // reload.
                        owner.usageLogger.logEvent(0L, contentType, contentId, variant, "repaired", attempt == 3 ? "files_verified" : "runtime_reloaded");
                    }
                    owner.removeRetryKey(jobId);
                } catch (InterruptedException interrupted) {
                    // Thread.sleep clears the interrupt flag when it throws, so the flag is set
                    // again for the running thread.
                    Thread.currentThread().interrupt();
                    owner.removeRetryKey(jobId);
                } catch (Throwable t) {
                    // Any other failure is logged as repair_failed with a notice built from the
                    // exception, and the key is still freed.
                    owner.usageLogger.logEvent(0L, contentType, contentId, variant, "repair_failed", TranslationEngine.buildNotice(TranslationEngine.describeException("Engine repair failed.", t)));
                    owner.removeRetryKey(jobId);
                }
                break;

            default:
                // Kind 1 continues a deferred repair by retrying the translation with one more
                // retry counted.
                this.owner.runTranslation(this.jobId, this.contentType, this.contentId, this.variant, this.attempt, this.retryCount + 1);
                break;
        }
    }
}
