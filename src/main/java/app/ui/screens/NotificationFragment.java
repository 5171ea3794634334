/*
 * Shows a notification's title and link under the home activity's toolbar: the view is inflated,
 * padded down by the toolbar's height, then filled from the arguments.
 */
package app.ui.screens;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.teldera.barcelonametro.R;

/**
 * The debug panel's notification page: a notification's title and its link (args notificationTitle,
 * notificationLink).
 */
public class NotificationFragment extends BaseFragment {
    public static final String TAG = "NotificationFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // The top padding becomes the toolbar's current height, so the content starts below it; a
        // toolbar not yet laid out reports 0 and adds no padding.
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());
        // Without arguments, both text views keep whatever text the layout gives them.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.notification_title)).setText(getArguments().getString("notificationTitle"));
            TextView link = view.findViewById(R.id.notification_link);
            link.setText(getArguments().getString("notificationLink"));
            // Only the web addresses in the link text become tappable spans.
            Linkify.addLinks(link, Linkify.WEB_URLS);
        }
        return view;
    }
}
