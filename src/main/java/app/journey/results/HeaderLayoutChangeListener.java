/*
 * On the first layout of a summary header view, removes itself so that it runs only once. It then
 * registers the width measurement on that view and a pre-draw callback that runs LegsRenderTask
 * for the holder's icon strip.
 */
package app.journey.results;

import android.view.View;

public final class HeaderLayoutChangeListener
	implements android.view.View.OnLayoutChangeListener
{
	public void onLayoutChange(View view, int left, int top, int right, 
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		view.removeOnLayoutChangeListener(this);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ArrowWidthLayoutListener(adapter, view));
		// The render task reads adapter.maxLegIcons, which the width listener writes.
		holder.lineIcons.getViewTreeObserver().addOnPreDrawListener(
			new OnPreDrawCallback(
				holder.lineIcons, 
				new LegsRenderTask(adapter, holder, journey))
			);
	}

	public HeaderLayoutChangeListener(RouteSummaryAdapter padapter, RouteSummaryAdapter.RouteViewHolder pholder, RouteSearchState pjourney)
	{
		adapter = padapter;
		holder = pholder;
		journey = pjourney;
	}

	public final RouteSummaryAdapter adapter;
	public final RouteSummaryAdapter.RouteViewHolder holder;
	public final RouteSearchState journey;
}
