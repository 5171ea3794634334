/*
 * Shows one of several full-screen promotion or nudge screens, chosen by the "eventLocation"
 * string extra, which is matched case-insensitively. onCreate picks the layout, fills in the text
 * and image, logs a view event, and for the two line-status nudges increments a display counter
 * stored in the "IxteVoPreferences" shared preferences. The positive button uses the same key to
 * open a target screen and then finishes; the negative button is handled by IxteVoDismissListener.
 * A back press logs a dismissal that reports the stored counter. When the line-status layout is
 * used, onResume pops its three icons in with staggered scale animations.
 */
package uk.co.teldera.isubway.ixtevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Objects;

import app.analytics.Analytics;
import app.ixtevo.IxteVoDismissListener;
import app.network.servertest.AppLog;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.Utils;

public class IxteVoActivity extends Activity {

	public static final String TAG = IxteVoActivity.class.getSimpleName();

	/**
	 * Set only from the intent extras in onCreate. Null means no screen-specific action is taken
	 * on click or dismissal.
	 */
	public String eventLocation;

	public RoundedImageView imageView;

	/**
	 * Set only for the "IxteVoLineStatusNudgeSeen" key. onResume treats all three being non-null
	 * as the signal to animate.
	 */
	public ImageView lineStatusTop;
	public ImageView lineStatusCentre;
	public ImageView lineStatusBottom;

	/**
	 * Built in onCreate for the line-status layout and started in onResume.
	 */
	public ScaleAnimation topAnimation;
	public ScaleAnimation centreAnimation;
	public ScaleAnimation bottomAnimation;


