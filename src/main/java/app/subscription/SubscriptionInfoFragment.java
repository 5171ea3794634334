/*
 * Fragment that builds an info card from its arguments: title and text string ids, a drawable id,
 * and a pixel height that switches to a compact layout when the space is small.
 */
package app.subscription;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;

public class SubscriptionInfoFragment extends Fragment {

    public static final String TAG = SubscriptionInfoFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Converts pixels to dp using the system densityDpi; for example, 300 px at 480 dpi gives
        // 300 / 3 = 100 dp. A missing height reads as 0, and missing arguments throw.
        final int heightDp = (int) ((getArguments().getInt("height") / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f)));

        View root = inflater.inflate(R.layout.subscription_info, container, false);

        // Compact is used only for heights between 1 and 159 dp, so 0 (height not given) keeps the
        // full layout.
        if(heightDp < 160 && heightDp > 0) {
            // The full layout inflated above is discarded in this case.
            root = inflater.inflate(R.layout.subscription_info_compact, container, false);
        }

        // A freshly inflated view has not been measured, so this value is 0 and serves only the
        // log.
        final int heightPx = root.getHeight();
        AppLog.log(TAG, new StringBuilder("onCreateView height [")
                .append(heightPx).append("] dp[").append(heightDp).append("]").toString());

        final String title = getString(getArguments().getInt("title"));
        final String text = getString(getArguments().getInt("text"));

        TextView titleTV   = root.findViewById(R.id.subscription_info_title);
        TextView descTV    = root.findViewById(R.id.subscription_info_text);
        ImageView iconIV    = root.findViewById(R.id.subscription_info_image);

        titleTV.setText(title);
        descTV.setText(text);
        iconIV.setImageResource(getArguments().getInt("drawable"));
        iconIV.setContentDescription(title);

        return root;
    }
}
