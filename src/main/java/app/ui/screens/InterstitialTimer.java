/*
 * Countdown timer that ignores its ticks and, once the full duration has run, clears the home
 * activity's interstitialRestricted flag.
 */
package app.ui.screens;

import android.os.CountDownTimer;

import app.network.servertest.AppLog;
import uk.co.teldera.isubway.ui.HomeActivity;

public class InterstitialTimer extends CountDownTimer {

    public final HomeActivity activity;

    public InterstitialTimer( HomeActivity activity , long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        AppLog.log( "HomeActivity" , "interstitial restriction lifted" );
        // Cleared only here, so cancelling the timer before it finishes leaves the flag set.
        activity.interstitialRestricted =false;
    }
}
