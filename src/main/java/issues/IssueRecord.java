package issues;

/** A form issue that an issue update is about. */
public final class IssueRecord {
}
