package app.journey.results;

import android.view.View;

public final class HeaderLayoutChangeListener
	implements android.view.View.OnLayoutChangeListener
{
	public void onLayoutChange(View view, int i, int j, int k, 
			int l, int i1, int j1, int k1, int l1)
	{
		view.removeOnLayoutChangeListener(this);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ArrowWidthLayoutListener(adapter, view));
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
