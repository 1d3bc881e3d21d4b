/*
 * Callback interface that receives one key string and its value string per call.
 */
package com.dw.communication;

public interface PairListener {
    void deliverPair(String key, String value);
}
