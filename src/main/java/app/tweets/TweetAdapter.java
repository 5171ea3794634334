/*
 * RecyclerView adapter for a list of tweets, filled from outside and then followed by a change
 * notification. Each row shows a profile image loaded by Glide, the user name, a relative time and
 * linkified text. The adapter is also the Linkify transform filter, so mention and hashtag links
 * are built from a prefix plus the captured word.
 */
package app.tweets;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.teldera.barcelonametro.R;

public class TweetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Linkify.TransformFilter {

    /**
     * Group 1 captures the word without its hash sign, e.g. "#metro" yields "metro" for the search
     * prefix.
     */
    public final Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_-]+)");
    public final Pattern mentionPattern = Pattern.compile("@([A-Za-z0-9_-]+)");
    public final Context context;
    public final ArrayList<Tweet> tweets = new ArrayList<>();

    public TweetAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return tweets.size();
    }

    @Override
    public long getItemId(int position) {
        if (this.tweets != null) {
            Tweet tweet = this.tweets.get(position);
            if(tweet != null) {
                // Ids come from the text's hash, so tweets with equal text get equal ids.
                return tweet.text.hashCode();
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Tweet item = tweets.get(position);
        if (item == null) {
            return;
        }
        // The cast holds because onCreateViewHolder only ever creates TweetViewHolder rows.
        TweetViewHolder tweetHolder = (TweetViewHolder) holder;
        Glide.with(context).load(item.iconUrl).into(tweetHolder.profileImage);
        tweetHolder.userScreenName.setText(item.userName);
        Linkify.addLinks(tweetHolder.userScreenName, mentionPattern, "http://www.twitter.com/",null,this);
        tweetHolder.tweetTime.setText(item.timeAgo);
        tweetHolder.tweetText.setText(item.text);
        // Web links go first because this mask-based call clears existing URL spans, while the two
        // pattern passes after it only add spans.
        Linkify.addLinks(tweetHolder.tweetText, Linkify.WEB_URLS);
        Linkify.addLinks(tweetHolder.tweetText, mentionPattern, "http://www.twitter.com/",null,this);
        Linkify.addLinks(tweetHolder.tweetText, hashtagPattern, "http://www.twitter.com/search/",null,this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tweet_item, parent, false);
        return new TweetViewHolder(view);
    }

    @Override
    public String transformUrl(Matcher match, String url) {
        // Returns the captured group, dropping the leading @ or #, e.g. "@user" becomes "user"
        // after the link prefix.
        return match.group(1);
    }

    /**
     * Holds the four row views, looked up once from the inflated tweet_item layout.
     */
    public class TweetViewHolder extends RecyclerView.ViewHolder {

        public final RoundedImageView profileImage;
        public final TextView userScreenName;
        public final TextView tweetTime;
        public final TextView tweetText;

        TweetViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.profile_image);
            userScreenName = view.findViewById(R.id.user_screen_name);
            tweetTime = view.findViewById(R.id.tweet_time);
            tweetText = view.findViewById(R.id.tweet_text);
        }
    }
}
