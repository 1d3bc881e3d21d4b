// Stand-in for ML Kit's on-device smart reply model (obfuscated k5.f_2). The model cannot be had
// here: loading it fails, so every request ends with "not available" and the callers show no
// suggestions.
package k5;

import java.util.Collections;
import java.util.List;

public class f_2 extends b5.k_2 {

    @Override
    protected void load() throws Exception {
        throw new x4.a_2("The smart reply model is not available on this device.");
    }

    @Override
    protected void unload() {
    }

    @Override
    public String translate(String text) throws Exception {
        throw new UnsupportedOperationException("The smart reply model does not translate.");
    }

    /** The replies to the messages: none, there is no model to suggest them. */
    public i5.c a(List messages) {
        return new i5.c(Collections.emptyList(), 2);
    }
}
