/*
 * Immutable pair of a ChatResult and the long timestamp stored with it.
 */
package com.dw.communication;

public final class TimestampedTarget {
	public final ChatResult target;
	public final long timestamp;

	public TimestampedTarget(ChatResult target, long timestamp) {
		this.target = target;
		this.timestamp = timestamp;
	}
}
