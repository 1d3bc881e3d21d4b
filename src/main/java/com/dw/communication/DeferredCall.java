/*
 * Runnable that passes its stored key and text to the target's onTextReady with false. Both mode
 * branches make the same call, so the mode does not change what is delivered.
 */
package com.dw.communication;

public final class DeferredCall implements Runnable {
	public final int		mode;
	public final TextResultListener	target;
	public final String		key;
	public final String		value;

	public DeferredCall(TextResultListener target, String key, String value, int mode) {
		this.mode = mode;
		this.target = target;
		this.key = key;
		this.value = value;
	}

	@Override
	public final void run() {
		switch (this.mode) {
		case 0: {
			String text = this.value;
			this.target.onTextReady(this.key, text, false);
			break;
		}
		default: {
			String text = this.value;
			this.target.onTextReady(this.key, text, false);
		}
		}
	}
}
