package app.results;

/** The outcome of work that should run again later. */
public final class RetryResult {
}
