/*
 * Scroll listener for a recycler view that keeps a reference to a route planner select fragment.
 * Both callbacks only pass through to the base implementation, so scrolling adds no behaviour
 * here.
 */
package app.ui.screens;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

	public final RoutePlannerSelectFragment fragment;

	public RecyclerScrollListener(RoutePlannerSelectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
	}

	@Override
	public void onScrollStateChanged( RecyclerView recyclerView , int newState )
	{
		super.onScrollStateChanged( recyclerView , newState );
	}
	}
