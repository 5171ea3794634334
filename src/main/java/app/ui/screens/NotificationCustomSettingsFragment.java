/*
 * Custom notification schedule editor in which seven day circles and six time switches edit two
 * in-memory lists, selectedDays and selectedTimes. Both lists are copied from
 * LineNotificationManager in onCreate, which must run before onCreateView reads them. Day presses
 * go through onPress and time changes through toggleTime; both end in updateDoneButton, which
 * keeps Done disabled while either list is empty. The Done and Cancel listeners receive this
 * fragment, and Cancel and the home button carry a "check" flag back to the notification settings
 * screen.
 */
package app.ui.screens;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import app.notify.LineNotificationManager;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.view.CircleButton;

public class NotificationCustomSettingsFragment extends BaseFragment implements CircleButton.OnPressListener {
    public CheckBox earlyMorningBox;
    public Button doneButton;
    /**
     * Mutable ArrayList copy of the manager's days, holding day keys such as "monday".
     */
    public List<String> selectedDays;
    /**
     * Time keys as plain strings; "All+Day" overrides the individual boxes in onCreateView.
     */
    public List<String> selectedTimes;
    public CheckBox rushAmBox;
    public CheckBox middayBox;
    public CheckBox rushPmBox;

    public CheckBox lateEveningBox;
    /**
     * Arguments are attached only when non-null.
     */
    public static NotificationCustomSettingsFragment newInstance(Bundle aArguments) {
        NotificationCustomSettingsFragment   fragment = new NotificationCustomSettingsFragment();
        if (aArguments != null) {
            fragment.setArguments(aArguments);
        }
        return fragment;
    }

    public final void updateDoneButton() {
        // Example: with "monday" selected but no times, alpha 125 of 255 dims the button to about
        // half and disables it; adding "Midday" restores full alpha and enables it.
        if (this.selectedTimes.size() == 0 || this.selectedDays.size() == 0) {
            this.doneButton.getBackground().setAlpha(125);
            this.doneButton.setEnabled(false);
            return;
        }
        this.doneButton.getBackground().setAlpha(255);
        this.doneButton.setEnabled(true);
    }
    /**
     * aDay is the key stored in selectedDays, aDayString is the short label shown, and
     * aDaysCircleRadius is used as both the width and the height in pixels.
     */
    public final void setupDayCircle(View aRootView, int aId, String aDay, String aDayString, int aDaysCircleRadius) {
        CircleButton weekDay = aRootView.findViewById(aId);

        // The initial selection mirrors whether the key is already in selectedDays.
        if (this.selectedDays.contains(aDay)) {
            weekDay.setSelected(true);
        } else {
            weekDay.setSelected(false);
        }
        weekDay.setTextSize(18);
        weekDay.setText(aDayString);
        weekDay.setId(aDay);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(aDaysCircleRadius, aDaysCircleRadius);
        weekDay.setLayoutParams(params);

        weekDay.setOnPressListener(this);
    }

    @Override
    public void onPress(CircleButton button) {
        // Toggles the pressed button's stringId in selectedDays, so the list never holds a
        // duplicate, and mirrors the change in the button's selected state.
        if (this.selectedDays.contains(button.stringId)) {
            this.selectedDays.remove(button.stringId);
            button.setSelected(false);
        } else {
            this.selectedDays.add(button.stringId);
            button.setSelected(true);
        }
        updateDoneButton();
    }

