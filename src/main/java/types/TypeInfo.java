package types;

/** The type of a declaration, as resolved. */
public interface TypeInfo {
}
