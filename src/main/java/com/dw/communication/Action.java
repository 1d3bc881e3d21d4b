/*
 * Callback that takes no arguments and returns nothing.
 */
package com.dw.communication;

public interface Action{
   void run();
}
