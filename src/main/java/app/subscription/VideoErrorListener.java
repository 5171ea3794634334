/*
 * Media player error handler that logs and reports the error code, then flags the fragment so
 * video playback is treated as blocked.
 */
package app.subscription;

import android.media.MediaPlayer;
import android.os.Bundle;

import app.analytics.Analytics;
import app.network.servertest.AppLog;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    public final SubscriptionDialogFragment fragment;

    public VideoErrorListener(SubscriptionDialogFragment fragment) {this.fragment = fragment;}

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.log(SubscriptionDialogFragment.TAG, "video setOnErrorListener what ["+what+"]");

        Bundle b = new Bundle();
        b.putInt("errorcode", what);
        Analytics.logFirebaseEventWithBundle("Sub_PurchaseScreen_VideoError", b);
        fragment.videoPlaybackBlocked = true;
        // Returning true tells MediaPlayer the error is handled, so its completion listener is not
        // called.
        return true;
    }
}
