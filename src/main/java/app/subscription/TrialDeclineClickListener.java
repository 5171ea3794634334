/*
 * Click listener for the trial's decline button; it calls finishTrial, which closes the offer and
 * is guarded against repeat taps.
 */
package app.subscription;

import android.view.View;

public final class TrialDeclineClickListener implements View.OnClickListener {

    public final FreeTrialView trial;

    public TrialDeclineClickListener(FreeTrialView trial) {
        this.trial = trial;
    }

    @Override
    public final void onClick(View v) {
        trial.finishTrial();
    }
}
