/*
 * Reports audio mode changes to CallLifecycleTracker using one shared key. Any mode other than
 * MODE_NORMAL adds that blocker, and MODE_NORMAL removes it again.
 */
package com.dw.communication;

import android.media.AudioManager;

public final class AudioModeListener implements AudioManager.OnModeChangedListener {
    @Override
    public final void onModeChanged(int mode) {
        Object key = CallLifecycleTracker.audioModeKey;
        if (mode == AudioManager.MODE_NORMAL) {
            CallLifecycleTracker.removeBlocker(key);
        } else {
            CallLifecycleTracker.addBlocker(key);
        }
    }
}
