/*
 * Shows line statuses in a RecyclerView, driven by the LineStatusLoader and
 * LineNotificationManager singletons, which onCreate points at this fragment as their listener.
 * Fetches start from onResume, a swipe-refresh or the menu item. Each onLoaded callback then fills
 * the adapter, either split into good-service and issue lists or, when the loader's planned or
 * weekend flag is set, unfiltered. onResume snapshots the notification line ids into lineIds, and
 * onPause diffs them against the current set to log an analytics bundle of per-line flags and
 * added, removed and total counts. onCreateView builds every view and the adapter that the
 * callbacks later touch, and onDestroy cancels the loader's outstanding requests.
 */
package app.ui.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import app.analytics.Analytics;
import app.ixtevo.IxteVoHelper;
import app.data.ConfigManager;
import app.linestatus.LineStatusAdapter;
import app.network.servertest.AppLog;
import app.network.servertest.AppState;
import app.notify.LineNotificationManager;
import app.notify.LineStatusLoader;
import app.tooltip.TooltipTracker;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.LineStatus;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.Utils;

public class LineStatusFragment extends BaseFragment implements LineStatusLoader.Callback, LineNotificationManager.SyncListener, LineStatusAdapter.Callback, SwipeRefreshLayout.OnRefreshListener  {

    public LineStatusAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Created in onStart and ended then nulled in onStop.
     */
    public BaseFragment.IndexCallback indexAction = null;
    /**
     * Copied from getArguments in onCreateView and read by onLoaded to attempt a deep link using
     * its "lineId" value.
     */
    public Bundle arguments;
    /**
     * Hidden and set to null in onCreateView, so it is null for the rest of the fragment's life.
     */
    public TabLayout tabLayout;
    public ProgressBar progressBar;
    /**
     * Notification line ids snapshotted in onResume; onPause passes it to Arrays.asList, so it
     * relies on onResume having run first.
     */
    public String[] lineIds;
    public RelativeLayout emptyView;
    public SwipeRefreshLayout swipeRefresh;


