// Stand-in for ML Kit's translate language table (obfuscated l5.a_2): the languages the on-device
// translation models cover.
package l5;

import app.languages.Languages;

public final class a_2 {
    private a_2() {
    }

    /** The model language for a code ("de"), or null when no model covers it. */
    public static String a(String code) {
        return code != null && Languages.all().codes.contains(code) ? code : null;
    }
}
