package com.dw.communication;

/**
 * Callback that receives two string values.
 */
@FunctionalInterface
public interface StringPairCallback {
    /**
     * @param first the first string value
     * @param second the second string value
     */
    void onResult(String first, String second);
}
