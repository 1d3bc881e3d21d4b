package v6;

import java.util.Collections;
import java.util.Set;

/** The empty set (h). */
public final class t_2 {

    public static final Set h = Collections.emptySet();

    private t_2() {
    }
}
