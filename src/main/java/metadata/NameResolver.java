package metadata;

/** Turns the name indexes of metadata into names. */
public interface NameResolver {
    String getString(int index);
}