	/**
	 * The dismissal is logged after the default back handling, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		logDismissal();
	}

	/**
	 * Each known key logs a click and opens its target. Both the remove-ads and carriage-exits
	 * keys open the subscriptions screen.
	 */
	public final View.OnClickListener positiveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (eventLocation != null) {
				if (eventLocation.equalsIgnoreCase("IxteVoRoutePlanNotSeen")) {
					Analytics.logFlurryEvent("IxteVoClicked: Route Planner");
					Utils.openUrl(IxteVoActivity.this, getString(R.string.primary_scheme) + "://route");
				} else if (eventLocation.equalsIgnoreCase("IxteVoRemoveAdsSeen")) {
					Analytics.logFlurryEvent("IxteVoClicked: Remove ads");
					openHomeSubscriptions(IxteVoActivity.this);
				} else if (eventLocation.equalsIgnoreCase("IxteVoRoutePlanSeen")) {
					Analytics.logFlurryEvent("IxteVoClicked: Carriage exits");
					openHomeSubscriptions(IxteVoActivity.this);
				} else if (eventLocation.equalsIgnoreCase("IxteVoUpdateAppSeen")) {
					Analytics.logFlurryEvent("IxteVoClicked: Update App");
					Utils.openAppStore(getApplicationContext());
				} else if (eventLocation.equalsIgnoreCase("IxteVoMapClickSeen")) {
					Analytics.logFlurryEvent("IxteVoClicked: Map Tap");
					startActivity(new Intent(getApplicationContext(), HomeActivity.class));
				} else if (eventLocation.equalsIgnoreCase("IxteVoLineStatusLocationBasedNudgeSeen")) {
					// The count read here is the one onCreate already incremented and applied, so
					// on the third showing the event reports 3.
					openLineStatus(IxteVoActivity.this);
					int locationUserNudgedShown = getApplicationContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).getInt("LocationBasedLineStatusUserNudgeDisplays", 0);
					Bundle nudgeDetails = new Bundle();
					nudgeDetails.putInt("timeDisplayed", locationUserNudgedShown);
					Analytics.logFirebaseEventLogged("UserNudge_DeparturesLineStatus_Positive", nudgeDetails);
				} else if (eventLocation.equalsIgnoreCase("IxteVoLineStatusNudgeSeen")) {
					openLineStatus(IxteVoActivity.this);
					int userNudgedShown = getApplicationContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).getInt("LineStatusUserNudgeDisplays", 0);
					Bundle nudgeDetails = new Bundle();
					nudgeDetails.putInt("timeDisplayed", userNudgedShown);
					Analytics.logFirebaseEventLogged("UserNudge_LineStatus_Positive", nudgeDetails);
					Analytics.logFlurryEvent("IxteVoClicked: Line Status");
				}
			}
			// Runs for every click, including a null or unmatched key, so the screen always
			// closes.
			finish();

		}
	};

	public final View.OnClickListener negativeClickListener = new IxteVoDismissListener(this);

	/**
	 * Starts HomeActivity with the action "sub" and an empty extras bundle. The calling activity
	 * is not finished here.
	 */
	public static void openHomeSubscriptions(IxteVoActivity activity) {
		Objects.requireNonNull(activity);
		Intent launchIntent = new Intent(activity.getApplicationContext(), HomeActivity.class);
		launchIntent.setAction("sub");
		launchIntent.putExtras(new Bundle());
		activity.startActivity(launchIntent);
	}

	/**
	 * Builds a deep link from the primary_scheme string resource plus "://line-status" and opens
	 * it.
	 */
	public static void openLineStatus(IxteVoActivity activity) {
		Utils.openUrl(activity, activity.getString(R.string.primary_scheme) + "://line-status");
	}

	/**
	 * A non-null key that matches no branch gets the consumer flow layout with its buttons wired,
	 * but no text or image set. Extras without the key leave no layout set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			eventLocation = extras.getString("eventLocation");
			if (eventLocation != null) {
				if (eventLocation.equalsIgnoreCase("IxteVoLineStatusNudgeSeen")) {
					setContentView(R.layout.line_status_animation_layout);
				} else {
					setContentView(R.layout.consumer_flow_layout);
					// imageView is found only in this branch, so it stays null for the line-status
					// layout. Every branch below except the line-status one calls it.
					imageView = findViewById(R.id.consumer_flow_image);
					// Round only the top corners of the image.
					imageView.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.consumer_workflow_rounded_corner_roundedness),
							getResources().getDimensionPixelSize(R.dimen.consumer_workflow_rounded_corner_roundedness), 0, 0);
				}

				// Looked up in whichever layout was just set, so both layouts must contain these
				// ids.
				Button positiveButton = findViewById(R.id.consumer_flow_button_positive);
				positiveButton.setOnClickListener(positiveClickListener);
				Button negativeButton = findViewById(R.id.consumer_flow_button_negative);
				negativeButton.setOnClickListener(negativeClickListener);

				TextView title = findViewById(R.id.consumer_flow_title);
				TextView description = findViewById(R.id.consumer_flow_description);

				if (eventLocation.equalsIgnoreCase("IxteVoRoutePlanNotSeen")) {
					Analytics.logFlurryEvent("IxteVoViewed: Route Planner");
					title.setText(R.string.consumer_flow_route_planner_title);
					description.setText(R.string.consumer_flow_route_planner_description);
					positiveButton.setText(R.string.consumer_flow_route_planner_positive);
					imageView.setImageResource(R.drawable.cwc_routeplanner);
				} else if (eventLocation.equalsIgnoreCase("IxteVoRemoveAdsSeen")) {
					Analytics.logFlurryEvent("IxteVoViewed: Remove ads");
					title.setText(R.string.consumer_flow_remove_ads_title);
					description.setText(R.string.consumer_flow_remove_ads_description);
					positiveButton.setText(R.string.consumer_flow_remove_ads_positive);
					imageView.setImageResource(R.drawable.cwc_removeadverts);
				} else if (eventLocation.equalsIgnoreCase("IxteVoRoutePlanSeen")) {
					Analytics.logFlurryEvent("IxteVoViewed: Carriage exits");
					title.setText(R.string.consumer_flow_carriage_exits_title);
					description.setText(R.string.consumer_flow_carriage_exits_description);
					positiveButton.setText(R.string.consumer_flow_carriage_exits_positive);
					imageView.setImageResource(R.drawable.cwc_carriage_exits);
				} else if (eventLocation.equalsIgnoreCase("IxteVoUpdateAppSeen")) {
					Analytics.logFlurryEvent("IxteVoViewed: Update App");
					title.setText(R.string.consumer_flow_update_app_title);
					description.setText(R.string.consumer_flow_update_app_description);
					positiveButton.setText(R.string.consumer_flow_update_app_positive);
					imageView.setImageResource(R.drawable.cwc_updateapp);
				} else if (eventLocation.equalsIgnoreCase("IxteVoMapClickSeen")) {
					Analytics.logFlurryEvent("IxteVoViewed: Map Tap");
					title.setText(R.string.consumer_flow_map_click_title);
					description.setText(R.string.consumer_flow_map_click_description);
					positiveButton.setText(R.string.consumer_flow_map_click_positive);
					// Hides the negative button, so only the positive button or back can close
					// this screen.
					negativeButton.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.cwc_clickablemap);
				} else if (eventLocation.equalsIgnoreCase("IxteVoLineStatusLocationBasedNudgeSeen")) {
					// A missing last line gives "", which yields an empty line name in both the
					// event and the title.
					SharedPreferences sp = getApplicationContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);

					String lastLine = sp.getString("LastLineVisited", "");
					// The counter is bumped before showing; a stored 2 becomes 3, which is written
					// and logged.
					int locationUserNudgedShown = sp.getInt("LocationBasedLineStatusUserNudgeDisplays", 0) + 1;
					AppLog.log(TAG, "Location based nudge shown: " + String.valueOf(locationUserNudgedShown) + " times");
					SharedPreferences.Editor prefsEditor = sp.edit();
					prefsEditor.putInt("LocationBasedLineStatusUserNudgeDisplays", locationUserNudgedShown);
					prefsEditor.apply();
					Bundle nudgeDetails = new Bundle();
					// replace removes every occurrence, so "Victoria Line" becomes "Victoria".
					if (lastLine.contains(" Line")) {
						lastLine = lastLine.replace(" Line", "");
					}
					nudgeDetails.putString("lineName", lastLine);
					Analytics.logFirebaseEventLogged("UserNudge_DeparturesLineStatus", nudgeDetails);

					// The stripped line name is inserted into the formatted title resource.
					title.setText(String.format(getString(R.string.consumer_flow_line_status_location_based_nudge_title), lastLine));
					description.setText(R.string.consumer_flow_line_status_location_based_nudge_description);
					positiveButton.setText(R.string.consumer_flow_line_status_positive);
					imageView.setImageResource(R.drawable.cwc_line_status_location);
				} else if (eventLocation.equalsIgnoreCase("IxteVoLineStatusNudgeSeen")) {
					// Inflating the layout again replaces the views wired above, so the buttons
					// must be looked up and given their listeners a second time.
					setContentView(R.layout.line_status_animation_layout);
					Button positiveLineButton = findViewById(R.id.consumer_flow_button_positive);
					positiveLineButton.setOnClickListener(positiveClickListener);
					Button negativeLineButton = findViewById(R.id.consumer_flow_button_negative);
					negativeLineButton.setOnClickListener(negativeClickListener);

					lineStatusTop = findViewById(R.id.live_status_top);
					lineStatusCentre = findViewById(R.id.live_status_centre);
					lineStatusBottom = findViewById(R.id.live_status_bottom);

					// Hidden until the pop-in animations run in onResume.
					lineStatusTop.setVisibility(View.INVISIBLE);
					lineStatusCentre.setVisibility(View.INVISIBLE);
					lineStatusBottom.setVisibility(View.INVISIBLE);

					// Each icon grows from zero to full size about its own centre over 500 ms. The
					// overshoot interpolator makes it pass full size briefly before settling.
					topAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					topAnimation.setDuration(500);
					topAnimation.setInterpolator(new OvershootInterpolator());
					centreAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					centreAnimation.setDuration(500);
					centreAnimation.setInterpolator(new OvershootInterpolator());
					bottomAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					bottomAnimation.setDuration(500);
					bottomAnimation.setInterpolator(new OvershootInterpolator());

					SharedPreferences sp = getApplicationContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
					// Same read, increment and apply pattern as the location-based counter, but
					// under a separate key.
					int userNudgedShown = sp.getInt("LineStatusUserNudgeDisplays", 0) + 1;
					SharedPreferences.Editor prefsEditor = sp.edit();
					prefsEditor.putInt("LineStatusUserNudgeDisplays", userNudgedShown);
					AppLog.log(TAG, "Line status nudge shown: " + String.valueOf(userNudgedShown) + " times");
					prefsEditor.apply();

					Analytics.logFlurryEvent("IxteVoViewed: Line Status Nudge");
					Analytics.logFirebaseEvent("UserNudge_LineStatus");

					// A caller that reports the nudge was shown last time gets the alternative
					// negative-button text.
					if (extras.getBoolean("nudgeShownLastTime")) {
						negativeLineButton.setText(R.string.dont_show_button_text);
					}
				}
			}
		} else {
			// With no extras at all, the layout is set and the activity closes at once.
			setContentView(R.layout.consumer_flow_layout);
			finish();
		}
	}

	/**
	 * Returns early for a null key. Each known key logs a dismissal. The two line-status keys also
	 * send a Firebase negative event carrying the stored display count, which is read and not
	 * incremented here.
	 */
	public final void logDismissal() {
		if (eventLocation == null) {
			return;
		}
		SharedPreferences sp = getApplicationContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
		if (eventLocation.equalsIgnoreCase("IxteVoRoutePlanNotSeen")) {
			Analytics.logFlurryEvent("IxteVoDismissed: Route Planner");
		} else if (eventLocation.equalsIgnoreCase("IxteVoRemoveAdsSeen")) {
			Analytics.logFlurryEvent("IxteVoDismissed: Remove ads");
		} else if (eventLocation.equalsIgnoreCase("IxteVoRoutePlanSeen")) {
			Analytics.logFlurryEvent("IxteVoDismissed: Carriage exits");
		} else if (eventLocation.equalsIgnoreCase("IxteVoUpdateAppSeen")) {
			Analytics.logFlurryEvent("IxteVoDismissed: Update App");
		} else if (eventLocation.equalsIgnoreCase("IxteVoMapClickSeen")) {
			Analytics.logFlurryEvent("IxteVoDismissed: Map Tap");
		} else if (eventLocation.equalsIgnoreCase("IxteVoLineStatusLocationBasedNudgeSeen")) {
			int locationUserNudgedShown = sp.getInt("LocationBasedLineStatusUserNudgeDisplays", 0);
			Bundle nudgeDetails = new Bundle();
			nudgeDetails.putInt("timeDisplayed", locationUserNudgedShown);
			Analytics.logFirebaseEventLogged("UserNudge_DeparturesLineStatus_Negative", nudgeDetails);
			Analytics.logFlurryEvent(" IxteVoDismissed: Line Status");
		} else if (eventLocation.equalsIgnoreCase("IxteVoLineStatusNudgeSeen")) {
			int userNudgedShown = sp.getInt("LineStatusUserNudgeDisplays", 0);
			Bundle nudgeDetails = new Bundle();
			nudgeDetails.putInt("timeDisplayed", userNudgedShown);
			Analytics.logFirebaseEventLogged("UserNudge_LineStatus_Negative", nudgeDetails);
			Analytics.logFlurryEvent(" IxteVoDismissed: Line Status");
		}
	}

	/**
	 * Runs on every resume, so the icons animate again each time the screen returns to the
	 * foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (lineStatusCentre != null && lineStatusTop != null && lineStatusBottom != null) {
			// Pop in the centre icon first, then top and bottom staggered.
			lineStatusCentre.startAnimation(centreAnimation);
			lineStatusCentre.setVisibility(View.VISIBLE);
			// The handler is created on the main thread, which runs onResume, so the runnables run
			// there too. The top icon starts 150 ms after the centre icon and the bottom icon
			// after 300 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lineStatusTop.startAnimation(topAnimation);
					lineStatusTop.setVisibility(View.VISIBLE);
				}
			}, 150);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lineStatusBottom.startAnimation(bottomAnimation);
					lineStatusBottom.setVisibility(View.VISIBLE);
				}
			}, 300);
		}
	}
}
