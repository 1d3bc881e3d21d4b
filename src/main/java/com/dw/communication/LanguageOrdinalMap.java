/*
 * Table from ModeMapper ordinals to switch labels: ordinals 0, 2, 8 and 9 map to 1 through 4, and
 * every other slot stays 0, which matches no labelled case.
 */
package com.dw.communication;

import app.mapping.ModeMapper;

public abstract class LanguageOrdinalMap {
    // Maps value ordinals to switch case labels.
    public static final int[] ordinalMap = new int[ModeMapper.values(10).length];

    static {
        try {
            ordinalMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[8] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[9] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
