// Stand-in for ML Kit's smart reply result (obfuscated i5.c): the suggestions a and the status b
// (0 found, 1 the language is not supported, 2 no reply).
package i5;

import java.util.Collections;
import java.util.List;

public final class c {
    public final List a;
    public final int b;

    /** A result for a conversation in a language the model does not cover. */
    public c() {
        this(Collections.emptyList(), 1);
    }

    public c(List suggestions, int status) {
        this.a = suggestions;
        this.b = status;
    }
}
