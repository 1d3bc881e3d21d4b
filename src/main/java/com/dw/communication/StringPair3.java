/*
 * Immutable holder of two strings; either may be null.
 */
package com.dw.communication;

public final class StringPair3 {
  public final String value1, value2;

  public StringPair3(String first, String second) {
    value1 = first;
    value2 = second;
  }
}
