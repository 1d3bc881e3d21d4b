/*
 * Runnable that passes one speech request to an AppStore on whatever thread runs it. The mode
 * picks the local-pack path or the world-model path, and the VoiceItem's index is passed as the
 * session id.
 */
package com.dw.communication;

/**
 * Speaks one text with a VoiceItem's offline voice (local pack or world model); entry must be non-null.
 */
public final class CallbackTask2 implements Runnable {
	public final int mode;
	public final AppStore target;
	public final int pageIndex;
	public final String key;
	public final VoiceItem entry;
	public final String label;
	public final ResultListener callback;

	public CallbackTask2(AppStore target, int pageIndex, String key, VoiceItem entry,
			String label, ResultListener callback, int mode) {
		this.mode = mode;
		this.target = target;
		this.pageIndex = pageIndex;
		this.key = key;
		this.entry = entry;
		this.label = label;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Modes 0 and 2 take the local path with the entry's voiceEntry pack. Mode 1 and every
		// other value take the world path, which gets no pack.
		switch (mode) {
			case 0: {
				var engine = target;
				var item = entry;
				ModelPack modelPack = item.voiceEntry;
				var sessionId = item.index;
				engine.speakWithLocal(pageIndex, key, modelPack, sessionId, label, callback);
				return;
			}
			case 1: {
				var engine = target;
				// The index is read when the task runs, not when it is built.
				int sessionId = entry.index;
				engine.speakWithWorld(pageIndex, key, sessionId, label, callback);
				return;
			}
			case 2: {
				var engine = target;
				var item = entry;
				ModelPack modelPack = item.voiceEntry;
				var sessionId = item.index;
				engine.speakWithLocal(pageIndex, key, modelPack, sessionId, label, callback);
				return;
			}
			default: {
				var engine = target;
				var sessionId = entry.index;
				engine.speakWithWorld(pageIndex, key, sessionId, label, callback);
				return;
			}
		}
	}
}
