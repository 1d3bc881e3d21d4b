package app.telemetry;

/** One telemetry record of a method call: its ids, result code, times and sizes. */
public final class TelemetryEvent {

    public final int methodKey;
    public final int resultStatus;
    public final int connectionResult;
    public final long startTimeMillis;
    public final long endTimeMillis;
    public final String callingModule;
    public final String callingEntryPoint;
    public final int serviceId;
    public final int latencyMillis;

    public TelemetryEvent(int methodKey, int resultStatus, int connectionResult, long startTimeMillis, long endTimeMillis,
            String callingModule, String callingEntryPoint, int serviceId, int latencyMillis) {
        this.methodKey = methodKey;
        this.resultStatus = resultStatus;
        this.connectionResult = connectionResult;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.callingModule = callingModule;
        this.callingEntryPoint = callingEntryPoint;
        this.serviceId = serviceId;
        this.latencyMillis = latencyMillis;
    }
}
