/*
 * Shows the updates onboarding as a swipeable pager with one page per screen type listed by
 * OnboardingUpdatesManager. A dot indicator is shown below the pages, and a continue button takes
 * its place on the last page. screenFragments is the shared index of page fragments. The adapter
 * fills it as pages are instantiated, onCreate refills it from the tags saved in
 * onSaveInstanceState, and the page listener calls onSelected on selection and onActivated once
 * scrolling settles. Both controls are hidden whenever a purchase exists, and the window is put in
 * sticky immersive mode on each resume.
 */
package uk.co.teldera.isubway.onboarding.updates;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentPagerAdapter;

import app.analytics.Analytics;
import app.core.common.main.onboarding.updates.ContinueClickListener;
import app.core.common.main.onboarding.updates.OnboardingScreenFragment;
import app.core.common.main.onboarding.updates.RemoveAdsScreenFragment;
import app.core.common.main.onboarding.updates.UiVisibilityListener;
import app.core.common.main.onboarding.updates.WhatsNewScreenFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.utils.Utils;

public class OnboardingUpdatesActivity extends AppCompatActivity {

    /**
     * Indexed by page position; an entry stays null until the adapter instantiates that page or
     * restore finds it.
     */
    public OnboardingScreenFragment[] screenFragments;

    public static final int INITIAL_PAGE = 0;
    /**
     * Set in onPageSelected and read when scrolling goes idle, so onActivated reaches the newly
     * selected page.
     */
    public int currentPage;
    /**
     * Set by a selection and cleared after the first idle state, so onActivated runs once per
     * selection.
     */
    public boolean awaitingSettle;

