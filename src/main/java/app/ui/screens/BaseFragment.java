/*
 * Base for fragments hosted by HomeActivity, giving them access to the host and updating its
 * attached tag and action bar subtitle each time they resume. Several helpers cast the activity to
 * HomeActivity and call into it without a null check, so they expect the fragment to be attached
 * to that activity. createIndexCallback returns a callback that only logs the URI.
 */
package app.ui.screens;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.Objects;

import app.data.ConfigManager;
import app.network.servertest.AppLog;
import app.common.HomeWorkStore;
import app.map.route.StationMapFragment;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.Utils;

public abstract class BaseFragment extends Fragment {

    public Map<String, String> extras;

    public void setActionBarTitle(int titleCode) {
        HomeActivity homeActivity = getHomeActivity();
        if (homeActivity != null) {
            ActionBar actionBar = homeActivity.getSupportActionBar();
            if (actionBar != null) {
                // Sets the subtitle, not the title, to the text Utils resolves from the code.
                actionBar.setSubtitle(Utils.resolveTitle(titleCode));
            }
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result is only logged here, together with its request code.
        AppLog.warn("MXBaseFragment", "Unhandled permission response received " + requestCode);
    }

    public void onResume() {
        super.onResume();
        getHomeActivity().prepareRedDotBadge();
        // Records this fragment's tag as the host's attached tag.
        getHomeActivity().attachedTag = getTag();
        setActionBarTitle(4);
    }

    public HomeActivity getHomeActivity() {
        // Throws ClassCastException if the host is another activity type, and returns null while
        // detached.
        return (HomeActivity) getActivity();
    }

    public IndexCallback createIndexCallback(Uri uri) {
        if (HomeWorkStore.hasStored(getActivity())) {
            // The config instance is only checked: a null instance throws NullPointerException
            // when a home or work place is stored.
            Objects.requireNonNull(ConfigManager.getInstance());
        }
        return new LoggingIndexCallback(uri);
    }

    public void showMapFragment() {
        getHomeActivity().showFragment("MXMapFragment", null, null);
        getHomeActivity().drawerMenu.setSelectedMenuItem(R.id.drawer_map);
        // The map fragment's host gets its badge prepared before the map fragment asks for
        // location permission.
        if (getHomeActivity().mapFragment != null) {
            StationMapFragment stationMapFragment = getHomeActivity().mapFragment;
            stationMapFragment.getHomeActivity().prepareRedDotBadge();
            stationMapFragment.requestLocationPermission();
        }
    }

    public void updateTag(boolean keepAttachedTag) {
        // Calls Fragment.onResume directly and skips this class's onResume, so no badge or
        // subtitle work runs.
        super.onResume();
        if (!keepAttachedTag) {
            getHomeActivity().attachedTag = getTag();
        }
    }

    public boolean shouldIndex() {
        return false;
    }

    public interface IndexCallback {
        void onEnd();
    }

    /**
     * Callback that only logs start and end along with its URI.
     */
    public static final class LoggingIndexCallback implements IndexCallback {
        public final Uri uri;

        public LoggingIndexCallback(Uri uri) {
            this.uri = uri;
        }

        public final void onEnd() {
            AppLog.info("Not Indexing", "end()=" + this.uri);
        }

        public final void onStart(String title, String description) {
            AppLog.info("Not Indexing", "start()=" + this.uri);
        }
    }
}
