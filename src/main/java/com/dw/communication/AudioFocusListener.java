/*
 * Audio focus callback whose branch is chosen by the kind fixed at construction; no branch changes
 * state in response to the focus change value.
 */
package com.dw.communication;

import android.media.AudioManager;

import java.util.HashMap;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Picks the branch in onAudioFocusChange: 0, 1, or any other value for the last case.
         */
        public final int kind;

        public AudioFocusListener(int kind) {
            this.kind = kind;
        }

        private void noop(int ignored) {}

        // Focus changes are not acted on; each case only reads its owner's static state.
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (kind) {
                case 0: {
                    int callState = CallActivity.DEFAULT_STATE;
                    return;
                }
                case 1:
                    break;
                default: {
                    HashMap calls = CallRegistry.calls;
                    break;
                }
            }
        }

}
