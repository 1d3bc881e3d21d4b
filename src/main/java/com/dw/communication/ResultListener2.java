/*
 * Callback interface that receives an ImportOptions result.
 */
package com.dw.communication;

public interface ResultListener2 {
    void onResult(ImportOptions result);
}
