package app.scan;

/** The metadata keys of a decoded code. */
public enum ActionHandler {
    ORIENTATION,
    BYTE_SEGMENTS,
    ERROR_CORRECTION_LEVEL,
    UPC_EAN_EXTENSION
}
