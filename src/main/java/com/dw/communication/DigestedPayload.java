/*
 * Bundles attachment bytes with a random UUID id, the result of AppPrefs.validateAttachment for
 * their length, name and type, and a SHA-256 hex digest. clearKey zero-fills the caller's own
 * array, because the field stores the reference, not a copy.
 */
package com.dw.communication;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

import app.bridge.MultiHandler;

/**
 * Holds a key together with its validation result and digest;
 * {@link #clearKey()} wipes the key.
 */
public final class DigestedPayload {
	public final String id = UUID.randomUUID().toString();
	public final String name;
	public final byte[] key;
	public final String digest;
	public final String validation;

	public DigestedPayload(String name, String mimeType, byte[] key,
					boolean transientFile) throws NoSuchAlgorithmException {
		this.name = name;
		this.key = key;
		long length;
		if (key == null) {
			length = 0L;
		} else {
			try {
				length = key.length;
			} catch (Exception error) {
				Arrays.fill(key, (byte) 0);
				throw error;
			}
		}
		// A null key is validated as length 0.
		validation = AppPrefs.validateAttachment(length, name, mimeType, transientFile);
		digest = MultiHandler.sha256Hex(key);
	}

	public final void clearKey() {
		Arrays.fill(key, (byte) 0);
	}
}
