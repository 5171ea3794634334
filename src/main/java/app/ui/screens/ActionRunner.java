/*
 * Runs the host activity's pending action for a station info fragment, skipping it while the
 * fragment has no host and printing any exception the action throws.
 */
package app.ui.screens;

public class ActionRunner implements Runnable {
    public final StationInfoHoldFragment fragment;

    public ActionRunner(StationInfoHoldFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        try {
            if (fragment.getHomeActivity() != null) {
                fragment.getHomeActivity().runPendingAction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
