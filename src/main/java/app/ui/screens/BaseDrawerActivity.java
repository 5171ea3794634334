/*
 * Base activity that puts each screen's content inside a navigation drawer shell with a toolbar,
 * and tracks the selected drawer item and the tag of the fragment being shown. A subclass calls
 * initLayout with its content layout, which inflates the shell, fills the content stub, loads the
 * drawer menu with the current selection and ties a drawer toggle to the home button. selectedItem
 * and attachedTag go into the instance state bundle and come back in onCreate. onStart and
 * onResume report the screen and its orientation to analytics.
 */
package app.ui.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import app.analytics.Analytics;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;

public abstract class BaseDrawerActivity extends AppCompatActivity {

    /**
     * Created in initLayout only when the drawer layout is found, so it stays null otherwise and
     * every use checks it first.
     */
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    /**
     * Tag that getCurrentFragment looks up; it is saved and restored when the activity is
     * recreated.
     */
    public String attachedTag;

    /**
     * Defaults to the map item until a saved value is restored or setSelectedItem changes it.
     */
    public int selectedItem = R.id.drawer_map;
    /**
     * Only initLayout sets this to true, and closeDrawer does nothing until then.
     */
    public boolean drawerEnabled;

    public MXDrawerLayout drawerMenu;
    public Toolbar toolbar;

    public void closeDrawer() {
        if (drawerEnabled && drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Keys match those written in onSaveInstanceState.
            selectedItem = bundle.getInt("selected-item");
            attachedTag = bundle.getString("attached-tag");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer while the indicator is enabled
        if (drawerToggle != null && item != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        if (drawerToggle != null) {
            // Sync the toggle's indicator with the drawer state
            drawerToggle.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is reported only when analytics is enabled and its Firebase instance is set.
        if (Analytics.isEnabled()) {
            FirebaseAnalytics firebaseAnalytics = Analytics.firebaseAnalytics;
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setCurrentScreen(this, "Menu", "Menu");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("selected-item", selectedItem);
        bundle.putString("attached-tag", attachedTag);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Called on every start, before the orientation event below is logged.
        Analytics.init(this);

        HashMap<String, String> orientationMap = new HashMap<>();
        orientationMap.put("Screen", getScreenName());
        // Any orientation other than portrait is reported as LANDSCAPE.
        orientationMap.put("Orientation Change", this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" : "LANDSCAPE");
        Analytics.logFlurryEventWithParams("Orientation Change", orientationMap);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @NonNull
    public abstract String getScreenName();

    public Fragment getCurrentFragment() {
        // Returns null when no added fragment has the attached tag.
        return getSupportFragmentManager().findFragmentByTag(attachedTag);
    }

    public void hideRedDotBadge() {
        // Needs the badge view to be in the current layout.
        findViewById(R.id.red_dot_badge).setVisibility(View.GONE);
    }

    public void initLayout(int contentRes) {
        drawerEnabled = true;
        // Calls super.setContentView so the drawer shell becomes the root and the screen's own
        // layout goes into the stub below.
        super.setContentView(R.layout.activity_drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        // Raised so the toolbar draws above its sibling views in the shell.
        toolbar.bringToFront();
        // Must run after setContentView, because it looks the badge up in the new layout.
        prepareRedDotBadge();
        setSupportActionBar(toolbar);
        ViewStub stub = findViewById(R.id.layout_content_holder);
        // The stub needs its layout resource before inflate, which swaps the stub for the inflated
        // contentRes.
        stub.setLayoutResource(contentRes);
        stub.inflate();
        drawerMenu = findViewById(R.id.left_drawer);
        // Marks whatever selectedItem holds at this point, including a value restored in onCreate.
        drawerMenu.loadMenu(R.xml.drawer_items, selectedItem);
        drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            // The drawable is loaded but its result is not used
            drawerLayout.getContext().getDrawable(R.drawable.drawer_shadow);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Added below as a drawer listener so its indicator follows the drawer's slides;
            // onPostCreate syncs its starting state.
            drawerToggle = new NavDrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    public void setSelectedItem(int selectedItem) {
        if (drawerMenu != null) {
            // The menu is updated only once initLayout has run; the field is stored either way, so
            // it is saved and used by a later initLayout.
            drawerMenu.setSelectedMenuItem(selectedItem);
        }
        this.selectedItem = selectedItem;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            // Keeps the toolbar title in step, since the toolbar serves as the support action bar.
            toolbar.setTitle(title);
        }
    }

    public void prepareRedDotBadge() {
        View view = findViewById(R.id.red_dot_badge);
        if (view != null) {
            // Brought above its siblings and hidden; nothing happens when the layout has no badge.
            view.bringToFront();
            view.setVisibility(View.GONE);
        }
    }
}
