package builders;

/**
 * One telemetry event as it is put together before it is sent: what happened (kind), about what
 * (info), its details and its category. Each event type keeps its own value types here.
 */
public final class LogEntry {
    public Object kind;
    public Object info;
    public Object detail;
    public Object category;
}
