/*
 * Immutable record of a text, its language code and a timestamp, all set once in the constructor.
 */
package com.dw.communication;

public final class TimestampedValue {

  public final String languageCode;
  public final String text;
  public final long timestamp;

  public TimestampedValue(long timestamp, String text, String languageCode) {
    this.text = text;
    this.timestamp = timestamp;
    this.languageCode = languageCode;
  }
}
