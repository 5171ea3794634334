/*
 * Shows a screen of promoted apps with a button that opens the developer's store page. The view is
 * inflated and set up first with the button hidden. A short delayed task then requests the
 * promoted apps from AppPreferences through a PromoMenuUpdater bound to this fragment and reveals
 * the button. Analytics records the screen on every resume.
 */
package app.ui.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.analytics.Analytics;
import app.config.AppPreferences;
import app.navigation.DrawerLinkItem;
import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.Utils;

public class MoreAppsFragment extends BaseFragment {

    public final ArrayList<DrawerLinkItem> apps = new ArrayList<>();

    public LinearLayout linkList;
    public Button moreButton;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View v = inflater.inflate( R.layout.fragment_mapway_apps, container, false );

        // Top padding equals the toolbar height so the content starts below it; the toolbar must
        // already be laid out or the height reads as zero.
        v.setPadding(v.getPaddingStart(),getHomeActivity().toolbar.getHeight(),v.getPaddingEnd(),v.getPaddingBottom());

        if(getActivity() != null) {
            getActivity().setTitle(getString(R.string.mapway_apps_title ));
        }

        linkList = v.findViewById( R.id.mapway_apps_linear_list );
        moreButton = v.findViewById( R.id.mapway_apps_more_button );

        // Stays hidden until the delayed task has started the promoted-apps request.
        moreButton.setVisibility( View.GONE );

        moreButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Checked again at click time because the fragment may have been detached since
                // the view was built.
                if( getActivity() != null ) {
                    Utils.openUrl( MoreAppsFragment.this.getActivity(), "https://play.google.com/store/apps/dev?id=DEVELOPER_ID" );
                }
            }
        } );

        // The no-argument Handler binds to the calling thread's looper, so the request and the
        // button change run on the UI thread about 50 ms after the view is created.
        final Handler handler = new Handler();
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                showPromotionalSideMenu();
                moreButton.setVisibility( View.VISIBLE );
            }
        }, 50 );

        return v;
    }

    private void showPromotionalSideMenu() {
        AppLog.log( "TransitwareAppsFragment", "showPromotionalSideMenu" );
        AppPreferences.getInstance().requestPromotedApps( new PromoMenuUpdater( this ) );
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.setCurrentScreen( this, "Menu - Transitware Apps" );
    }
}
