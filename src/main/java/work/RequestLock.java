package work;

/**
 * What the scheduler hands on with a start request besides the work itself; the constraint
 * handler keeps it as given and passes it to Processor.startWork.
 */
public final class RequestLock {
}
