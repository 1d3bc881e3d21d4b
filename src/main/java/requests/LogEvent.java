package requests;

/** One event of a log request: times, code, its payload as bytes or JSON, and the network. */
public final class LogEvent {

    public final Long eventTimeMs;
    public final Integer eventCode;
    public final Long eventUptimeMs;
    public final byte[] sourceExtension;
    public final String sourceExtensionJsonProto3;
    public final Long timezoneOffsetSeconds;
    public final NetworkConnectionInfo networkConnectionInfo;

    public LogEvent(Long eventTimeMs, Integer eventCode, Long eventUptimeMs, byte[] sourceExtension, String sourceExtensionJsonProto3, Long timezoneOffsetSeconds, NetworkConnectionInfo networkConnectionInfo) {
        this.eventTimeMs = eventTimeMs;
        this.eventCode = eventCode;
        this.eventUptimeMs = eventUptimeMs;
        this.sourceExtension = sourceExtension;
        this.sourceExtensionJsonProto3 = sourceExtensionJsonProto3;
        this.timezoneOffsetSeconds = timezoneOffsetSeconds;
        this.networkConnectionInfo = networkConnectionInfo;
    }
}
