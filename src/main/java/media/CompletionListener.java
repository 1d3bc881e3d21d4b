package media;

import android.media.MediaPlayer;

/** Releases a one-shot player once its sound has played. */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer player) {
        player.stop();
        player.reset();
        player.release();
    }
}
