/*
 * Serves two unrelated callbacks, with the constructor used deciding which fields hold what. For a
 * voice check, `onTextReady` takes translated text, shows the translation tier and elapsed time,
 * checks that the voice can speak and then speaks the text through the activity's `api`. For
 * language detection, `onSuccess` reduces a detected language code to its base form, rejects
 * unknown codes and posts a `DeferredMediaTask` on the manager's main handler. Calling the method
 * that belongs to the other constructor fails with `ClassCastException`.
 */
package com.dw.communication;

import android.widget.Button;
import android.widget.TextView;

import app.webview.ActionCallback;

import java.util.Locale;

public final class VoiceCheckCallback implements TextResultListener, ActionCallback {

	public final Object owner;

	public final Object view;

	public final Object label;

	public final long startTime;

	public final String voiceId;
	public VoiceCheckCallback(MainActivity activity, Button button, TextView status, long started, String voice) {
		this.owner = activity;
		this.view = button;
		this.label = status;
		this.startTime = started;
		this.voiceId = voice;
	}
	/**
	 * For language detection, `label` holds the other text and `startTime` holds a sequence
	 * number, not a time.
	 */
	public VoiceCheckCallback(TranslationManager manager, PairListener listener, String id, String text, long started) {
		this.owner = manager;
		this.view = listener;
		this.voiceId = id;
		this.label = text;
		this.startTime = started;
	}


  @Override
  public void onTextReady(String result, String tier, boolean fromAsr) {

            MainActivity me = (MainActivity) owner;

            Button button = (Button) view;

            TextView status = (TextView) label;

            long started = startTime;

            String voice = voiceId;

            boolean paintingForArt = com.dw.communication.MainActivity.previewsPaused;

            // Null or blank text is treated as a failed translation: the button is re-enabled as
            // "Retry".
            String candidate = result == null ? "" : result.trim();

            if (candidate.isEmpty()) {

                button.setEnabled(true);

                button.setText(me.localize("Retry"));

                status.setText(me.localize("No healthy translation engine returned usable text."));

                status.setTextColor(me.warningColor);

                return;

            }

            String displayTier = CommunicatorUtils.translationTierOf(tier);

            // Clamped at zero so a clock that moved backwards never shows a negative duration.
            long elapsed = Math.max(0L, System.currentTimeMillis() - started);

            // Tier and duration are kept in `baseline` so every later status line repeats them
            // above its message.
            String baseline = me.translationTierLabel(displayTier) + "  ·  " + me.formatDuration(elapsed);

            status.setText(baseline + "\n" + me.localize("Checking the selected voice..."));

            status.setTextColor(me.translationTierColor(displayTier));

            // When the voice cannot speak, the tier result is kept and only the voice message
            // changes, with "Test again" offered.
            if (!me.api.isSpeakable(voice)) {

                button.setEnabled(true);

                button.setText(me.localize("Test again"));

                status.setText(baseline + "\n" + me.localize("No voice is ready for this language."));

                status.setTextColor(me.translationTierColor(displayTier));

                return;

            }

            // Re-selects the voice already chosen for this language, so `speak` uses that
            // selection.
            me.api.selectVoice(voice, me.api.getSelectedVoiceId(voice));

            // `TaskHelper` gets the button, status, baseline and tier to report how speaking
            // ended.
            me.api.speak(

                candidate,

                voice,

                "model-health-test",

                true,

                new TaskHelper(me, button, status, baseline, displayTier)

            );

        }

        @Override
        public void onSuccess(Object code) {

            TranslationManager manager = (TranslationManager) owner;

            PairListener listener = (PairListener) view;

            String voiceId = this.voiceId;

            String otherLang = (String) label;

            long seq = startTime;

            String oscode = (String) code;

            // Results arriving after the manager is closed are dropped.
            if (manager.closed) return;

            // The code is trimmed, lower-cased and cut at the first '-', so "EN-us" becomes "en".
            // The result must then be known to `l5.a_2.a`. Empty input and "und" count as
            // unidentified, and a leading '-' is not cut because the separator must be past index
            // 0.
            String clean = oscode == null ? "" : oscode.trim().toLowerCase(Locale.US);

            if (clean.isEmpty() || "und".equals(clean)) {

                clean = null;

            } else {

                int separator = clean.indexOf('-');

                if (separator > 0) clean = clean.substring(0, separator);

                // Only languages known to the language table are accepted
                if (l5.a_2.a(clean) == null) clean = null;

            }

            // Any unusable code reports an empty pair with an explanation instead of posting work.
            if (clean == null) {

                listener.deliverPair("", "Language could not be identified on device.");

                return;

            }

            // The detected code, the other text and the sequence number go to the main handler for
            // the follow-up task.
            manager.mainHandler.post(

                new DeferredMediaTask(manager, listener, voiceId, clean, otherLang, seq)

            );

        }

}
