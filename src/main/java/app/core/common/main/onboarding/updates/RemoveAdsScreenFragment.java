package app.core.common.main.onboarding.updates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.teldera.barcelonametro.R;

/** The "what's new" pager's last page for users without purchases: the app can be used without ads. */
public class RemoveAdsScreenFragment extends OnboardingScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_remove_ads_screen, container, false);
    }
}
