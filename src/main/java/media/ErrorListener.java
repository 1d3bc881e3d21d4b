package media;

import android.media.MediaPlayer;
import android.util.Log;

/** Logs a failed one-shot player and releases it; the error counts as handled. */
public final class ErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.w("BeepManager", "Failed to beep " + what + ", " + extra);
        player.stop();
        player.reset();
        player.release();
        return true;
    }
}
