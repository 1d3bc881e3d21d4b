package entries;

/** A telemetry log entry that is sent without fields (its encoder writes none). */
public final class EntryRecord {
}
