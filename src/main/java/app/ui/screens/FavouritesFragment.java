/*
 * Shows the user's saved favourite routes in a list and handles the results of activities started
 * from this screen. Lifecycle callbacks drive it: onCreateView builds the list from FavouriteStore
 * and attaches swipe handling, and onResume registers the fragment as the store's change listener
 * and reloads the list. onPause clears that listener again. onActivityResult routes each result
 * code to a route-planner jump, a favourites reload, a new home/work stop search, or saving the
 * picked home/work place; most paths then end in refreshFavourites. The fragment's own favourites
 * list and the adapter's list are kept in step by copying one into the other before each
 * reloadItems call.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import app.analytics.Analytics;
import app.data.FavouriteStore;
import app.linestatus.FavouritesAdapter;
import app.search.model.LocationPair;
import app.common.HomeWorkStore;
import app.transit.data.RouteState;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.SearchActivity;

public class FavouritesFragment extends BaseFragment implements FavouriteStore.RoutesChangeListener, FavouritesAdapter.FavouritesListener {
    public ArrayList<LocationPair> favourites;
    public FavouritesAdapter adapter;
    public RecyclerView favouritesList;

    /**
     * The source value is read back in onCreateView, where 1 means the shared map fragment must be
     * hidden.
     */
    public static FavouritesFragment newInstance(final int source) {
        FavouritesFragment favouritesFragment = new FavouritesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("source", source);
        favouritesFragment.setArguments(bundle);
        return favouritesFragment;
    }

    /**
     * Refills this.favourites from the store, then copies it into the adapter's list. The adapter
     * only exists after onCreateView, so a call before the view is built updates just the
     * fragment's list.
     */
    public final void refreshFavourites() {
        this.favourites.clear();
        this.favourites.addAll(FavouriteStore.getFavourites());
        if (this.adapter != null) {
            this.adapter.favourites.clear();
            this.adapter.favourites.addAll(this.favourites);
            this.adapter.reloadItems();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result that carries a ShowAlertDialog extra ends here, before any branch or the
        // closing refresh runs.
        if (resultCode == Activity.RESULT_OK && data.getStringExtra("ShowAlertDialog") != null) {
            return;
        } else if (resultCode == getResources().getInteger(R.integer.ACTIVITY_RESULT_ROUTE_PLANNER)) {
            // Clears any previously chosen planner endpoints so RoutePlannerFragment starts from
            // the ids in the bundle.
            if (!(getHomeActivity() == null || data == null)) {
                getHomeActivity().setSelectedItem(R.id.drawer_plan_route);
                RouteState.startLocation = null;
                RouteState.endLocation = null;
                Bundle bundle = new Bundle();
                SearchableLocation result = data.getParcelableExtra("SEARCH_RESULT_PARCELABLE");
                // The origin id is fixed at -2, and the destination is the id of the location
                // returned by the search.
                bundle.putInt("from_station_id", -2);
                bundle.putInt("to_station_id", result.getId());
                bundle.putInt("selected_timezone", 0);
                // The back stack is cleared both before and after showing the planner, so the
                // planner is left as the only entry.
                getHomeActivity().clearBackStack();
                getHomeActivity().showFragment(RoutePlannerFragment.TAG, bundle, null);
                getHomeActivity().clearBackStack();
            }
        } else if (resultCode == getResources().getInteger(R.integer.ACTIVITY_RESULT_FAVOURITE_STOPS)) {
            if (getHomeActivity() != null) {
                getHomeActivity().reloadFavourites();
                getHomeActivity().clearBackStack();
            }
        } else if (resultCode == getResources().getInteger(R.integer.ACTIVITY_RESULT_CHANGE_HOME_WORK_STOP)) {
            // Home is the default, so a result with neither a home nor a work flag still opens the
            // home-stop search.
            int request = getResources().getInteger(R.integer.ACTIVITY_RESULT_HOME_STOP);
            if (data.getBooleanExtra("home", false)) {
                request = getResources().getInteger(R.integer.ACTIVITY_RESULT_HOME_STOP);
            } else if (data.getBooleanExtra("work", false)) {
                request = getResources().getInteger(R.integer.ACTIVITY_RESULT_WORK_STOP);
            }
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_FIND);
            // The chosen request code comes back as requestCode, and the home/work branch below
            // handles it.
            startActivityForResult(intent, request);
        } else if (requestCode == getResources().getInteger(R.integer.ACTIVITY_RESULT_HOME_STOP) || requestCode == getResources().getInteger(R.integer.ACTIVITY_RESULT_WORK_STOP)) {
            if (!(data == null)) {
                SearchableLocation result2 = data.getParcelableExtra("SEARCH_RESULT_PARCELABLE");
                // USER_LOGIN results are ignored, so nothing is tagged or saved for them.
                if (!(result2.getType() == SearchableLocation.Type.USER_LOGIN)) {
                    if (requestCode == getResources().getInteger(R.integer.ACTIVITY_RESULT_HOME_STOP)) {
                        result2.setLocationTag("home");
                    } else {
                        result2.setLocationTag("work");
                    }
                    String idStr = String.valueOf(result2.getId());
                    Context context = getActivity();
                    SharedPreferences prefs = context.getSharedPreferences("NearbyAlerts", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = prefs.edit();
                    // The empty-string default means "no alert station", so only a stored id equal
                    // to the picked id is cleared.
                    String stationHome = prefs.getString("NearbyAlertStationHome", "");
                    String stationWork = prefs.getString("NearbyAlertStationWork", "");
                    // a station chosen as home/work no longer keeps its nearby alert
                    if (stationHome != null && !stationHome.equals("") && stationHome.equals(idStr)) {
                        editor.putString("NearbyAlertStationHome", "");
                    }
                    if (stationWork != null && !stationWork.equals("") && stationWork.equals(idStr)) {
                        editor.putString("NearbyAlertStationWork", "");
                    }
                    // apply writes asynchronously, before the place itself is saved through
                    // HomeWorkStore.
                    editor.apply();
                    HomeWorkStore.savePlace(result2);
                }
            }
        }
        // Every result that reaches this point reloads the list, so store changes made by the
        // other screen show up here.
        if (!(resultCode == Activity.RESULT_OK && data.getStringExtra("ShowAlertDialog") != null)) {
            refreshFavourites();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        getHomeActivity().setSelectedItem(R.id.drawer_favourites);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final View root = inflater.inflate(R.layout.favourite_routes_layout, container, false);
        // The top padding matches the toolbar height. If the toolbar has not been laid out yet,
        // its height is 0, and the handler below applies the padding again once the inset changes.
        root.setPadding(root.getPaddingStart(), getHomeActivity().toolbar.getHeight(), root.getPaddingEnd(), root.getPaddingBottom());
        if (getHomeActivity().toolbar.getHeight() == 0) {
            getHomeActivity().topInsetHandlers.add(new HomeActivity.TopInsetHandler() {
                @Override
                public void onTopInsetCleared(int height) {
                }

                @Override
                public void onTopInsetChanged(int height) {
                    try {
                        root.setPadding(root.getPaddingStart(), getHomeActivity().toolbar.getHeight(), root.getPaddingEnd(), root.getPaddingBottom());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Triggers the registered handlers straight away, so this padding is updated without
            // waiting for the next inset change.
            getHomeActivity().applyTopInsets();
        }
        setHasOptionsMenu(true);
        // When opened with source 1, the activity's map fragment is hidden so it does not show
        // behind this list.
        if (getArguments() != null && getArguments().getInt("source") == 1) {
            HomeActivity activity = getHomeActivity();
            Objects.requireNonNull(activity);
            try {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.hide(activity.mapFragment);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.menu_favourite));
        }
        getHomeActivity().setDrawerIndicatorEnabled(true);
        TextView emptyStateTextView = root.findViewById(R.id.favourites_empty_view);
        this.favourites = FavouriteStore.getFavourites();
        this.favouritesList = root.findViewById(R.id.favourite_routes_list);
        this.favouritesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.adapter = new FavouritesAdapter(getContext(), this);
        this.favouritesList.setAdapter(this.adapter);
        // The adapter gets its own copy of the entries, and reloadItems rebuilds its rows from it.
        this.adapter.favourites.clear();
        this.adapter.favourites.addAll(this.favourites);
        this.adapter.reloadItems();
        // attach swipe handling to the favourites list
        SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(this, 0, ItemTouchHelper.END);
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(this.favouritesList);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Store changes are delivered only while the fragment is resumed. onResume registers it
        // again and reloads to catch anything missed in between.
        FavouriteStore.routesChangeListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 23, an empty or denied result shows a short toast. A granted result
        // does nothing here.
        if (requestCode == 23 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(getActivity(), R.string.nearby_alerts_location_disabled_title, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.setCurrentScreen(this, "Menu - Favourites");
        FavouriteStore.routesChangeListener = this;
        refreshFavourites();
    }
}
