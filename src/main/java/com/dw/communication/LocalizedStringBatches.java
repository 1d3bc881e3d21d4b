package com.dw.communication;

import java.util.Map;

/**
 * The batches of Marathi entries that LocalizedStrings adds after its own. The first commit holds no
 * translated entries beyond the table's own, so the batches add none; a label without an entry is
 * shown in English (Localizer falls back to the English text).
 */
public abstract class LocalizedStringBatches {
    public static void putFirstBatch(Map<String, String> map) {
    }

    public static void putSecondBatch(Map<String, String> map) {
    }

    public static void putThirdBatch(Map<String, String> map) {
    }

    public static void putFourthBatch(Map<String, String> map) {
    }

    public static void putFifthBatch(Map<String, String> map) {
    }

    public static void putSixthBatch(Map<String, String> map) {
    }

    public static void putSeventhBatch(Map<String, String> map) {
    }

    public static void putEighthBatch(Map<String, String> map) {
    }

    public static void putNinthBatch(Map<String, String> map) {
    }
}
