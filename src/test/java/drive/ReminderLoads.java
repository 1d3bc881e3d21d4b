package drive;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Robolectric leaves a test's MainActivity alive: a reminder load (MainActivity.loadReminders, thread
 * "dw-reminders") still running when its test ends must post before the next test's setup, whose reset drops it.
 */
public final class ReminderLoads extends RunListener {
    @Override
    public void testFinished(Description description) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) if ("dw-reminders".equals(thread.getName())) thread.join(20000);
    }
}
