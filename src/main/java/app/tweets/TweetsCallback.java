/*
 * Handles the tweet feed response by parsing the JSON array at response.tweets into Tweet objects.
 * The parsed tweets replace the adapter's list on the listening status fragment, and the fragment
 * then refreshes its visibility. A parse failure takes the same error path as a network failure,
 * which logs and only refreshes visibility. Both paths act only while requestInProgress is set and
 * a listener exists, and they cast that listener to the status fragment.
 */
package app.tweets;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.network.servertest.AppLog;
import app.ui.screens.TwitterStatusFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.teldera.isubway.comms.HttpRequest;

public class TweetsCallback implements HttpRequest.RequestListener {
    
    public HttpRequest httpRequest;
    /**
     * Starts true, and once cleared, responses are still parsed but no longer touch the fragment.
     */
    public boolean requestInProgress = true;
    public TweetsListener listener;

    public TweetsCallback(TweetsListener updateListener){
        super();
        this.listener = updateListener;
    }
        
    @Override
    public void onError(HttpRequest request, Exception e) {
        AppLog.error("APPTWEETREQUEST","Tweet Request Failed, poor connection?");
        e.printStackTrace();
        if(requestInProgress && this.listener != null) {
            ((TwitterStatusFragment) this.listener).updateVisibility();
        }
    }
    
    @Override
    public void onSuccess(HttpRequest request, String result) {
        ArrayList<Tweet> newTweets;
        try {
            JSONObject root = new JSONObject(result);
            JSONObject response = root.getJSONObject("response");
            JSONArray tweets = response.getJSONArray("tweets");
            newTweets = parseTweets(tweets);
            AppLog.debug("APPJSON",tweets.toString());
        } catch (JSONException e) {
            // Malformed or incomplete JSON counts as a failed request, so the list already on
            // screen stays.
            onError(request, e);
            return;
        }
        
        if(requestInProgress && this.listener != null) {
            final TwitterStatusFragment fragment = (TwitterStatusFragment) this.listener;
            final TweetAdapter tweetAdapter = fragment.tweetAdapter;
            // The list is cleared and refilled in place because the adapter's list field is final.
            tweetAdapter.tweets.clear();
            tweetAdapter.tweets.addAll(newTweets);
            tweetAdapter.notifyDataSetChanged();
            fragment.updateVisibility();
        }
    }
    
    public static ArrayList<Tweet> parseTweets(JSONArray array) throws JSONException {
        ArrayList<Tweet> result = new ArrayList<>();
        // Once a tweet dated in the future is seen, every later tweet also gets the full date
        boolean future = false;
        for(int i=0;i<array.length();i++){
            JSONObject object = array.getJSONObject(i);
            Tweet tweet = new Tweet();
            tweet.userName = object.getString("user");

            // A missing or empty hi-res URL falls back to the standard one, which must exist or
            // the whole parse fails.
            String hiresIcon = object.optString("icon-url-hires");
            if (hiresIcon != null && hiresIcon.length() > 0) {
                tweet.iconUrl = hiresIcon;
            } else {
                tweet.iconUrl = object.getString("icon-url");
            }
            // The id must be present or the whole batch is rejected, but its value is not kept.
            object.getString("id");
            if ((System.currentTimeMillis()- Date.parse(object.getString("created-date")))/1000 < 0) {
                future = true;
            }
            long parsedTime = Date.parse(object.getString("created-date"));
            // Age in whole seconds. For example, a tweet 5,400 seconds old reaches the hour
            // branch, where 5400 / 3600 gives 1, so it shows "1h".
            long delta = (System.currentTimeMillis()-parsedTime)/1000;
            // Tweets dated in the future show a full UK-style date and time.
            if (delta < 0 || future) {
                Date date = new Date(parsedTime);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK);
                tweet.timeAgo = sdf.format(date);
            } else if (delta < 60) {
                tweet.timeAgo = delta + "s";
            } else if (delta < 3600) {
                delta = Math.round(delta / 60);
                tweet.timeAgo = delta + "m";
            } else if (delta < 86400) {
                delta = Math.round(delta / 3600);
                tweet.timeAgo = delta + "h";
            } else {
                Date date = new Date(parsedTime);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
                tweet.timeAgo = sdf.format(date);
            }

            String scrubbed = object.getString("text");
            // Only the &amp; entity is decoded, and any other entity stays as it arrives.
            tweet.text = scrubbed.replace("&amp;","&");
            result.add(tweet);
        }

        return result;
    }

    public interface TweetsListener {
    }
}