    /**
     * Only the three middle time boxes are cleared and disabled; early morning and late evening
     * stay usable.
     */
    public final void disableTimeOptions() {
        this.rushAmBox.setChecked(false);
        this.middayBox.setChecked(false);
        this.rushPmBox.setChecked(false);
        this.rushAmBox.setEnabled(false);
        this.middayBox.setEnabled(false);
        this.rushPmBox.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_custom_settings, container, false);
        // Top padding equals the toolbar height so the content starts below it.
        rootView.setPadding(rootView.getPaddingStart(),
                getHomeActivity().toolbar.getHeight(),
                rootView.getPaddingEnd(),
                rootView.getPaddingBottom());

        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.notification_options));
        }

        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // Example: a 1080 x 1920 portrait screen gives 1080 / 8 = 135 px, and seven circles
            // take 945 px; in landscape the smaller height is divided instead.
            int daysCircleRadius = width / 8;

            int height = size.y;
            if (height < width) {
                daysCircleRadius = height / 8;
            }

            setupDayCircle(rootView, R.id.circle_monday, "monday",  getString(R.string.monday_abv), daysCircleRadius);
            setupDayCircle(rootView, R.id.circle_tuesday, "tuesday",  getString(R.string.tuesday_abv), daysCircleRadius);
            setupDayCircle(rootView, R.id.circle_wednesday, "wednesday",  getString(R.string.wednesday_abv), daysCircleRadius);
            setupDayCircle(rootView, R.id.circle_thursday, "thursday",  getString(R.string.thursday_abv), daysCircleRadius);
            setupDayCircle(rootView, R.id.circle_friday, "friday",  getString(R.string.friday_abv), daysCircleRadius);
            setupDayCircle(rootView, R.id.circle_saturday, "saturday",  getString(R.string.saturday_abv), daysCircleRadius);
            setupDayCircle(rootView, R.id.circle_sunday, "sunday", getString(R.string.sunday_abv), daysCircleRadius);
        }

        this.earlyMorningBox = rootView.findViewById(R.id.early_morning_checkbox);
        this.rushAmBox = rootView.findViewById(R.id.rush_am_checkbox);
        this.middayBox = rootView.findViewById(R.id.midday_checkbox);
        this.rushPmBox = rootView.findViewById(R.id.rush_pm_checkbox);
        this.lateEveningBox = rootView.findViewById(R.id.late_evening_checkbox);
        Switch allDayBox = rootView.findViewById(R.id.all_day_checkbox);

        // With "All+Day" stored, the three middle boxes are unchecked and disabled, and early
        // morning and late evening keep their layout default.
        if (this.selectedTimes.contains("All+Day")) {
            allDayBox.setChecked(true);
            disableTimeOptions();
        } else {
            allDayBox.setChecked(false);

            // Each box is checked exactly when its key is in selectedTimes.
            if (this.selectedTimes.contains("Early+Morning")) {
                this.earlyMorningBox.setChecked(true);
            } else {
                this.earlyMorningBox.setChecked(false);
            }
            
            if (this.selectedTimes.contains("Rush+Hour+AM")) {
                this.rushAmBox.setChecked(true);
            } else {
                this.rushAmBox.setChecked(false);
            }

            if (this.selectedTimes.contains("Midday")) {
                this.middayBox.setChecked(true);
            } else {
                this.middayBox.setChecked(false);
            }

            if (this.selectedTimes.contains("Rush+Hour+PM")) {
                this.rushPmBox.setChecked(true);
            } else {
                this.rushPmBox.setChecked(false);
            }

            if (this.selectedTimes.contains("Late+Evening")) {
                this.lateEveningBox.setChecked(true);
            } else {
                this.lateEveningBox.setChecked(false);
            }
        }

        // Listeners are attached only after the initial checked states are set, so none of the
        // setChecked calls above reach them.
        this.earlyMorningBox.setOnCheckedChangeListener(new EarlyMorningCheckListener(this));

        this.rushAmBox.setOnCheckedChangeListener(new RushHourAmCheckListener(this));

        this.middayBox.setOnCheckedChangeListener(new MiddayCheckListener(this));

        this.rushPmBox.setOnCheckedChangeListener(new RushHourPmCheckListener(this));

        this.lateEveningBox.setOnCheckedChangeListener(new LateEveningListener(this));

        allDayBox.setOnCheckedChangeListener(new AllDayCheckedListener(this));

        this.doneButton =  rootView.findViewById(R.id.done_button);
        Button cancelButton = rootView.findViewById(R.id.cancel_button);

        // NotificationSettingsFragment.newInstance copies this "check" flag into its static
        // checked field.
        Bundle args = new Bundle();
        args.putBoolean("check", true);

        doneButton.setOnClickListener(new NotificationSettingsSaveListener(this));

        cancelButton.setOnClickListener(new CancelNotificationsListener(this, args));


        return rootView;
    }

    /**
     * Adds timeString when it is checked and absent, removes it when it is unchecked and present,
     * and otherwise leaves the list alone; e.g. ("Midday", true) sent twice stores only one copy.
     */
    public static void toggleTime(NotificationCustomSettingsFragment fragment, String timeString, boolean isChecked) {
        AppLog.debug("NotificationCustomSettingsFragment", "toggleTime " + timeString + ", " + isChecked);
        if (fragment.selectedTimes.contains(timeString) && !isChecked) {
            fragment.selectedTimes.remove(timeString);
            AppLog.debug("NotificationCustomSettingsFragment", "toggleTime remove");
        } else if (!fragment.selectedTimes.contains(timeString) && isChecked) {
            fragment.selectedTimes.add(timeString);
            AppLog.debug("NotificationCustomSettingsFragment", "toggleTime add");
        }
        fragment.updateDoneButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceAreguments) {
        super.onCreate(savedInstanceAreguments);
        setHasOptionsMenu(true);
        // Filled here so both lists exist before onCreateView reads them.
        this.selectedDays = new ArrayList<>(Arrays.asList(LineNotificationManager.getInstance().getDays()));
        this.selectedTimes = new ArrayList<>(Arrays.asList(LineNotificationManager.getInstance().getTimes()));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super's result is returned unchanged; the home case only adds navigation.
        boolean   retValue = super.onOptionsItemSelected(item);

        Bundle args = new Bundle();
        args.putBoolean("check", true);

        switch (item.getItemId()) {
        case android.R.id.home:
            getHomeActivity().showFragment("NotificationSettings", args, null);
            break;
        }
        return retValue;
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logFlurryEventTimed("Notification Settings Screen", true);
        Analytics.setCurrentScreen(this,"Menu - Service Status - Notification Options");
        if (getActivity() != null) {
            // Portrait is requested again on every resume.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        // Ends the timed event started in onResume.
        Analytics.endTimedEvent("Notification Settings Screen");
        super.onPause();
    }

    @Override
    public void showMapFragment() {
        // Returns to NotificationSettings without the "check" flag, unlike the home button and
        // Cancel.
        getHomeActivity().showFragment("NotificationSettings", null, null);
    }
}
