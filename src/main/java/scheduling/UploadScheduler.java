package scheduling;

import backend.BackendRegistry;

import java.util.concurrent.Executor;

import tasks.Job;

import store.EventStore;

import sync.Guard;

/** Schedules the uploads of stored events: on its executor, through the job scheduler. */
public final class UploadScheduler {

    public final Executor executor;
    public final BackendRegistry registry;
    public final Job jobScheduler;
    public final EventStore eventStore;
    public final Guard guard;

    public UploadScheduler(Executor executor, BackendRegistry registry, Job jobScheduler, EventStore eventStore, Guard guard) {
        this.executor = executor;
        this.registry = registry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }
}
