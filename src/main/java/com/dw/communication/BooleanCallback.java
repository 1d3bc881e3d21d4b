/*
 * Callback interface through which an operation reports a single true or false result.
 */
package com.dw.communication;

public interface BooleanCallback {
    void onResult(boolean result);
}
