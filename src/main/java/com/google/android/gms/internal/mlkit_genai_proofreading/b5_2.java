package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Renders a qualified name from its segments, joined by dots; a segment that is a keyword or
 * holds other than letters, digits and underscores is put in backticks.
 */
public abstract class b5_2 {
    private static final HashSet<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "as", "break", "class", "continue", "do", "else", "false", "for", "fun", "if", "in",
            "interface", "is", "null", "object", "package", "return", "super", "this", "throw",
            "true", "try", "typealias", "typeof", "val", "var", "when", "while"));

    public static String c(List segments) {
        StringBuilder text = new StringBuilder();
        for (Object segment : segments) {
            if (text.length() > 0) {
                text.append('.');
            }
            text.append(render(String.valueOf(segment)));
        }
        return text.toString();
    }

    private static String render(String name) {
        boolean escape = KEYWORDS.contains(name);
        for (int i = 0; !escape && i < name.length(); i++) {
            char ch = name.charAt(i);
            escape = !Character.isLetterOrDigit(ch) && ch != '_';
        }
        return escape ? '`' + name + '`' : name;
    }
}
