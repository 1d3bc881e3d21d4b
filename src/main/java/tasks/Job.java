package tasks;

import com.dw.communication.ComponentProvider;

import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import transport.TransportContext;

/**
 * A request to the log backend (kind 5: its URL, body and API key), or the scheduler of uploads,
 * whose request slot holds the uploader to run.
 */
public final class Job {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    public final int kind;
    public final URL url;
    public final Object request;
    public final Object apiKey;
    public final boolean force;

    public Job(int kind, URL url, Object request, String apiKey, boolean force) {
        this.kind = kind;
        this.url = url;
        this.request = request;
        this.apiKey = apiKey;
        this.force = force;
    }

    /**
     * Runs the uploader for the context again: at once when forced, otherwise after 30 seconds
     * doubled for each earlier attempt, up to about 8.5 hours.
     */
    public void schedule(TransportContext context, int attempt, boolean force) {
        ComponentProvider uploader = (ComponentProvider) request;
        long delayMillis = force ? 0L : 30_000L << Math.min(Math.max(attempt - 1, 0), 10);
        SCHEDULER.schedule(() -> uploader.uploadEvents(context, attempt), delayMillis, TimeUnit.MILLISECONDS);
    }
}
