package app.ui.screens;

public class ActionRunner implements Runnable {
    public final StationInfoFragment2 fragment;

    public ActionRunner(StationInfoFragment2 fragment) {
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
