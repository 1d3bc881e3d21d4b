package descriptors;

import visibility.ResolvedVisibility;
import visibility.VisibilityTable;

/**
 * The resolved visibilities of declarations. Each one is entered in VisibilityTable under the
 * source visibility of the same name; any other source visibility resolves to one of its own.
 */
public final class VisibilityConstants {

    public static final ResolvedVisibility PUBLIC = entered("public");
    public static final ResolvedVisibility PROTECTED = entered("protected");
    public static final ResolvedVisibility INTERNAL = entered("internal");
    public static final ResolvedVisibility PRIVATE = entered("private");
    public static final ResolvedVisibility PRIVATE_TO_THIS = entered("private_to_this");
    public static final ResolvedVisibility LOCAL = entered("local");

    private VisibilityConstants() {
    }

    private static ResolvedVisibility entered(String name) {
        ResolvedVisibility resolved = new ResolvedVisibility(name);
        VisibilityTable.MAPPING.put(new SourceVisibility(name), resolved);
        return resolved;
    }

    /** The resolved visibility of a source visibility without its own entry. */
    public static ResolvedVisibility resolve(SourceVisibility visibility) {
        // The table is filled as this class loads, which may have been just now.
        ResolvedVisibility entered = VisibilityTable.MAPPING.get(visibility);
        return entered != null ? entered : new ResolvedVisibility(visibility.name);
    }
}
