package app.remote;

/**
 * One log event on its way to the log listeners: the builder of its entry and the parameters the
 * logger adds to it.
 */
public final class LogEvent {

    public final Object builder;
    public Object params;

    public LogEvent(Object builder) {
        this.builder = builder;
    }
}
