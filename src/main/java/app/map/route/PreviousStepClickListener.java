/*
 * Click handler that moves the first route-highlight overlay back one step, clamped at zero, then
 * repaints that overlay and refreshes the fragment's route layout.
 */
package app.map.route;

import android.view.View;

import java.util.Iterator;

import app.map.overlay.tile.OverlayLayer;
import app.map.overlay.tile.RouteHighlightOverlay;
import uk.co.teldera.isubway.ui.map.MapOverlayView;

public final class PreviousStepClickListener implements View.OnClickListener {
    public final RouteMapFragment fragment;

    @Override
    public final void onClick(View view) {
        RouteMapFragment fragment = this.fragment;
        MapOverlayView overlayView = fragment.mapOverlay;
        if(overlayView != null) {
            // Only the first RouteHighlightOverlay found is changed, because the method returns
            // right after handling it.
            Iterator iterator = overlayView.overlays.iterator();
            while(true) {
                if(!iterator.hasNext())
                    break;
                OverlayLayer layer = (OverlayLayer)iterator.next();
                if(layer instanceof RouteHighlightOverlay) {
                    RouteHighlightOverlay rs = (RouteHighlightOverlay) layer;
                    int i = rs.index - 1;
                    rs.index = i;
                    // Clamps the index at zero: from 0 the decrement gives -1, which is reset to
                    // 0, so repeated clicks stay at 0.
                    if(i < 0)
                        rs.index = 0;
                    rs.overlayView.invalidate();
                    fragment.updateRouteLayout();
                    return;
                }
            }
        }
        // Reached when there is no overlay view or no highlight overlay, so the route layout is
        // refreshed in every case.
        fragment.updateRouteLayout();
    }

    public PreviousStepClickListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }
}
