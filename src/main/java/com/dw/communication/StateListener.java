/*
 * Callback that receives a single boolean saying whether some state is enabled.
 */
package com.dw.communication;

public interface StateListener {
    void onStateChanged(boolean enabled);
}
