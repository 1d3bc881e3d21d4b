/*
 * Immutable pair of a token string and its stored expiry value.
 */
package com.dw.communication;

public final class ExpiringToken {
	public final long expiresAt;
	public final String token;

	public ExpiringToken(long expiresAt, String token) {
		this.expiresAt = expiresAt;
		this.token = token;
	}
}
