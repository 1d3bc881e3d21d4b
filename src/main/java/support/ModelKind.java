package support;

/** The kind of a downloadable model; logging maps TRANSLATE, CUSTOM and DIGITAL_INK by ordinal. */
public enum ModelKind {
    UNKNOWN,
    BASE,
    TRANSLATE,
    ENTITY_EXTRACTION,
    CUSTOM,
    DIGITAL_INK
}
