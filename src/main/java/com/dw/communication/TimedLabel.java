/*
 * Pairs a timestamp with a title and body; every field is final and set only by the constructor.
 */
package com.dw.communication;

public final class TimedLabel {
  public final long timestamp;
  public final String title;
  public final String body;

  public TimedLabel(long timestamp,String title,String body){
    this.timestamp=timestamp; this.title=title; this.body=body;
  }
}
