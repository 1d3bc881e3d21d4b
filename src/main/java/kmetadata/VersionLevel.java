package kmetadata;

/** How strictly a version requirement is enforced. */
public enum VersionLevel {
    WARNING,
    ERROR,
    HIDDEN
}
