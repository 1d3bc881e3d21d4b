/*
 * Wraps a Runnable and chooses its behaviour from the mode fixed at construction: mode 0 resets
 * the thread priority before running, mode 1 catches any Exception and logs it instead of letting
 * it escape, and other modes just run the task.
 */
package executor;

import android.os.Process;

import com.google.android.gms.internal.mlkit_genai_proofreading.wj;

/** A {@link Runnable} wrapper whose behaviour depends on its mode. */
public final class TaskRunnable implements Runnable {
  public final int mode;
  public final Runnable runnable;

  public TaskRunnable(Runnable runnable, int mode) {
    this.mode = mode;
    this.runnable = runnable;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        // Runs the task at the default thread priority.
        Process.setThreadPriority(0);
        runnable.run();
        return;
      case 1:
        try {
          runnable.run();
        } catch (Exception e) {
          // Only Exception is caught, so an Error thrown by the task still propagates from run.
          wj.b("Executor", "Background execution failure.", e);
        }
        return;
      default:
        runnable.run();
        return;
    }
  }

  @Override
  public String toString() {
    switch (mode) {
      case 2:
        // Mode 2 forwards toString to the wrapped task so the wrapper describes the work itself;
        // other modes use Object's default form.
        return runnable.toString();
      default:
        return super.toString();
    }
  }
}
