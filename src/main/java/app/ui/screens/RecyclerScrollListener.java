package app.ui.screens;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.model.SearchableLocation;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

	public final RoutePlannerSelectFragment fragment;

	public RecyclerScrollListener(RoutePlannerSelectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		LinearLayoutManager linearLayoutManager =
				new LinearLayoutManager(fragment.getActivity() );

		SearchableLocation location = RoutePlannerSelectFragment.currentLocation;
	}

	@Override
	public void onScrollStateChanged( RecyclerView recyclerView , int newState )
	{
		super.onScrollStateChanged( recyclerView , newState );
	}
	}
