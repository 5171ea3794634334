/*
 * Handles the result of a Firebase sign-in started from UserLoginFragment. On success it writes
 * the user's profile fields under users/<uid> and notifies session listeners, then either rejects
 * the account for lacking an email or starts single-value loads of tagged places and favourites
 * and logs analytics. Failures are split into account-collision, exception-with-message and
 * unknown cases, each with its own toast. Every path ends by refreshing the fragment's account
 * view, except the missing-email path, which returns early.
 */
package app.ui.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.List;

import app.analytics.Analytics;
import app.data.FavouriteStore;
import app.data.FavouritesLoader;
import app.data.TaggedPlacesLoader;
import app.data.UserSession;
import uk.co.teldera.barcelonametro.R;

public class SignInResultListener implements OnCompleteListener<AuthResult> {

    public final UserLoginFragment fragment;

    public SignInResultListener(UserLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = fragment.firebaseAuth.getCurrentUser();

            UserSession session = UserSession.getInstance();
            List<? extends UserInfo> providerData = user.getProviderData();
            // An empty provider list gives "" as the provider, so the write below always has a
            // value.
            String signInProvider = providerData.size() > 0 ? providerData.get(0).getProviderId() : "";
            DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("users").child(user.getUid());
            userRef.child("displayName").setValue(user.getDisplayName());
            userRef.child("email").setValue(user.getEmail());
            // String.valueOf turns a missing photo URL into the text "null", not an absent field.
            userRef.child("image").setValue(String.valueOf(user.getPhotoUrl()));
            userRef.child("provider").setValue(signInProvider);
            // Listeners are notified before the email check, so they also run for an account that
            // is then signed out.
            session.notifyListeners();

            if (user.getEmail() == null) {
                // An account without an email is signed out at once, and the failure is logged
                // with reason "email".
                UserSession.getInstance().signOut(fragment.googleApiClient);
                Toast.makeText(fragment.getContext(), R.string.email_sign_in_failed, Toast.LENGTH_LONG).show();

                Bundle bundle = new Bundle();
                bundle.putString("reason", "email");
                bundle.putString("provider", fragment.providerId);
                Analytics.logFirebaseEventLogged("Firebase_failed_to_sign_in", bundle);
                return;
            } else {

                DatabaseReference tagsRef = FirebaseDatabase.getInstance().getReference("users").child(user.getUid());
                // Both loaders read the whole users/<uid> node once, not the tags child alone.
                tagsRef.addListenerForSingleValueEvent(new TaggedPlacesLoader(fragment));


                FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).addListenerForSingleValueEvent(new FavouritesLoader());

                if (fragment.getActivity() != null) {
                    SharedPreferences preferences = fragment.getActivity().getSharedPreferences("firebasecounters", Context.MODE_PRIVATE);

                    Bundle extras = new Bundle();
                    final String daysInstalled = "Days_Since_Install";
                    extras.putInt(daysInstalled, preferences.getInt(daysInstalled, 0));
                    Analytics.logFirebaseEventLogged("Register_Account", extras);

                    long registeredDate = preferences.getLong("dateRegistered", 0);
                    // The registration date is written only while it is still the default 0, so
                    // later sign-ins keep the first value.
                    if (registeredDate == 0) {
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putLong("dateRegistered", new Date().getTime());
                        editor.apply();
                    }

                    Analytics.setFirebaseUserProperty("Registered_User", "true");

                    Bundle loggedIn = new Bundle();
                    // The favourites count is read from FavouriteStore at this moment, alongside
                    // the FavouritesLoader started above.
                    int count = FavouriteStore.getFavourites().size();
                    loggedIn.putInt("favourite_routes_count", count);
                    loggedIn.putString("provider", fragment.providerId);
                    Analytics.logFirebaseEventLogged("Firebase_signed_in", loggedIn);
                }
            }

        } else {
            // A collision means the email already belongs to another credential. The user is
            // signed out, and the failure is logged with reason "provider".
            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                Toast.makeText(fragment.getContext(), R.string.email_sign_in_author, Toast.LENGTH_LONG).show();
                UserSession.getInstance().signOut(fragment.googleApiClient);

                Bundle bundle = new Bundle();
                bundle.putString("reason", "provider");
                bundle.putString("provider", fragment.providerId);

                Analytics.logFirebaseEventLogged("Firebase_failed_to_sign_in", bundle);

            } else {
                if (task.getException() != null) {
                    // An exception with a message only shows that message. No failure event is
                    // logged on this path.
                    Toast.makeText(fragment.getContext(), task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getContext(), R.string.sign_in_failed, Toast.LENGTH_LONG).show();

                    Bundle bundle = new Bundle();
                    bundle.putString("reason", "other");
                    bundle.putString("provider", fragment.providerId);
                    Analytics.logFirebaseEventLogged("Firebase_failed_to_sign_in", bundle);
                }
            }
        }
        // The account view refreshes after every path except the missing-email return above.
        fragment.updateAccountView();
    }

}
