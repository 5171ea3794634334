/*
 * Notification options screen with four radio choices: all day, weekdays, weekends or custom. The
 * starting choice comes from two static fields that newInstance sets from its arguments, so their
 * values outlive any single instance. Done and Cancel handling lives in listener classes that
 * receive this fragment, and Done also receives the radio group. Opening the screen also records
 * in shared preferences that the user has viewed it.
 */
package app.ui.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.analytics.Analytics;
import uk.co.teldera.barcelonametro.R;

public class NotificationSettingsFragment extends BaseFragment {
    /**
     * Stays null until newInstance receives arguments, and is then "" when "set_alerts" is absent.
     */
    public static String savedAlerts;
    /**
     * When true, onResume forces the custom radio on; onPause resets it.
     */
    public static boolean checked;
    public RadioButton customRadio;
    public String selectedOption;

    public static NotificationSettingsFragment newInstance(Bundle aArguments) {
        NotificationSettingsFragment   fragment = new NotificationSettingsFragment();
        if (aArguments != null) {
            fragment.setArguments(aArguments);
            NotificationSettingsFragment.checked = aArguments.getBoolean("check", false);
            NotificationSettingsFragment.savedAlerts = aArguments.getString("set_alerts", "");
        }
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceAreguments) {
        final View rootView = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        rootView.setPadding(rootView.getPaddingStart(),
                this.getHomeActivity().toolbar.getHeight(),
                rootView.getPaddingEnd(),
                rootView.getPaddingBottom());

        if (this.getActivity() != null) {
            this.getActivity().setTitle(this.getString(R.string.notification_options));
        }

        this.getHomeActivity().setDrawerEnabled(false);

        RadioGroup radioGroup = rootView.findViewById(R.id.radio_group);
        RadioButton all247 = rootView.findViewById(R.id.radio_button_247);
        RadioButton weekdays = rootView.findViewById(R.id.radio_button_weekdays);
        RadioButton weekends = rootView.findViewById(R.id.radio_button_weekends);
        this.customRadio = rootView.findViewById(R.id.radio_button_custom);
        // The comparison ignores case and uses the localized string resources. Example:
        // savedAlerts "" matches none of the three labels and selects custom, while null leaves
        // every radio unchecked.
        if (NotificationSettingsFragment.savedAlerts != null) {
            if (NotificationSettingsFragment.savedAlerts.equalsIgnoreCase(this.getString(R.string.all_day_alerts))) {
                all247.setChecked(true);
            } else if (NotificationSettingsFragment.savedAlerts.equalsIgnoreCase(this.getString(R.string.weekdays))) {
                weekdays.setChecked(true);
            } else if (NotificationSettingsFragment.savedAlerts.equalsIgnoreCase(this.getString(R.string.weekends))) {
                weekends.setChecked(true);
            } else {
                this.customRadio.setChecked(true);
            }
        }

        this.customRadio.setOnClickListener(new CustomNotificationsListener(this));

        Button doneButton = rootView.findViewById(R.id.done_button);
        Button cancelButton = rootView.findViewById(R.id.cancel_button);

        doneButton.setOnClickListener(new NotificationOptionsListener(this, radioGroup));

        cancelButton.setOnClickListener(new LineStatusCancelListener(this));

        if (this.getContext() != null) {
            // apply writes the viewed flag asynchronously; the write is skipped when there is no
            // context.
            SharedPreferences.Editor editor = this.getContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("HasUserViewedNotificationSettings", true);
            editor.apply();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset so later resumes do not re-select custom unless a new "check" argument arrives.
        NotificationSettingsFragment.checked = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Analytics.logFlurryEventTimed("Menu - Service Status - Notification Options", true);
        Bundle params = new Bundle();
        params.putString("is_forced", "false");
        Analytics.logFirebaseEventLogged("LineStatus_Notifications_Options", params);
        Analytics.setCurrentScreen(this,"Menu - Service Status - Notification Options");

        // Runs after onCreateView, so it overrides the choice derived from savedAlerts.
        if (NotificationSettingsFragment.checked) {
            this.customRadio.setChecked(true);
        }
    }

    @Override
    public boolean shouldIndex() {
        // Navigates to LineStatusFragment as a side effect before returning true.
        this.showMapFragment();
        return true;
    }

    @Override
    public void showMapFragment() {
        getHomeActivity().showFragment("LineStatusFragment", null, null);
    }
}
