/*
 * Keeps at most one pending TimedTask on the executor: each schedule call cancels the previous
 * future and tags the new task with a fresh, larger generation number.
 */
package com.dw.communication;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedScheduler {
  public final ScheduledExecutorService executor;
  public final ServiceTaskRunnable owner;
  public final PollingIntervalSupplier callback;
  public ScheduledFuture pending;
  public long generation;
  public boolean isRunning;
  public boolean isPaused;
  public boolean isClosed;

  public DelayedScheduler(ScheduledExecutorService executor, ServiceTaskRunnable owner, PollingIntervalSupplier callback) {
    this.executor = executor;
    this.owner = owner;
    this.callback = callback;
  }

  public final void schedule(long delaySeconds) {
    // cancel(false) stops a task that has not started but lets a running one finish.
    if (pending != null) pending.cancel(false);
    final long currentGeneration = ++generation;
    TimedTask task = new TimedTask(this, currentGeneration, 0);
    // Negative delays clamp to zero, so -5 runs as soon as possible.
    pending = executor.schedule(task, Math.max(0L, delaySeconds), TimeUnit.SECONDS);
  }
}