    public PageIndicatorView pageIndicator;
    public Button continueButton;
    /**
     * Reloaded from the asset file on every getItem call; it keeps its earlier value, possibly
     * null, if reading or parsing fails.
     */
    public JSONArray screens;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.onboarding_pager_activity_layout);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( new UiVisibilityListener (this));

        // The array length matches the adapter count, which reads the size of the same list.
        int screenTypeCount = OnboardingUpdatesManager.getInstance().screenTypes.size();
        screenFragments = new OnboardingScreenFragment[screenTypeCount];

        if( savedInstanceState != null) {
            String[] fragmentTags = savedInstanceState.getStringArray( "tags");
            if( fragmentTags != null) {
                // Tags were saved by position, so index i maps back to the same page. A tag with
                // no matching fragment leaves that slot null.
                for( int i = 0; i < fragmentTags.length; i++) {
                    Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTags[i]);
                    if( fragment != null) {
                        screenFragments[i] = ( OnboardingScreenFragment ) fragment;
                    }
                }
            }
        }

        pageIndicator = findViewById(R.id.page_indicator_container );
        pageIndicator.setInteractiveAnimation(true );
        pageIndicator.setDynamicCount(true );
        pageIndicator.setAnimationType( AnimationType.FILL );
        pageIndicator.setRadius(Utils.convertDpToPixel( 12 ));
        pageIndicator.setUnselectedColor(getColor(R.color.white ));
        pageIndicator.setSelectedColor(getColor(R.color.white));
        pageIndicator.setPadding(Utils.convertDpToPixel( 16 ));
        // The count comes from the same list, so the last dot index equals the continue-page
        // position checked in updatePageControls.
        pageIndicator.setCount(screenFragments.length );
        // Divides 8 by the display density and truncates; for example, 8 / 2.625 = 3.05 gives 3.
        pageIndicator.setStrokeWidth( (int) (8 / SubwayApplication.getAppContext().getResources().getDisplayMetrics().density ));
        continueButton = findViewById( R.id.onboarding_updates_continue_button );
        // Hidden first, then updatePageControls(INITIAL_PAGE) decides. With a single page,
        // position 0 is already the last, so the button shows at once.
        continueButton.setVisibility(View.GONE);
        updatePageControls(INITIAL_PAGE);

        ViewPager viewPager = findViewById( R.id.onboarding_pager );
        viewPager.setAdapter( new ScreenPagerAdapter( getFragmentManager() ) );
        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled( int i, float v, int i1 ) { /* Unused */}
            @Override public void onPageSelected( int position ) {
                updatePageControls( position );
                // The flag is raised before onSelected runs; onActivated follows later, in
                // onPageScrollStateChanged.
                awaitingSettle = true;
                currentPage = position;
                screenFragments[position].onSelected();
            }

            @Override public void onPageScrollStateChanged( int state ) {
                // Wait for settling on the new page before triggering onActivated against relevant fragment
                if( awaitingSettle && state == ViewPager.SCROLL_STATE_IDLE ) {
                    // Idle states reached without a new selection do nothing, because the flag is
                    // already false.
                    screenFragments[currentPage].onActivated();
                    awaitingSettle = false;
                }
            }
        } );

        continueButton.setOnClickListener( ContinueClickListener.instance );
        // Applied last, so a purchase hides both controls even after setup has shown one of them.
        updateControlVisibility();
    }

    /**
     * The last position (count − 1) swaps the indicator for the continue button; with 3 pages,
     * position 2 shows the button. Purchase state is checked afterwards and can hide both.
     */
    public final void updatePageControls( int position ) {
        pageIndicator.setSelected( position );
        if( position == pageIndicator.getCount() - 1) {
            // enable the continue button.
            pageIndicator.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
        }
        else {
            pageIndicator.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
        }
        updateControlVisibility();
    }

    /**
     * It only hides; without a purchase, the visibility set by updatePageControls stays as it is.
     */
    public final void updateControlVisibility() {
        if( BillingHandler.getInstance().hasPurchases()) {
            // Hide things that don't apply from this pager
            pageIndicator.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
        }
    }

    public class ScreenPagerAdapter extends FragmentPagerAdapter {
        public ScreenPagerAdapter( FragmentManager fm ) { super(fm); }

        @Override
        public int getCount() {
            // Uses the same list as the array size in onCreate, so every position stays within
            // screenFragments.
            return (OnboardingUpdatesManager.getInstance().screenTypes.size());
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            // the adapter retrieves and attaches the page it has, or adds the new one getItem makes
            Fragment fragment = ( Fragment ) super.instantiateItem( container, position );

            OnboardingScreenFragment screenFragment = ( OnboardingScreenFragment ) fragment;
            // Recording here covers both new and reattached fragments, which keeps the array
            // current after the activity is recreated.
            screenFragments[position] = screenFragment;

            return( screenFragment);
        }

        @Override
        public Fragment getItem( int position ) {
            Fragment fragment;
            {
                // The position indexes both the screen-type list and the JSON screens array, so
                // their orders must match.
                OnboardingUpdatesManager.OnBoardingUpdatesScreenType screenType = OnboardingUpdatesManager.getInstance().screenTypes.get(position);

                try {
                    String json = Utils.readStream(SubwayApplication.getAppContext().getAssets().open("onboarding/onboardingUpdates.json"));
                    JSONObject rootJSON = new JSONObject(json);
                    screens = rootJSON.optJSONArray("screens");
                }catch (Exception e){
                    e.printStackTrace();
                }

                switch( screenType ){
                    case WHATS_NEW:
                        // Reads the JSON entry at the same position as the page; missing keys give
                        // empty text instead of failing.
                        JSONObject screenDetails = screens.optJSONObject(position);
                        String screenText = screenDetails.optString("screenText");
                        String image = screenDetails.optString("screenImage");
                        fragment = new WhatsNewScreenFragment();
                        Bundle args = new Bundle();
                        args.putString("whatsNewScreenText", screenText);
                        args.putString("whatsNewScreenImage", image);
                        fragment.setArguments(args);
                        break;
                    // This screen takes no arguments and does not use the JSON.
                    case REMOVE_ADS:
                        fragment = new RemoveAdsScreenFragment();
                        break;
                    default:
                        // Screen types without a case get no fragment.
                        fragment = null;
                }
            }

            return fragment;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logFlurryEventTimed( "Onboarding Updates Screen", true );
        // The immersive flags are set on every resume, not only when the activity is created.
        applyImmersiveMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.endTimedEvent( "Onboarding Updates Screen" );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // Saves each page fragment's tag by position for onCreate to look up; slots without a
        // fragment are saved as null.
        if( screenFragments != null ) {
            String[] tags = new String[screenFragments.length];
            for( int i = 0; i < screenFragments.length; i++ ) {
                if( screenFragments[i] != null ) {
                    tags[i] = screenFragments[i].getTag();
                }
            }
            outState.putStringArray( "tags", tags );
        }
        super.onSaveInstanceState( outState );
    }

    public void applyImmersiveMode() {
        // ORs onto the current flags so flags already set are kept; IMMERSIVE_STICKY makes bars
        // that are swiped in hide again on their own.
        int flags = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility( flags );
    }

    @Override
    public void onBackPressed() {
        // Back is consumed without calling super, so it neither leaves the activity nor moves to
        // an earlier page; it only logs.
        Analytics.logFlurryEvent( "Onboarding Updates Back Pressed"  );
    }
}
