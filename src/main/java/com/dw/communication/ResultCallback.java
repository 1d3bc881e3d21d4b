/*
 * Single-method listener that receives a ProgressState result.
 */
package com.dw.communication;

public interface ResultCallback {
    void onResult(ProgressState progress);
}
