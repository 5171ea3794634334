/*
 * Copies the system window insets into HomeActivity when they arrive. It does this only when both
 * the handler list and the toolbar exist: it stores the top inset, notifies each top-inset handler
 * and updates the inset holder's top and bottom values. Then it pads the toolbar and clears the
 * toolbar's insets listener.
 */
package app.ui.screens;

import android.view.View;
import android.view.WindowInsets;

import uk.co.teldera.isubway.ui.HomeActivity;

public final class HomeWindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final HomeActivity activity;

    public HomeWindowInsetsListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        HomeActivity homeActivity = this.activity;
        try {
            if (!(homeActivity.topInsetHandlers == null || homeActivity.toolbar == null)) {
                for (HomeActivity.TopInsetHandler h : homeActivity.topInsetHandlers) {
                    // If both the top and bottom insets are zero, this handler is skipped, so
                    // topInset and the holder keep their earlier values. The same values are
                    // written again for each handler in the loop.
                    if (!(windowInsets == null || h == null || (windowInsets.getSystemWindowInsetTop() == 0 && windowInsets.getSystemWindowInsetBottom() == 0))) {
                        homeActivity.topInset = windowInsets.getSystemWindowInsetTop();
                        h.onTopInsetChanged(windowInsets.getSystemWindowInsetTop());
                        homeActivity.insetHolder.topInsets().setInset(windowInsets.getSystemWindowInsetTop());
                        homeActivity.insetHolder.bottomInsets().setInset(windowInsets.getSystemWindowInsetBottom());
                    }
                }
                // Insets only need to be applied once
                homeActivity.toolbar.setOnApplyWindowInsetsListener(null);
                // Uses topInset, which keeps its previous value if every handler was null or the
                // insets were all zero.
                homeActivity.toolbar.setPadding(0, homeActivity.topInset, 0, 0);
                homeActivity.setInsetsApplied(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The insets are returned without being consumed, so dispatch carries on to other views.
        return windowInsets;
    }
}
