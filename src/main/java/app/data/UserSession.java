/*
 * Lazily created shared wrapper around the current FirebaseAuth user. It reports sign-in state,
 * email, display name and photo url, draws an avatar with the first letter of the name, and signs
 * out of Firebase, Twitter, Facebook and, when connected, Google. Registered SessionListener
 * objects are notified after a sign-out. Every getter reads FirebaseAuth afresh, so values follow
 * the current user without caching.
 */
package app.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

import app.analytics.Analytics;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.utils.Utils;

public class UserSession {
    public interface SessionListener {
        void onSessionChanged();
    }
    public static UserSession instance;
    public UserSession() {
        super();
    }

    public static UserSession getInstance() {
        if (UserSession.instance == null) {
            UserSession.instance = new UserSession();
        }

        return UserSession.instance;
    }

    // Draws a filled circle with the first letter of the user's display name
    public Bitmap createInitialsBitmap(int size) {
        // size is in dp and is converted to pixels. If 40 dp becomes 120 px, the circle is centred
        // at 60 with radius 59, so its edge stays inside the bitmap.
        int sizePx = ((int)Utils.convertDpToPixel(size));
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circlePaint = new Paint();
        Paint textPaint = new Paint();
        circlePaint.setColor(SubwayApplication.getAppContext().getColor(uk.co.teldera.barcelonametro.R.color.accent_colour));
        circlePaint.setAlpha(255);
        int half = sizePx / 2;
        int radius = half - 1;
        circlePaint.setAntiAlias(true);
        float centre = half;
        canvas.drawCircle(centre, centre, radius, circlePaint);
        String name = this.getDisplayName();
        // Without a display name only the circle is drawn.
        if(name != null && name.length() > 0) {
            String initial = name.substring(0, 1);
            textPaint.setColor(SubwayApplication.getAppContext().getColor(uk.co.teldera.barcelonametro.R.color.white));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // The text size is 1.5 times the radius, so a radius of 59 gives letters of about 88.5
            // px.
            textPaint.setTextSize(((float)(((double)radius) * 1.5)));
            float middle = canvas.getHeight() / 2;
            // ascent is negative, so subtracting half of ascent plus descent from the middle
            // centres the glyph vertically. The result is truncated to a whole pixel.
            float baseline = ((float)(((int)(middle - ((textPaint.descent() + textPaint.ascent()) / 2f)))));
            canvas.drawText(initial, centre, baseline, textPaint);
        }

        return bitmap;
    }

    public FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Returns null when nobody is signed in.
     */
    public String getEmail() {
        String email = null;
        if(FirebaseAuth.getInstance().getCurrentUser() == null) {
        }
        else {
            email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        }

        return email;
    }

    public String getDisplayName() {
        String displayName = null;
        if(FirebaseAuth.getInstance().getCurrentUser() == null) {
        }
        else {
            displayName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        }

        return displayName;
    }

    public String getPhotoUrl() {
        if(FirebaseAuth.getInstance().getCurrentUser() == null) {
            return null;
        }

        Uri photoUrl = FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl();
        // Accounts without a profile picture have no photo url
        if(photoUrl == null) {
            return null;
        }

        String url = photoUrl.toString();
        // Removes the "_normal" marker from the url, so ".../photo_normal.jpg" becomes
        // ".../photo.jpg".
        if(url.contains("_normal")) {
            url = url.replace("_normal", "");
        }

        return url;
    }

    /**
     * True only when a default Firebase app is available and it has a current user.
     */
    public boolean isSignedIn() {
        return !(FirebaseApp.getInstance() == null || FirebaseAuth.getInstance().getCurrentUser() == null);
    }
    /**
     * Callers add listeners to this list directly; notifyListeners skips null entries.
     */
    public final ArrayList<SessionListener> listeners = new ArrayList<>();

    public final void notifyListeners() {
        for (SessionListener listener : listeners) {
            if (listener != null) {
                listener.onSessionChanged();
            }
        }
    }

    /**
     * client must be non-null. The Google sign-out runs only while the client is connected, and
     * its result is not used. Listeners are notified straight away, before the Google call
     * completes, and a signed-out analytics event is logged last.
     */
    public void signOut(GoogleApiClient client) {
        FirebaseAuth.getInstance().signOut();
        com.twitter.sdk.android.core.TwitterCore.getInstance().getSessionManager().clearActiveSession();

        com.facebook.login.LoginManager.getInstance().logOut();
        if(client.isConnected()) {
            Auth.GoogleSignInApi.signOut(client).setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    Status status;
                    status = ((Status)result);
                }
            });
        }
        this.notifyListeners();

        Bundle bundle = new Bundle();
        bundle.putString("Firebase_signed_out", "Firebase_signed_out");
        Analytics.logFirebaseEventLogged("Firebase_signed_out", bundle);
    }
}
