/*
 * Creates threads from the platform default factory, wraps each task in a TaskRunnable of mode 0
 * so it runs at default priority, and renames every thread to the single name given.
 */
package executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** A {@link ThreadFactory} that gives every thread it creates the same name. */
public final class NamedThreadFactory implements ThreadFactory {
  public final ThreadFactory threadFactory = Executors.defaultThreadFactory();
  public final String threadName;

  public NamedThreadFactory(String threadName) {
    this.threadName = threadName;
  }

  @Override
  public final Thread newThread(Runnable r) {
    Runnable backgroundRunnable = new TaskRunnable(r, 0);
    Thread thread = threadFactory.newThread(backgroundRunnable);
    // Every thread gets the same name, so thread names cannot tell this factory's threads apart.
    thread.setName(threadName);
    return thread;
  }
}
