/*
 * Immutable holder pairing a title and subtitle with a key and an untyped value, all set once in
 * the constructor.
 */
package com.dw.communication;

public final class TaggedValue {
      public final String title;
      public final String subtitle;
      public final String key;
      public final Object value;

      public TaggedValue(String title, String subtitle, String key, Object value) {
          this.title = title;
          this.subtitle = subtitle;
          this.key = key;
          this.value = value;
      }
  }
