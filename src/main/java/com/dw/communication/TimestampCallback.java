/*
 * Callback that receives a single long id.
 */
package com.dw.communication;

public interface TimestampCallback
{
    void accept(long id);
}
