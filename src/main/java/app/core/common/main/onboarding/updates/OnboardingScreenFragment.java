package app.core.common.main.onboarding.updates;

import android.app.Fragment;

/** A page of the "what's new" pager; told when it is selected and when the pager has settled on it. */
public class OnboardingScreenFragment extends Fragment {

    public void onSelected() {
    }

    public void onActivated() {
    }
}
