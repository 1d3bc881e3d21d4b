/*
 * Pair of strings, each passed through text normalization when the pair is built.
 */
package com.dw.communication;

public final class NamePair {
    public final String first;
    public final String second;

    public NamePair(String first, String second) {
        this.first = CommunicatorUtils.normalizeText(first);
        this.second = CommunicatorUtils.normalizeText(second);
    }
}
