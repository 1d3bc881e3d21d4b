package app.state;

import app.concurrent.ObservableFuture;
import app.future.ResultFuture;

/** Work started on demand together with the future that receives its outcome. */
public final class ListState {

    /** Starts the work and gives its future. */
    public interface Starter {
        ObservableFuture start();
    }

    public final ResultFuture resultFuture = new ResultFuture();
    public final Starter task;

    public ListState(Starter task) {
        this.task = task;
    }
}
