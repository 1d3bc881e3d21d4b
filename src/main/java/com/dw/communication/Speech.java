/*
 * Receives speech recognition and translation events and mirrors them onto the translator screen:
 * status text and colour, original and translated text views, the mic, speak and voice buttons,
 * and a level meter. All fields except listening are typed Object, and each callback casts them
 * back to the view or array types given by the 15-argument constructor. Three one-element arrays
 * carry state shared with the creator. listening[0] is set by onStart, cleared by onError and read
 * by onTranslating and onResult, while textHistory[0] and statusTexts[0] receive the latest
 * translation and original.
 */
package com.dw.communication;

import android.content.res.ColorStateList;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Speech translation callback that keeps the translator screen's status,
 * text views, buttons and level meter up to date.
 *
 * <p>The {@code int} constructor instead fills the same fields with working
 * buffers, the last of which holds {@code blockSize * 100000} bytes.
 */
public final class Speech implements SpeechCallback {
    /**
     * Shared by reference with the caller, so writes to index 0 here are visible to whoever passed
     * the array in; only index 0 is used.
     */
    public final boolean[] listening;
    public final Object statusView;
    public final Object originalView;
    public final Object translatedView;
    public final Object micButton;
    public final Object speakButton;
    public final Object levelMeter;
    public final Object statusTexts;
    public final Object textHistory;
    public final Object sourceSpinner;
    public final Object targetSpinner;
    public final Object scrollLayout;
    public Object scrollView;
    public final Object activity;
    public final Object voiceButton;

    public Speech(int blockSize) {
        listening = new boolean[256];
        statusView = new byte[256];
        originalView = new byte[18002];
        translatedView = new byte[18002];
        micButton = new int[256];
        speakButton = new int[6][258];
        voiceButton = new int[6][258];
        levelMeter = new int[6][258];
        statusTexts = new int[6];
        textHistory = new int[257];
        sourceSpinner = new char[256];
        targetSpinner = new char[6][258];
        scrollLayout = new byte[6];
        activity = new byte[blockSize * 100000];
    }

    public Speech(
            MainActivity activity,
            TextView statusView,
            boolean[] listening,
            ImageButton micButton,
            LoadingSpinnerView levelMeter,
            String[] statusTexts,
            TextView originalView,
            TextView translatedView,
            String[] textHistory,
            ImageButton speakButton,
            Spinner sourceSpinner,
            Spinner targetSpinner,
            LinearLayout scrollLayout,
            ScrollView scrollView,
            ImageButton voiceButton) {
        this.activity = activity;
        this.statusView = statusView;
        this.listening = listening;
        this.micButton = micButton;
        this.levelMeter = levelMeter;
        this.statusTexts = statusTexts;
        this.originalView = originalView;
        this.translatedView = translatedView;
        this.textHistory = textHistory;
        this.speakButton = speakButton;
        this.sourceSpinner = sourceSpinner;
        this.targetSpinner = targetSpinner;
        this.scrollLayout = scrollLayout;
        this.scrollView = scrollView;
        this.voiceButton = voiceButton;
    }

    /**
     * The tint is always the muted colour whatever the text; a null or blank text falls back to a
     * fixed unavailable description.
     */
    @Override
    public void setVoiceDescription(String text) {
        ((ImageButton) this.voiceButton).setImageTintList(
                ColorStateList.valueOf(((MainActivity) this.activity).mutedColor));
        ((ImageButton) this.voiceButton).setContentDescription(
                text == null || text.trim().isEmpty()
                        ? "Spoken translation voice is unavailable"
                        : text);
    }

    @Override
    public void onLevel(float level) {
        LoadingSpinnerView view = (LoadingSpinnerView) this.levelMeter;
        // Maps the raw level linearly so that -2 gives 0 and 10 gives 1, clamping outside that
        // range; for example, 4 gives (4 + 2) / 12 = 0.5.
        float normalized =
                Math.max(0.0f, Math.min(1.0f, (level + 2.0f) / 12.0f));
        // Exponential smoothing keeps 68% of the previous level and adds 32% of the new one, so
        // starting from 0, a steady 0.5 reads 0.16, then about 0.27.
        view.level = view.level * 0.68f + normalized * 0.32f;
        // The level is updated even while the meter is inactive, but only an active meter is
        // redrawn.
        if (view.active) {
            view.invalidate();
        }
    }

    @Override
    public void onError(String message) {
        MainActivity act = (MainActivity) this.activity;
        TextView status = (TextView) this.statusView;
        MainActivity.clearCompoundDrawables(status);
        status.setText(message);
        status.setTextColor(act.warningColor);
        // Clearing the shared flag makes later onTranslating and onResult calls treat listening as
        // stopped.
        this.listening[0] = false;
        ((LoadingSpinnerView) this.levelMeter).setActive(false);
        ImageButton mic = (ImageButton) this.micButton;
        mic.setImageResource(R.drawable.ic_dw_mic);
        // The mic button returns to its start state, the reverse of what onStart sets.
        mic.setContentDescription("Start listening");
    }

