/*
 * Fixed set of five region choices, each with a display name and a code. In every constant the two
 * strings are equal.
 */
package com.dw.communication;

public enum Region {
    ENGLISH("English", "English"),
    INDIAN("Indian", "Indian"),
    ASIAN("Asian", "Asian"),
    EUROPEAN("European", "European"),
    OTHERS("Others", "Others");
    
    public final String code;
    public final String displayName;

    /**
     * The first argument is the display name and the second is the code.
     */
    private Region(String str, String str2) {
        this.displayName = str;
        this.code = str2;
    }
}
