/*
 * Runs one of three deferred actions for a chat message, chosen by mode: 0 applies the receipt
 * icon to the view stored under the key in avatarCache, 1 calls editMessage with the item and key,
 * and any other value applies the translated icon to the view stored in draftsById.
 */
package com.dw.communication;

import android.widget.ImageView;

public final class MessageIconTask implements Runnable {
	public final int mode;
	public final MainActivity activity;
	public final ChatMessage item;
	public final String key;

	/**
	 * Always selects mode 1, the editMessage action.
	 */
	public MessageIconTask(MainActivity activity, ChatMessage item, String key) {
		this.mode = 1;
		this.activity = activity;
		this.item = item;
		this.key = key;
	}

	public MessageIconTask(MainActivity activity, String key, ChatMessage item, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.key = key;
		this.item = item;
	}

	public final void run() {
		switch (this.mode) {
			case 0:
				MainActivity activity = this.activity;
				String key = this.key;
				ChatMessage item = this.item;
				ImageView view = (ImageView) activity.avatarCache.get(key);
				// With no view stored under the key, the icon update is skipped.
				if (view != null) {
					activity.applyReceiptIcon(view, item);
				}
				return;
			case 1:
				activity = this.activity;
				item = this.item;
				key = this.key;
				boolean enabledPause = MainActivity.previewsPaused;
				activity.editMessage(item, key);
				return;
			default:
				activity = this.activity;
				key = this.key;
				item = this.item;
				view = (ImageView) activity.draftsById.get(key);
				if (view != null) {
					activity.applyTranslatedIcon(view, item);
				}
		}
	}
}
