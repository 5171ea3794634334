/*
 * Hosts the first-run onboarding flow. It sets up an edge-to-edge portrait window, feeds the
 * navigation-bar height and window insets into the layout, and shows the privacy fragment in the
 * container. Dialogs shown over it report back through onDismiss. That method completes onboarding
 * and closes the activity when a purchase exists or when OnboardingPrefs.dismissed is set;
 * otherwise the activity stays open. OnboardingPrefs.purchaseChecked is set on each resume and
 * cleared when a dismissal completes onboarding, and a timed analytics event spans each
 * resume–pause pair.
 */
package uk.co.teldera.isubway.onboarding;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import app.onboarding.InsetsListener;
import app.onboarding.NavBarObserver;
import app.onboarding.OnboardingPrefs;
import app.onboarding.OnboardingPrivacyFragment;
import app.subscription.SubscriptionViewModel;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;

public class OnboardingActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {
    public static final String logTag = OnboardingActivity.class.getSimpleName();

    /**
     * Created in onCreate before its navigation-bar height is observed.
     */
    public SubscriptionViewModel viewModel;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_onboarding);

        OnboardingPrefs config = OnboardingPrefs.getInstance();
        getSupportFragmentManager();
        // Fails fast with a NullPointerException if the prefs singleton is not available.
        Objects.requireNonNull( config );

        viewModel = new ViewModelProvider( this).get(SubscriptionViewModel.class);
        // Lets the layout extend behind the system bars; the container's insets listener set below
        // receives the window insets.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );

        Window window = getWindow();

        // The light navigation-bar flag exists from API 26 (O), so older versions keep the default
        // bar.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            int flags = window.getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            window.getDecorView().setSystemUiVisibility( flags );
        }

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );

        viewModel.getNavigationBarHeight().observe( this, new NavBarObserver (this) );

        findViewById( R.id.container).setOnApplyWindowInsetsListener( new InsetsListener(this) );

        // replace leaves only the privacy fragment in the container, and the transaction is not
        // added to the back stack.
        OnboardingPrivacyFragment fragment = new OnboardingPrivacyFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(
                R.id.container,
                fragment,
                OnboardingPrivacyFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.endTimedEvent("Onboarding"  );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set each time the activity resumes; onDismiss clears it once onboarding completes.
        OnboardingPrefs.purchaseChecked = true;
        Analytics.logFlurryEventTimed("Onboarding", true );
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity. It only pops a
        // fragment back-stack entry when there is one.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );

        if( getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        Analytics.logFlurryEvent( "Onboarding Back Pressed"  );
    }

    @Override
    public void onDismiss( DialogInterface dialog ) {

        AppLog.debug( logTag, "onDismiss, check purchase state and close if needed"  );
        // The purchase check comes first, so a purchase completes onboarding with true even if
        // dismissed is also set.
        if( BillingHandler.getInstance().hasPurchases()) {
            // Purchased -- close
            AppLog.debug( logTag, "dismissal, user purchased subscription"  );
            Analytics.setAnalyticsEnabled( this, true );
            Analytics.init( this);

            OnboardingPrefs.purchaseChecked = false;
            // true marks the purchase path; the dismissed path passes false.
            OnboardingPrefs.completeOnboarding( this, true );

            Analytics.logFirebaseEvent( "Welcome_Privacy_Accepted" );

            finish();
        }
        else {
            AppLog.debug( logTag, "dismissal, but not purchased"  );
            // We can check to see if the use opted for free with ads in onboarding:
            if( OnboardingPrefs.dismissed ) {
                // Was not purchased, but user opted for free with ads.
                AppLog.debug( logTag, "dismissal, and user has decided to skip free trial"  );
                // Cleared and followed by the same analytics setup as the purchase path; only the
                // completeOnboarding flag differs.
                OnboardingPrefs.purchaseChecked = false;
                AppLog.debug( logTag, "dismissal, xmode permission not required"  );
                Analytics.setAnalyticsEnabled( this, true );
                Analytics.init( this);
                OnboardingPrefs.completeOnboarding( this, false );

                Analytics.logFirebaseEvent( "Welcome_Privacy_Accepted" );

                finish();
            }
            else {
                // Neither condition holds, so the activity stays open on its current screen.
                AppLog.debug( logTag, "dismissal, but not purchased and not selected free with ads"  );

            }
        }
    }
}
