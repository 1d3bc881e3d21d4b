package metadata;

/** The modality of a declaration as its metadata stores it. */
public enum ProtoModality {
    FINAL,
    OPEN,
    ABSTRACT,
    SEALED
}
