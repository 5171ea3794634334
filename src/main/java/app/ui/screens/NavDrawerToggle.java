package app.ui.screens;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.analytics.Analytics;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class NavDrawerToggle extends e.b.c.b {
    public final BaseDrawerActivity host;

    @Override
    public void a(View view) {
        // GTM
        TagManager.getInstance(host.getApplicationContext()).getDataLayer().pushEvent("DrawerClosed", DataLayer.mapOf());

        // Flurry
        Analytics.logFlurryEventTimed("Drawer",true);

        f(1.0F);

        if (f_4) {
            final int closedDescriptionRes = this.h;
            a_4.e(closedDescriptionRes);
        }
    }

    @Override
    public void b(View view) {
        // GTM
        TagManager.getInstance(host.getApplicationContext()).getDataLayer().pushEvent("DrawerOpen", DataLayer.mapOf());

        // Flurry
        Analytics.endTimedEvent("Drawer");

        f(0.0F);
        if (f_4) {
            final int openedDescriptionRes = this.g;
            a_4.e(openedDescriptionRes);
        }

        host.prepareRedDotBadge();
    }

    public NavDrawerToggle(BaseDrawerActivity host,
                           Activity activity,
                           DrawerLayout drawerLayout,
                           int openedDescriptionRes,
                           int closedDescriptionRes) {
        super(activity, drawerLayout, openedDescriptionRes, closedDescriptionRes);
        this.host = host;
    }
}