    @Override
    public void onMonitorResult(boolean success) {
        AppLog.debug("LineStatusFragment", "notification onMonitorResult " + success);
        if (!success) {
            // it failed, report this to the user
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.changes_not_saved, Toast.LENGTH_LONG).show();
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the loader's currentLines for the first slug equal to lineId, ignoring case. A null or
     * unmatched id leaves lineStatus null and only logs an error.
     */
    public final void openDeepLink(String lineId) {
        LineStatus lineStatus = null;
        for (LineStatus ls : LineStatusLoader.getInstance().currentLines) {
            if (ls.getSlug().equalsIgnoreCase(lineId)) {
                lineStatus = ls;
                break;
            }
        }

        if (lineStatus == null) {
            AppLog.error("LineStatusFragment", "Error opening deep link for line [" + lineId + "]");
        }
    }

    /**
     * Returns early while the fragment is detaching or being removed, so a late load does not
     * touch the adapter.
     */
    public final void populateLineLists() {
        if (this.isDetached() || this.isRemoving()) {
            return;
        }
        ArrayList<LineStatus> lineStatuses = LineStatusLoader.getInstance().getLines();
        ArrayList<LineStatus> finalGoodLineList = new ArrayList<>();
        ArrayList<LineStatus> finalBadLineList = new ArrayList<>();

        // An empty load returns here and leaves the adapter showing whatever the previous load put
        // in it.
        if (lineStatuses.size() == 0) {
            return;
        }
        LineStatus status;
        for (int i = 0; i < lineStatuses.size(); i++) {
            // Classification is a case-insensitive substring test: "Good Service" goes to the good
            // list, while "Minor Delays" or "Part Closure" go to the issue list.
            if (lineStatuses.get(i).status.toLowerCase(Locale.UK).contains("good")) {
                status = lineStatuses.get(i);
                finalGoodLineList.add(status);
            } else {
                status = lineStatuses.get(i);
                finalBadLineList.add(status);
            }
        }
        // A list that ends up empty gets one placeholder entry so its section still shows a
        // message. The name is set only while a context is attached, otherwise the placeholder
        // stays unnamed.
        if (finalGoodLineList.isEmpty()) {
            LineStatus autofillStatus = new LineStatus();
            if (getContext() != null) {
                autofillStatus.setName(getContext().getString(R.string.line_status_ok_empty));
            }
            finalGoodLineList.add(autofillStatus);
        }
        if (finalBadLineList.isEmpty()) {
            LineStatus autofillStatus = new LineStatus();
            if (getContext() != null) {
                autofillStatus.setName(getContext().getString(R.string.line_status_no_issues));
            }
            finalBadLineList.add(autofillStatus);
        }
        // Every adapter list is cleared before the refill, so entries from an earlier load never
        // linger. refreshItems runs only after both lists are filled.
        recyclerView.removeAllViews();
        adapter.okStatuses.clear();
        adapter.issues.clear();
        adapter.items.clear();
        adapter.okStatuses.clear();
        adapter.okStatuses.addAll(finalGoodLineList);
        adapter.issues.clear();
        adapter.issues.addAll(finalBadLineList);
        adapter.refreshItems();
    }

    /**
     * Puts every line into the adapter's issues list and leaves okStatuses empty, so no good/issue
     * split is shown. getString needs the fragment to be attached.
     */
    public final void showUnfilteredLines() {
        ArrayList<LineStatus> finalGoodLineList = new ArrayList<>(LineStatusLoader.getInstance().getLines());
        if (finalGoodLineList.isEmpty()) {
            LineStatus autofillStatus = new LineStatus();
            autofillStatus.setName(getString(R.string.line_status_no_issues));
            finalGoodLineList.add(autofillStatus);
        }
        recyclerView.removeAllViews();
        this.adapter.okStatuses.clear();
        this.adapter.issues.clear();
        this.adapter.items.clear();
        this.adapter.issues.clear();
        this.adapter.issues.addAll(finalGoodLineList);
        this.adapter.refreshItems();
    }

    @Override
    public void onRefresh() {
        // Clears the adapter's shared static closedLines before refetching both status feeds.
        LineStatusAdapter.closedLines.clear();
        progressBar.setVisibility(View.VISIBLE);
        LineStatusLoader.getInstance().fetchStatus();
        LineStatusLoader.getInstance().fetchPlannedStatus();
        // The swipe spinner stops at once; the progress bar shown above stays until onLoaded or
        // hideProgress hides it.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoaded(boolean loaded) {
        // Either flag being set selects the unfiltered view, and onPause resets both flags to
        // false when the screen is left.
        if (LineStatusLoader.getInstance().showPlannedIssues || LineStatusLoader.getInstance().showWeekendIssues) {
            showUnfilteredLines();
        } else {
            populateLineLists();
        }
        // The list is shown only with an attached context, at least one line and a connection; no
        // lines or offline shows the empty view. With lines and online but no context, neither
        // branch runs and visibility is left as it was.
        if (getContext() != null && LineStatusLoader.getInstance().getLines().size() > 0 && Utils.isOnline(getActivity())) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (LineStatusLoader.getInstance().getLines().size() <= 0 || !Utils.isOnline(getActivity())) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // A failure while handling the deep link is printed and does not stop the progress bar
        // from being hidden below.
        try {
            if (arguments != null) {
                String lineId = arguments.getString("lineId");
                openDeepLink(lineId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Both singletons hold a single listener field, so this fragment replaces any earlier
        // listener.
        LineNotificationManager.getInstance().listener = this;
        LineStatusLoader.getInstance().listener = this;
        LineNotificationManager.getInstance().refreshFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so items added by other fragments do not remain alongside the
        // refresh item.
        menu.clear();
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.line_status_refresh, menu);
        menu.findItem(R.id.menu_line_status_refresh).setIcon(Utils.getDrawable(R.drawable.refresh_grey));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line_status, container, false);
        // Top padding equal to the toolbar height keeps the content below the toolbar.
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.line_status_title));
        }
        RelativeLayout content = view.findViewById(R.id.line_status_layout);
        emptyView = view.findViewById(R.id.line_status_empty_view);
        emptyView.setVisibility(View.GONE);

