package entries;

/** The details of a telemetry log entry; its registered encoder refuses every value. */
public final class EntryDetails {
}
