package metrics;

/** The type of a downloaded model, as logged. */
public enum ModelType {
    TYPE_UNKNOWN,
    BASE_TRANSLATE,
    CUSTOM,
    BASE_DIGITAL_INK
}
