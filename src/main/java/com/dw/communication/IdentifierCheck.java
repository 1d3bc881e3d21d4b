package com.dw.communication;

import java.util.regex.Pattern;

/** Checks that a page function name is a plain JavaScript identifier before it goes into script. */
public final class IdentifierCheck {
    public static final Pattern IDENTIFIER = Pattern.compile("^[A-Za-z_$][A-Za-z0-9_$]{0,63}$");

    private IdentifierCheck() {
    }

    public static boolean isValid(String name) {
        return name != null && IDENTIFIER.matcher(name).matches();
    }
}
