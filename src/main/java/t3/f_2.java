package t3;

import java.util.concurrent.ScheduledExecutorService;

/** An executor that can also run tasks later, through the scheduled executor i. */
public final class f_2 {

    public final ScheduledExecutorService i;

    public f_2(ScheduledExecutorService scheduler) {
        this.i = scheduler;
    }
}
