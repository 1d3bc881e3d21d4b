package visibility;

import java.util.HashMap;
import java.util.Map;

/**
 * The resolved visibility of each source visibility that has its own entry. VisibilityConstants
 * puts each pair in as it creates the resolved visibility; others go through its resolve.
 */
public final class VisibilityTable {

    public static final Map<Object, ResolvedVisibility> MAPPING = new HashMap<>();

    private VisibilityTable() {
    }
}
