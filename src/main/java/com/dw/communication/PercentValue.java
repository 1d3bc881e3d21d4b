/*
 * Pairs a percentage with a flag; the two-argument constructor turns 0 into 1, and the
 * five-argument one clamps the percentage into 0 to 100.
 */
package com.dw.communication;

public final class PercentValue {
	public final int percent;
	public final boolean enabled;
	public PercentValue(int percentValue, boolean includeAllAreas) {
		enabled = includeAllAreas;
		percent = percentValue == 0 ? 1 : percentValue;
	}
	public PercentValue(boolean baseNative, int value, int preserve, int percentage, int variant) {
		enabled = baseNative;
		Math.max(0, value);
		Math.max(0, preserve);
		percent = Math.max(0, Math.min(100, percentage));
	}
}
