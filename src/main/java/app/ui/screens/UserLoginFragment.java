/*
 * Shows the user's account screen. It has a signed-out panel offering Google, Facebook and Twitter
 * sign-in, and a signed-in panel with name, email, avatar, provider and the saved home and work
 * places. Each provider's flow ends in a Firebase signInWithCredential call with a
 * SignInResultListener. Results that come back as activity results are routed by request code to
 * the matching provider or place handler. updateAccountView redraws both panels from UserSession
 * and HomeWorkStore, and runs on resume, on session changes and when loading finishes. The
 * fragment registers with UserSession in onCreateView and unregisters in onDestroy.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Objects;

import app.analytics.Analytics;
import app.data.FavouritesManager;
import app.data.UserSession;
import app.network.servertest.AppLog;
import app.common.HomeWorkStore;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.ui.HomeActivity;

/**
 * As a session listener and a loaded callback, it only redraws the account view in both cases.
 */
public class UserLoginFragment extends BaseFragment implements UserSession.SessionListener, FavouritesManager.LoadedCallback {

    /**
     * Built once in onCreateView and auto-managed by the hosting activity until onDestroy stops
     * it. It is also handed to UserSession when signing out.
     */
    public GoogleApiClient googleApiClient;
    public CallbackManager callbackManager;
    public FirebaseAuth firebaseAuth;

    public LinearLayout loggedInContainer;
    public LinearLayout loggedOutContainer;

    public TextView accountNameView;
    public TextView accountEmailView;
    public ImageView avatarView;
    public TextView signInProviderView;
    public String providerId = "";
    public TextView homeStopView;
    public TextView workStopView;
    public ImageView homeRemoveButton;
    public ImageView workRemoveButton;

