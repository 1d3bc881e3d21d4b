/*
 * Receives a translation together with detail text and a flag.
 */
package com.dw.communication;

public interface TextResultListener {
    void onTextReady(String translation, String detail, boolean flag);
}
