/*
 * Copies a switch's checked state into onboarding settings, with kind choosing which setting. Kind
 * 0 writes the chat-assist suggestion preferences, 1 sets background alerts, 2 sets on-device
 * translation together with its fallback, and any other kind sets inline translation.
 */
package com.dw.communication;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import util.StringFormatter;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final int kind;
	public final OnboardingActivity activity;

	public CheckedChangeListener(OnboardingActivity activityRef, int kind) {
		this.kind = kind;
		this.activity = activityRef;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		switch (kind) {
			case 0:
				// Any change here is an explicit choice.
				activity.getSharedPreferences("eagle_chat_assist", 0).edit().putBoolean("suggestions_chosen", true)
						.putBoolean("suggestions", b).apply();
				break;
			case 1:
				activity.settingsStore.setBackgroundAlerts(b);
				break;
			case 2:
				// Both activity flags and both stored preferences receive the same value, so
				// translation and its fallback always switch together.
				activity.onDeviceTranslation = b;
				activity.mlKitFallback = b;
				StringFormatter.putBoolean((SharedPreferences) activity.settingsStore.preferences,
						"on_device_translation", b);
				StringFormatter.putBoolean((SharedPreferences) activity.settingsStore.preferences, "ml_kit_translation_fallback",
						b);
				break;
			default:
				activity.inlineTranslation = b;
				activity.settingsStore.setInlineTranslation(b);
		}
	}
}
