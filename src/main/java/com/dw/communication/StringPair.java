/*
 * Holds two immutable strings set once by the constructor.
 */
package com.dw.communication;

public final class StringPair {
   public final String first;
   public final String second;

   public StringPair(String first, String second) {
      this.first = first;
      this.second = second;
   }
}
