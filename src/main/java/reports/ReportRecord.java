package reports;

/** A logged message type; it is only registered with its encoder. */
public final class ReportRecord {
}