        // toolbar not measured yet: re-apply the top padding once its height is known
        if (getHomeActivity().toolbar.getHeight() == 0) {
            // Copied to a final local so the anonymous handler can re-pad the same root view.
            final View v = view;
            getHomeActivity().topInsetHandlers
                    .add(new HomeActivity.TopInsetHandler() {
                        @Override
                        public void onTopInsetChanged(int height) {
                            // Padding is recomputed from the toolbar's current height on each
                            // inset change; any exception is printed and ignored.
                            try {
                                v.setPadding(v.getPaddingStart(), getHomeActivity().toolbar.getHeight(),
                                        v.getPaddingEnd(), v.getPaddingBottom());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTopInsetCleared(int height) {
                        }
                    });
            // Asks the activity to apply its top insets, which runs the handler just added once
            // the toolbar height is known.
            getHomeActivity().applyTopInsets();
        }
        progressBar = view.findViewById(R.id.line_status_progress);
        progressBar.setVisibility(View.VISIBLE);
        swipeRefresh = view.findViewById(R.id.line_status_swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.accent_colour);
        recyclerView = view.findViewById(R.id.line_status_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Any scroll state change, including settling, marks the adapter's tooltips as seen.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.markTooltipsSeen();
            }
        });
        // The adapter is given this fragment as its callback and the content layout.
        adapter = new LineStatusAdapter(getContext(), this, new TooltipTracker(), content, new Handler());
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);
        tabLayout = view.findViewById(R.id.line_status_tab_layout);
        tabLayout.setVisibility(View.GONE);
        tabLayout = null;

        // When the fragment was opened with arguments, a PendingAlertRunnable is posted to run
        // about one second later on this thread's looper.
        if (getArguments() != null) {
            arguments = getArguments();
            new Handler().postDelayed(new PendingAlertRunnable(this), 1000L);
        }
        return view;
    }

    /**
     * Cancels any status or planned-status request still held by the loader singleton before the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        HttpRequest request;
        LineStatusLoader loader = LineStatusLoader.getInstance();
        request = loader.statusRequest;
        if (request != null) {
            request.cancel();
        }
        request = loader.plannedRequest;
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LineStatusAdapter.closedLines.clear();
        // Handle action bar item clicks
        progressBar.setVisibility(View.VISIBLE);
        LineStatusLoader.getInstance().fetchStatus();
        LineStatusLoader.getInstance().fetchPlannedStatus();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Ends the timed event started in onResume and unlocks rotation, which onResume locks to
        // portrait.
        Analytics.endTimedEvent("Lines Status Screen");
        super.onPause();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        adapter.markTooltipsSeen();
        LineStatusLoader.getInstance().showPlannedIssues  = false;
        LineStatusLoader.getInstance().showWeekendIssues = false;
        // Diffs the onResume snapshot against the current notification lines. For example, old
        // [central, victoria] and new [victoria, jubilee] give lines_removed 1, lines_added 1 and
        // total_number_of_lines 2.
        ArrayList<String> oldLineArray = new ArrayList<>(Arrays.asList(lineIds));
        ArrayList<String> newLineArray = LineNotificationManager.getInstance().getLineNames();
        ArrayList<String> linesRemovedArray = new ArrayList<>(oldLineArray);
        ArrayList<String> linesAddedArray = new ArrayList<>(newLineArray);
        int numberOfLines = newLineArray.size();
        linesRemovedArray.removeAll(newLineArray);
        int linesRemoved = linesRemovedArray.size();
        linesAddedArray.removeAll(oldLineArray);
        int linesAdded = linesAddedArray.size();
        // Every known line's lowercased display name becomes a map key with the value "false".
        ArrayList<LineStatus> lines = LineStatusLoader.getInstance().getLines();
        ArrayList<String> lineNames = new ArrayList<>();
        Iterator lineIterator = lines.iterator();

        while(lineIterator.hasNext()) {
            LineStatus lineStatus = (LineStatus)lineIterator.next();
            lineNames.add(lineStatus.getDisplayName().toLowerCase());
        }

        Utils.sortStrings(lineNames);
        HashMap<String, String> map = new HashMap<>();

        for(int i = 0; i < lineNames.size(); ++i) {
            map.put(lineNames.get(i), "false");
        }

        String selectedValue = "true";
        ArrayList<String> lineArray = new ArrayList(newLineArray);

        // Converts notification ids to lowercased display names so they can match the map keys;
        // for example "hammersmith-city" becomes "hammersmith & city", and other ids are only
        // lowercased.
        for(int i = 0; i < lineArray.size(); ++i) {
            if (lineArray.get(i).equalsIgnoreCase("dlr")) {
                lineArray.set(i, "Docklands Light Railway");
            } else if (lineArray.get(i).equalsIgnoreCase("hammersmith-city")) {
                lineArray.set(i, "Hammersmith & City");
            } else if (lineArray.get(i).equalsIgnoreCase("london-overground")) {
                lineArray.set(i, "London Overground");
            } else if (lineArray.get(i).equalsIgnoreCase("waterloo-city")) {
                lineArray.set(i, "Waterloo & City");
            } else if (lineArray.get(i).equalsIgnoreCase("tfl-rail")) {
                lineArray.set(i, "Tfl Rail");
            }
            lineArray.set(i, lineArray.get(i).toLowerCase());
        }

        Utils.sortStrings(lineArray);
        Iterator entryIterator = map.entrySet().iterator();

        // The inner do-while skips entries whose key is not in lineArray, and each matching entry
        // is set to "true". setValue does not change the map's structure, so iteration continues.
        // Once entries run out, the three count keys are added, every entry is copied into a
        // Bundle, and the event is logged.
        while (true) {
            Map.Entry entry;
            do {
                if (!entryIterator.hasNext()) {
                    String value = String.valueOf(linesAdded);
                    map.put("lines_added", value);
                    value = String.valueOf(linesRemoved);
                    map.put("lines_removed", value);
                    value = String.valueOf(numberOfLines);
                    map.put("total_number_of_lines", value);
                    Bundle bundle = new Bundle();
                    entryIterator = map.entrySet().iterator();

                    while (entryIterator.hasNext()) {
                        entry = (Map.Entry) entryIterator.next();
                        bundle.putString((String) entry.getKey(), (String) entry.getValue());
                    }

                    Analytics.logFirebaseEventWithBundle("LineStatus_Notifications_Changed", bundle);
                    return;
                }

                entry = (Map.Entry) entryIterator.next();
            } while (!lineArray.contains(entry.getKey()));

            entry.setValue(selectedValue);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Locks the screen to portrait while visible; onPause releases the lock.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            IxteVoHelper.recordLineVisit(getActivity());
        }
        // With at least one notification line set, the preference flag is set to true. Otherwise
        // the "UserHasNotSetNotifications" counter rises by one (for example 2 becomes 3) and the
        // flag is set to false.
        if (LineNotificationManager.getInstance().getLines().length > 0) {
            IxteVoHelper.incrementNotifications(getContext());
            SharedPreferences preferences = getContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("HasUserSetLineStatusNotifications", true);
            editor.apply();
        } else {
            int count = getContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).getInt("UserHasNotSetNotifications", 0);
            SharedPreferences preferences = getContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("UserHasNotSetNotifications", count + 1);
            editor.apply();
            editor = getContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("HasUserSetLineStatusNotifications", false);
            editor.apply();
        }
        // Taken before the fetches so that onPause diffs against the lines as they were on entry.
        lineIds = LineNotificationManager.getInstance().getLines();
        LineStatusLoader.getInstance().fetchStatus();
        LineStatusLoader.getInstance().fetchPlannedStatus();

        Analytics.logFlurryEventTimed("Lines Status Screen", true);
        Analytics.setCurrentScreen(this, "Menu - Line Status");
        Analytics.logFirebaseEvent("LineStatus");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            indexAction = createIndexCallback(Uri.parse("android-app://" + getActivity().getPackageName() + "/" + ConfigManager.getInstance().getPrimaryScheme() + "/line-status"));
            ((BaseFragment.LoggingIndexCallback) indexAction).onStart(getString(R.string.app_index_line_status_title), getString(R.string.app_index_line_status_description));
        }
    }

    @Override
    public void onStop() {
        // Calls onEnd without a null check, so it relies on onStart having created indexAction.
        indexAction.onEnd();
        indexAction = null;
        LineStatusAdapter.closedLines.clear();
        super.onStop();
    }

    @Override
    public void showMapFragment() {
        // When this screen was opened at app start, the flag is cleared and the activity finishes
        // instead of navigating to the map.
        if (AppState.isShowingScreenOnAppStart) {
            AppState.isShowingScreenOnAppStart = false;
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            super.showMapFragment();
        }
    }
}
