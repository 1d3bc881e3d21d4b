package runtime;

import android.content.Context;

/** Uploads the stored events of a transport through its backend, and plans the next upload. */
public final class UploadRunner {

    public final Context context;
    public final BackendLookup backends;
    public final EventStorage events;
    public final JobPlanner planner;
    public final TimeSource clock;

    public UploadRunner(Context context, BackendLookup backends, EventStorage events, JobPlanner planner, TimeSource clock) {
        this.context = context;
        this.backends = backends;
        this.events = events;
        this.planner = planner;
        this.clock = clock;
    }
}
