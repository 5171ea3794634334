/*
 * Lists tweets fetched from the app's server, with a dismissible follow card and pull-to-refresh.
 * loadTweets creates a new TweetsCallback that reports to this fragment, cancels the previous
 * loader's request and starts a fresh HTTP request. onResume calls loadTweets each time the screen
 * returns; onPause cancels the current request and clears the loader's listener. updateVisibility
 * switches between the list and an empty message and stops the spinner. The follow card's
 * dismissed state and a first-visit flag live in SharedPreferences.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import app.network.servertest.TouchListener;
import app.tweets.TweetAdapter;
import app.tweets.TweetsCallback;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

public class TwitterStatusFragment extends BaseFragment implements TweetsCallback.TweetsListener, SwipeRefreshLayout.OnRefreshListener {
    public static final int initialPosition = 0;
    public CardView twitterCard;
    public TweetsCallback tweetLoader;
    public RecyclerView tweetList;
    public TweetAdapter tweetAdapter;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyText;

    @Override
    public void onRefresh() {
        loadTweets();
    }

    /**
     * With zero items the empty text replaces the list; otherwise the list shows. Either way the
     * spinner stops, and this is the only method in the class that stops it.
     */
    public final void updateVisibility() {
        if (tweetAdapter.getItemCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            tweetList.setVisibility(View.GONE);
        } else {
            tweetList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        swipeRefresh.setRefreshing(false);
    }

    public final void loadTweets() {
        swipeRefresh.setRefreshing(true);
        TweetsCallback loader = new TweetsCallback(this);
        // Takes the old loader's request before tweetLoader is replaced, so the old request can
        // still be cancelled below.
        HttpRequest request = tweetLoader != null ? tweetLoader.httpRequest : null;
        tweetLoader = loader;
        String url = BaseUrlHelper.buildUrl(getString(R.string.config_tweets_url_suffix), null);
        // With a null URL nothing is started and the previous request is left as it is, although
        // tweetLoader already points to the new loader.
        if (url != null) {
            if (request != null) {
                request.cancel();
            }
            loader.httpRequest = new HttpRequest(loader);
            AppLog.info("APPTWEETREQUEST", "Making Tweet Request");
            loader.httpRequest.start(url, 30000);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(getString(R.string.twitter_status_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes the items already in the menu, so this screen shows no option items.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.twitter_status_activity_layout, container, false);
        rootView.setPadding(rootView.getPaddingStart(), getHomeActivity().toolbar.getHeight(), rootView.getPaddingEnd(), rootView.getPaddingBottom());
        twitterCard = (CardView) rootView.findViewById(R.id.mapway_twitter_card);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.twitter_swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.accent_colour);
        tweetList = (RecyclerView) rootView.findViewById(R.id.tweet_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        tweetList.setLayoutManager(mLayoutManager);
        tweetAdapter = new TweetAdapter(getContext());
        // Must come before setAdapter; RecyclerView refuses to change stable-id mode once the
        // adapter has registered observers.
        tweetAdapter.setHasStableIds(true);
        tweetList.setAdapter(tweetAdapter);
        emptyText = (TextView) rootView.findViewById(R.id.tweet_list_empty);
        ImageView accountImage = (ImageView) rootView.findViewById(R.id.twitter_account_image);
        Button followButton = (Button) rootView.findViewById(R.id.follow_mapway_button);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String btnMapWay = new StringBuilder("http://www.twitter.com/").append(getString(R.string.twitter_account)).toString();
                AppLog.log("TwitterStatusFragment", "launch twitter url " + btnMapWay);
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(btnMapWay));
                // If no app can handle the VIEW intent, startActivity throws; the exception is
                // only printed, so the tap has no visible effect.
                try {
                    startActivity(webIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Swipe gestures on the card go to TwitterTouchCallback, which hides the card and records
        // the dismissal.
        twitterCard.setOnTouchListener(new TouchListener(twitterCard, null, new TwitterTouchCallback(this)));
        // Setting a click listener also makes the card clickable, so the card consumes clicks
        // without acting on them.
        twitterCard.setOnClickListener(NoOpClickListener.INSTANCE);
        // Reads the flag that TwitterTouchCallback.onDismiss writes, so a card swiped away once
        // stays hidden on later visits.
        if (getHomeActivity().getSharedPreferences("twitterCardPrefs", 0).getBoolean("Twitter Card Dismissed", false)) {
            twitterCard.setVisibility(View.GONE);
        } else {
            twitterCard.setVisibility(View.VISIBLE);
        }

        final SharedPreferences prefs = getHomeActivity().getSharedPreferences("firebasecounters", 0);
        // The event fires only while visitedTwitter is unset, and the flag is set unconditionally
        // just below, so it is logged on the first view creation only; Days_Since_Install falls
        // back to 0 when absent.
        if (!prefs.getBoolean("visitedTwitter", false)) {
            Bundle firebaseAnalyticsBundle = new Bundle();
            firebaseAnalyticsBundle.putInt("Days_Since_Install", prefs.getInt("Days_Since_Install", 0));
            Analytics.logFirebaseEventLogged("First_Time_Travel_Alerts", firebaseAnalyticsBundle);
        }

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("visitedTwitter", true);
        editor.apply();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again each time the screen resumes; any request still running is cancelled
        // inside loadTweets.
        loadTweets();
        Analytics.logFlurryEventTimed("Twitter Screen", true);
    }

    @Override
    public void onPause() {
        // tweetLoader is non-null here, because onResume runs before onPause and loadTweets
        // assigns tweetLoader before its URL check.
        TweetsCallback loader = tweetLoader;
        HttpRequest request = loader.httpRequest;
        if (request != null) {
            request.cancel();
            // The listener and progress flag are cleared only when a request exists; a loader that
            // never started keeps its listener.
            loader.listener = null;
            loader.requestInProgress = false;
        }
        Analytics.endTimedEvent("Twitter Screen");
        // Replaces the inherited extras map with a new empty one and logs it with the event.
        Analytics.logFlurryEventWithParams("Twitter Screen", extras = new HashMap<>());
        super.onPause();
    }
}
