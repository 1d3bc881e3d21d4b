package protobuf;

/** What a version requirement is about: the language, the compiler or the API. */
public enum RequirementKind {
    LANGUAGE_VERSION,
    COMPILER_VERSION,
    API_VERSION
}
