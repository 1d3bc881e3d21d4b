package kmetadata;

/** What a version requirement's version is of. */
public enum VersionKind {
    LANGUAGE_VERSION,
    COMPILER_VERSION,
    API_VERSION
}
