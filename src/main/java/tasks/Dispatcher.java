package tasks;

import java.util.concurrent.Executor;

/** Runs the callbacks of a client: on a thread of its own or directly on the caller's. */
public interface Dispatcher extends Executor {
}
