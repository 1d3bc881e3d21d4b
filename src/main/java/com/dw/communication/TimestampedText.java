/*
 * Pairs a text with a long timestamp, both fixed at construction.
 */
package com.dw.communication;

public final class TimestampedText {
	public final String text;
	public final long timestamp;

	public TimestampedText(long timestamp, String text) {
		this.text = text;
		this.timestamp = timestamp;
	}

}
