/*
 * Pairs an enabled flag with a label, storing an empty string when the title is null.
 */
package com.dw.communication;

public final class TokenInfo { public final boolean enabled; public final String label; public TokenInfo(boolean enabled, String title) { this.enabled = enabled; this.label = title == null ? "" : title; } }
