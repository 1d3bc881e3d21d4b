package app.installs;

/** How a tagged integer field is written. */
public enum IntEncoding {
    DEFAULT
}