    /**
     * These provider SDK buttons are kept hidden but still carry the SDK callbacks and receive
     * forwarded activity results.
     */
    public TwitterLoginButton twitterLoginButton;
    public LoginButton facebookLoginButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(getString(R.string.profile));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedBundle) {
        View view = layoutInflater.inflate(R.layout.user_login_layout, container, false);
        // The top padding equals the toolbar's height at inflate time, so the content starts below
        // the toolbar.
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

        loggedInContainer = view.findViewById(R.id.user_logged_in_container);
        loggedOutContainer = view.findViewById(R.id.user_logged_out_container);

        TextView googleContinueWithTextView = (TextView) view.findViewById(R.id.google_signin_with);
        googleContinueWithTextView.setText(R.string.sign_in_with_google);
        // Bolds the provider name inside each localised sign-in label.
        boldProviderName(googleContinueWithTextView);
        TextView facebookContinueWithTextView = (TextView) view.findViewById(R.id.facebook_signin_with);
        facebookContinueWithTextView.setText(R.string.sign_in_with_facebook);
        boldProviderName(facebookContinueWithTextView);
        TextView twitterContinueWithTextView = (TextView) view.findViewById(R.id.twitter_signin_with);
        twitterContinueWithTextView.setText(R.string.sign_in_with_twitter);
        boldProviderName(twitterContinueWithTextView);

        facebookLoginButton = view.findViewById(R.id.login_button);
        // Both SDK buttons are hidden, and the custom layouts below take the clicks. The callbacks
        // registered on the hidden buttons still handle the results.
        facebookLoginButton.setVisibility(View.GONE);
        twitterLoginButton = (TwitterLoginButton) view.findViewById(R.id.login_button_twitter);
        twitterLoginButton.setVisibility(View.GONE);

        RelativeLayout googleSignInButton = (RelativeLayout) view.findViewById(R.id.google_signin_button);
        RelativeLayout facebookSignInButton = (RelativeLayout) view.findViewById(R.id.facebook_signin_button);
        RelativeLayout twitterSignInButton = (RelativeLayout) view.findViewById(R.id.twitter_signin_button);
        Button signOutButton = (Button) view.findViewById(R.id.sign_out_button);
        accountNameView = view.findViewById(R.id.user_account_name);
        accountEmailView = view.findViewById(R.id.user_account_email);
        avatarView = view.findViewById(R.id.user_account_avatar);

        signInProviderView = view.findViewById(R.id.sign_in_provider);
        TextView homeTitleView = view.findViewById(R.id.home_title);
        homeTitleView.setText(R.string.home);
        TextView workTitleView = view.findViewById(R.id.work_title);
        workTitleView.setText(R.string.work);
        TextView emailTitleView = view.findViewById(R.id.email_title);
        emailTitleView.setText(R.string.email);
        homeStopView = view.findViewById(R.id.home_stop);
        workStopView = view.findViewById(R.id.work_stop);
        LinearLayout workSelectLayout = view.findViewById(R.id.work_select);
        workSelectLayout.setOnClickListener(new WorkPlaceSearchListener(this));
        LinearLayout homeSelectLayout = view.findViewById(R.id.home_select);
        homeSelectLayout.setOnClickListener(new HomePlaceSearchListener(this));
        homeRemoveButton = view.findViewById(R.id.home_remove);
        homeRemoveButton.setOnClickListener(new HomeFavouriteRemoveListener(this));
        workRemoveButton = view.findViewById(R.id.work_remove);
        workRemoveButton.setOnClickListener(new FavouriteWorkListener(this));


        // Saved places are loaded only for a signed-in user. This fragment is passed as the
        // callback, and its onLoaded redraws the view.
        if(UserSession.getInstance().isSignedIn()){
            HomeWorkStore.loadPlaces(this);
        }

        firebaseAuth = FirebaseAuth.getInstance();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The client is built only once per fragment instance. enableAutoManage ties its
        // connection to the hosting activity, which must be a FragmentActivity for the cast to
        // succeed.
        if (googleApiClient == null) {
            this.googleApiClient = new GoogleApiClient.Builder(SubwayApplication.getAppContext())
                    .enableAutoManage((FragmentActivity) getContext(), new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            AppLog.info("UserLoginFragment", "Google Connection Failed");
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        }

        googleSignInButton.setOnClickListener(
                new GoogleSignInListener(this)
        );

        // The callback manager must exist before the button's callback is registered, and
        // onActivityResult forwards Facebook results to it.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.setReadPermissions("public_profile", "email");
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AppLog.debug("UserLoginFragment", "facebook:onSuccess:" + loginResult);
                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                // Firebase sign-in runs asynchronously. The flag and user property below are
                // written as soon as Facebook reports success, without waiting for Firebase.
                firebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(getActivity(), new SignInResultListener(UserLoginFragment.this));

                SharedPreferences prefs = getHomeActivity().getSharedPreferences("firebasecounters", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("loggedInWithFacebook", true);
                editor.apply();
                Analytics.setFirebaseUserProperty("Logged_in_via_Facebook", String.valueOf(true));
            }

            @Override
            public void onCancel() {
                AppLog.debug("UserLoginFragment", "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                AppLog.debug("UserLoginFragment", "facebook:onError " + error);
            }
        });

        facebookSignInButton.setOnClickListener(new FacebookLoginClickListener(this));

        // Handles results delivered to the hidden Twitter button. It follows the same steps as
        // TwitterLoginCallback but writes no preference or user property.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
            }

            @Override
            public void success(Result<TwitterSession> result) {
                final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                // Requesting the email first, then signing in to Firebase with the session's token
                new TwitterAuthClient().requestEmail(session, new Callback<String>() {
                    @Override
                    public void failure(TwitterException exception) {
                        exception.printStackTrace();
                        // the email is not used: sign in all the same
                        success(null);
                    }

                    @Override
                    public void success(Result<String> emailResult) {
                        // Completion is handled by SignInResultListener, and the email result is
                        // not read.
                        signInWithCredential(UserLoginFragment.this,
                                TwitterAuthProvider.getCredential(session.getAuthToken().token, session.getAuthToken().secret));
                    }
                });
            }
        });

        twitterSignInButton.setOnClickListener(new TwitterSignInClickListener(this));

        signOutButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sign-out is delegated to UserSession together with the Google client.
                        UserSession.getInstance().signOut(googleApiClient);
                    }
                }
        );

        firebaseAuth = FirebaseAuth.getInstance();

        // After registration, session changes redraw this view; onDestroy removes the listener
        // again.
        UserSession.getInstance().listeners.add(this);

        // Records that the account screen was seen, and only then rebuilds the drawer menu.
        SharedPreferences prefs = SubwayApplication.getAppContext().getApplicationContext().getSharedPreferences("account_prefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("viewed_account_screen", true);
        editor.apply();
        getHomeActivity().drawerMenu.rebuildMenu();
        // The first draw, so the correct panel shows before any callback arrives.
        updateAccountView();

        return view;
    }


    /**
     * Looks for Google, then Facebook, then Twitter, and bolds only the first match of the first
     * name found. For "Sign in with Google" the span runs from index 13 to 19, the six characters
     * of the word. The flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE. Text containing none of the
     * names is left unchanged.
     */
    public final void boldProviderName(TextView view) {

        if (view.getText().toString().contains("Google")) {
            StyleSpan BOLD = new StyleSpan(Typeface.BOLD);
            SpannableString str = new SpannableString(view.getText().toString());
            str.setSpan(BOLD, view.getText().toString().indexOf("Google"), view.getText().toString().indexOf("Google") + 6, 18);
            view.setText(str);
        } else if (view.getText().toString().contains("Facebook")) {
            StyleSpan BOLD = new StyleSpan(Typeface.BOLD);
            SpannableString str = new SpannableString(view.getText().toString());
            str.setSpan(BOLD, view.getText().toString().indexOf("Facebook"), view.getText().toString().indexOf("Facebook") + 8, 18);
            view.setText(str);
        } else if (view.getText().toString().contains("Twitter")) {

            StyleSpan BOLD = new StyleSpan(Typeface.BOLD);
            SpannableString str = new SpannableString(view.getText().toString());
            str.setSpan(BOLD, view.getText().toString().indexOf("Twitter"), view.getText().toString().indexOf("Twitter") + 7, 18);
            view.setText(str);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserSession.getInstance().listeners.remove(this);
        // Pairs with enableAutoManage in onCreateView and releases the client from the hosting
        // activity.
        googleApiClient.stopAutoManage(getHomeActivity());
    }

    /**
     * Starts the asynchronous Firebase sign-in, whose result goes to SignInResultListener, and
     * then redraws at once, so the redraw shows the state from before the sign-in completes. It is
     * static so the Twitter callbacks can call it with their fragment.
     */
    public static void signInWithCredential(UserLoginFragment fragment, AuthCredential credential) {
        fragment.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(fragment.getActivity(), new SignInResultListener(fragment));
        fragment.updateAccountView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAccountView();
        final Bundle bundle = new Bundle();
        bundle.putString("View_profile", "View Profile");
        // Logged on every resume, so each return to the screen is counted again.
        Analytics.logFirebaseEventLogged("View_profile", bundle);
    }

    public final void updateAccountView() {
        // Only one of the two panels is visible at a time, chosen by the session's signed-in
        // state.
        if (UserSession.getInstance().isSignedIn()) {
            loggedInContainer.setVisibility(View.VISIBLE);
            loggedOutContainer.setVisibility(View.GONE);
            //If we're signed in show the account details
            String avatarUrl = UserSession.getInstance().getPhotoUrl();
            FirebaseUser firebaseUser = UserSession.getInstance().getCurrentUser();
            accountNameView.setText(UserSession.getInstance().getDisplayName());
            accountEmailView.setText(UserSession.getInstance().getEmail());

            // A null or empty photo URL falls back to an initials bitmap built with the size
            // argument 200.
            if (avatarUrl != null && avatarUrl.length() > 0) {
                try {
                    RequestOptions requestOptions = new RequestOptions()
                            .circleCrop();

                    try {
                        HomeActivity activity = getHomeActivity();
                        // Glide needs an attached activity. When the fragment is detached this
                        // throws, and the catch below only prints the stack trace.
                        Objects.requireNonNull(activity,
                                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                        RequestBuilder<android.graphics.Bitmap> h = Glide.with(activity).asBitmap();
                        h = h.load(avatarUrl);
                        // Loads the avatar as a bitmap, cropped to a circle, into an ImageTarget
                        // bound to the avatar view.
                        h.apply(requestOptions).into(new ImageTarget(this, avatarView));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //We do not have an image so use the initials instead
                avatarView.setImageBitmap(UserSession.getInstance().createInitialsBitmap(200));
            }
            // Each provider entry overwrites the label, so the last entry in the list decides what
            // it shows. An unrecognised id clears both the label and providerId.
            for (UserInfo userInfo : firebaseUser.getProviderData()) {
                switch (userInfo.getProviderId()) {
                    case "google.com":
                        signInProviderView.setText(R.string.signed_in_with_google);
                        break;
                    case "facebook.com":
                        signInProviderView.setText(R.string.signed_in_with_facebook);
                        break;
                    case "twitter.com":
                        signInProviderView.setText(R.string.signed_in_with_twitter);
                        break;
                    default:
                        signInProviderView.setText("");
                        providerId = "";
                        break;
                }
            }

            // A null name means no place of that kind is saved, so the view shows the prompt and
            // hides the remove button.
            String homePlace = HomeWorkStore.getPlaceName("home");
            String workPlace = HomeWorkStore.getPlaceName("work");
            if (homePlace != null) {

                homeStopView.setText(homePlace);
                homeRemoveButton.setVisibility(View.VISIBLE);
            } else {
                homeStopView.setText(R.string.set_home_place);
                homeRemoveButton.setVisibility(View.GONE);
            }

            if (workPlace != null) {

                workStopView.setText(workPlace);
                workRemoveButton.setVisibility(View.VISIBLE);
            } else {
                workStopView.setText(R.string.set_work_place);
                workRemoveButton.setVisibility(View.GONE);
            }

            AppLog.info("UserLoginFragment", "User signed in");


        } else {
            loggedOutContainer.setVisibility(View.VISIBLE);
            loggedInContainer.setVisibility(View.GONE);
            AppLog.info("UserLoginFragment", "User NOT signed in");
        }
    }

    @Override
    public void onSessionChanged() {
        updateAccountView();
    }

    @Override
    public void onLoaded() {
        updateAccountView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code chooses the handler. 4753 is read as a Google sign-in result, 64206
        // goes to the Facebook callback manager and 140 to the Twitter button. 3463 and 5984 are
        // place-search results for home and work.
        if (requestCode == 4753) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // Google Sign-In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {

                    // Only the Google ID token is used to build the Firebase credential; the
                    // access token is passed as null.
                    AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(),
                            new SignInResultListener(this));
                    updateAccountView();
                }

                SharedPreferences prefs = getHomeActivity().getSharedPreferences("firebasecounters", 0);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored in firebasecounters following the same pattern as the Facebook and
                // Twitter flags.
                editor.putBoolean("loggedInWithG", true);
                editor.apply();
                Analytics.setFirebaseUserProperty("Logged_in_via_G", String.valueOf(true));

            } else {
                // On failure the user sees a toast, and the event is logged with the Google
                // provider id and the reason "other".
                Toast.makeText(getContext(), R.string.sign_in_failed, Toast.LENGTH_LONG).show();
                final Bundle bundle = new Bundle();
                bundle.putString("reason", "other");
                bundle.putString("provider", GoogleAuthProvider.PROVIDER_ID);
                Analytics.logFirebaseEventLogged("Firebase_failed_to_sign_in", bundle);
            }
        } else if (requestCode == 64206) {
            // Facebook login request code
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 140) {
            // The Twitter button hands the result to the callback set on it in onCreateView.
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 3463 || requestCode == 5984) {
            // A null result intent is ignored.
            if (data != null) {
                SearchableLocation searchableLocation = data.getParcelableExtra("SEARCH_RESULT_PARCELABLE");
                // USER_LOGIN entries are skipped. Any other location is tagged home for 3463 or
                // work for 5984, logged, then saved to HomeWorkStore and added to
                // FavouritesManager.
                if (searchableLocation.getType() != SearchableLocation.Type.USER_LOGIN) {


                    final Bundle bundle = new Bundle();

                    if (requestCode == 3463) {
                        searchableLocation.setLocationTag("home");
                        bundle.putString("place", "home");
                    } else if (requestCode == 5984) {
                        searchableLocation.setLocationTag("work");
                        bundle.putString("place", "work");
                    }
                    bundle.putString("interaction", "add/change");
                    bundle.putString("source", "profile");
                    Analytics.logFirebaseEventLogged("Favourite_place_edited", bundle);

                    HomeWorkStore.savePlace(searchableLocation);
                    FavouritesManager.getInstance().addTaggedPlace(searchableLocation);
                }
            }
        }
    }

}
