package scheduling;

import backends.Registry;

import java.util.concurrent.Executor;

import jobs.JobScheduler;

import store.EventStore;

import sync.Guard;

/** Schedules the uploads of stored events: on its executor, through the job scheduler. */
public final class UploadScheduler {

    public final Executor executor;
    public final Registry registry;
    public final JobScheduler jobScheduler;
    public final EventStore eventStore;
    public final Guard guard;

    public UploadScheduler(Executor executor, Registry registry, JobScheduler jobScheduler, EventStore eventStore, Guard guard) {
        this.executor = executor;
        this.registry = registry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }
}
