/*
 * Fragment that inflates the subscription title header and fills its title and description from
 * string resource ids passed in its arguments.
 */
package app.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;

public class SubscriptionTitleFragment extends Fragment {

    public static final String TAG = SubscriptionTitleFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.subscription_info_title, container, false);

        AppLog.log(TAG, "onCreateView");

        // Both ids must be present; a missing key reads as 0, which getString cannot resolve.
        final String title = getString(getArguments().getInt("title"));
        final String text = getString(getArguments().getInt("text"));

        TextView titleTV   = root.findViewById(R.id.subscription_info_title);
        TextView descTV    = root.findViewById(R.id.subscription_info_text);

        titleTV.setText(title);
        descTV.setText(text);

        // At mdpi density or lower (density 1.0 or less), the padding is removed so the text keeps
        // more room on small screens.
        final boolean isLowDensity = getResources().getDisplayMetrics().density <= 1f;
        if(isLowDensity) {
            titleTV.setPadding(0, 0, 0, 0);
            descTV.setPadding(0, 0, 0, 0);
        }

        return root;
    }
}
