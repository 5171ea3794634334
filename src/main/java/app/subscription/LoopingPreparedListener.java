/*
 * Stateless OnPreparedListener that turns on looping once a MediaPlayer is prepared; one INSTANCE
 * can be shared by players.
 */
package app.subscription;

import android.media.MediaPlayer;

/**
 * Makes the video media player loop.
 */
public final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {

    public static final LoopingPreparedListener INSTANCE = new LoopingPreparedListener();

    @Override
    public final void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
    }
}
