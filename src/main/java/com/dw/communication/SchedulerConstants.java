package com.dw.communication;

import java.util.concurrent.Executors;

/**
 * Holds a shared mode value; loading the class also creates a single-thread scheduled executor.
 */
public abstract class SchedulerConstants {
    /**
     * A compile-time constant: reading it does not load the class or create the executor.
     */
    public static final int DEFAULT_MODE = 0;

    static {
        Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory2(7));
    }
}