    @Override
    public void onPartial(String partialOriginal) {
        MainActivity act = (MainActivity) this.activity;
        TextView status = (TextView) this.statusView;
        MainActivity.clearCompoundDrawables(status);
        status.setText(partialOriginal);
        // Partial text only changes the status line; the listening flag and the other views are
        // left alone.
        status.setTextColor(act.checkColor);
    }

    @Override
    public void onTranslating() {
        MainActivity act = (MainActivity) this.activity;
        TextView status = (TextView) this.statusView;
        boolean listening = this.listening[0];
        // The label depends on the shared flag, so a translation after an error reads just
        // Translating.
        act.showBusyStatus(status, listening ? "Listening + translating" : "Translating");
    }

    @Override
    public void onVoiceState(int kind) {
        ImageButton voice = (ImageButton) this.voiceButton;
        MainActivity act = (MainActivity) this.activity;
        voice.setImageTintList(ColorStateList.valueOf(act.voiceColor(kind)));
        // Kinds 1, 2 and 3 map to personal, neural and phone voice descriptions; any other value,
        // including 0, reads as unavailable, while the tint comes from act.voiceColor for every
        // kind.
        voice.setContentDescription(
                kind == 1
                        ? act.localize("Personal voice is speaking")
                        : kind == 2
                                ? act.localize("Neural voice is speaking")
                                : kind == 3
                                        ? act.localize("Phone voice is speaking")
                                        : act.localize("Spoken translation voice is unavailable"));
    }

    @Override
    public void onStart() {
        MainActivity act = (MainActivity) this.activity;
        TextView status = (TextView) this.statusView;
        MainActivity.clearCompoundDrawables(status);
        this.listening[0] = true;
        status.setText("Listening");
        status.setTextColor(act.accentColor2);
        ImageButton mic = (ImageButton) this.micButton;
        // Switches the mic to its pause state and starts the meter, the reverse of onError.
        mic.setImageResource(R.drawable.ic_dw_pause);
        mic.setContentDescription("Pause listening");
        ((LoadingSpinnerView) this.levelMeter).setActive(true);
    }

    @Override
    public void onResult(String original, String translated, String tierCode) {
        MainActivity act = (MainActivity) this.activity;
        TextView status = (TextView) this.statusView;
        MainActivity.clearCompoundDrawables(status);
        TextView originalView = (TextView) this.originalView;
        originalView.setText(original);
        TextView translatedView = (TextView) this.translatedView;
        translatedView.setText(translated);
        // translated must not be null, since trim is called on it; the trimmed value is what gets
        // stored, and the speak button is enabled only when it has text.
        String trimmed = translated.trim();
        ((String[]) this.textHistory)[0] = trimmed;
        MainActivity.setEnabledDimmed(
                (ImageButton) this.speakButton, !trimmed.isEmpty());
        act.styleTranslationBadge(
                translatedView, CommunicatorUtils.translationTierOf(tierCode));
        // Scrolling is queued with post so it runs on a later pass of the UI loop, after the new
        // text has been set.
        originalView.post(new ViewScrollTask(originalView, 1));
        translatedView.post(new ViewScrollTask(translatedView, 1));
        // When not listening, the status keeps its previous text, with its compound drawables
        // already cleared above.
        if (this.listening[0]) {
            status.setText("Listening");
            status.setTextColor(act.accentColor2);
        }

        Spinner source = (Spinner) this.sourceSpinner;
        Spinner target = (Spinner) this.targetSpinner;
        EngineHealthStore holder = act.mediaPlayerHolder;
        // History is recorded only when the store exists; spinner selections pass through
        // String.valueOf, so a missing selection is stored as the text null.
        if (holder != null) {
            holder.addEntry(
                    String.valueOf(source.getSelectedItem()),
                    String.valueOf(target.getSelectedItem()),
                    original,
                    translated);
        }
        // The chat transcript is appended in every case, whether or not the history store exists.
        act.appendChatMessage(
                (LinearLayout) this.scrollLayout, (ScrollView) this.scrollView, original, translated);
    }

    @Override
    public void onOriginal(String original, boolean preserveStatus) {
        ((String[]) this.statusTexts)[0] = original;
        TextView originalView = (TextView) this.originalView;
        originalView.setText(original);
        originalView.post(new ViewScrollTask(originalView, 1));
        // Resetting the status only changes its text; its colour and compound drawables stay as
        // they were.
        if (!preserveStatus) {
            ((TextView) this.statusView).setText("Listening");
        }
    }
}
