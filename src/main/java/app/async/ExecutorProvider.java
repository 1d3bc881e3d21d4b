package app.async;

/** The component that gives background executors; components depend on it by type. */
public interface ExecutorProvider {
}
