/*
 * Shows route search results in a RecyclerView by wrapping a RouteSummaryAdapter and inserting
 * header rows into its list. buildHeaders stores header rows in a SparseArray keyed by adapter
 * position. Every position query checks that array first. Other positions are shifted by
 * toDelegatePosition before the delegate is asked for view type, id, view creation or binding. An
 * observer on the delegate keeps hasItems current and passes on its change notifications, and the
 * multi-modal header's switch stores its state in shared preferences and asks the callback for
 * multi-modal results.
 */
package app.journey.results;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.screens.RoutePlannerSelectFragment;

import uk.co.teldera.barcelonametro.R;

/**
 * Wraps a route summary adapter and inserts section header rows between its items.
 */
public class RouteResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> 
	implements RouteSummaryAdapter.RouteCountsListener
{
	public final RouteSummaryAdapter delegate;
	public final Context context;
	public final RouteResultsCallback callback;
	public interface RouteResultsCallback
	{
				
	}

	public RouteResultsAdapter(Context context, RouteSummaryAdapter delegate, RouteResultsCallback callback)
	{
		super();
		this.delegate = delegate;
		this.context = context;
		// Sets this adapter as the delegate's RouteCountsListener, which needs the delegate field
		// assigned just above.
		this.delegate.countsListener = this;
		this.callback = callback;

		// Each delegate change updates hasItems before notifying, because getItemCount reads it;
		// the forwarded ranges keep the delegate's own positions.
		delegate.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged()
			{
				hasItems = delegate.getItemCount() > 0;
				RouteResultsAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount)
			{
				hasItems = delegate.getItemCount() > 0;
				RouteResultsAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount)
			{
				hasItems = delegate.getItemCount() > 0;
				RouteResultsAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount)
			{
				hasItems = delegate.getItemCount() > 0;
				RouteResultsAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
			}
		});
	}

	/**
	 * When false, getItemCount reports zero rows, headers included; it starts true, so headers
	 * built before the first delegate change are still counted.
	 */
	public boolean hasItems = true;

	/**
	 * Wrapper for segment headers.
	 */
	public static class HeaderItem
	{
		final public int position;
		final public CharSequence title;

		public HeaderItem(int position, CharSequence title)
		{
			this.position = position;
			this.title = title;
		}
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView titleView;
		public final TextView subtitleView;
		public final ImageView imageView;
		public final Switch switchView;
		
		public HeaderViewHolder(View itemView)
		{
			super(itemView);
			
			// Header rows get a transparent background and the on-background text colour for both
			// text views.
			itemView.setBackgroundColor(context.getColor(R.color.transparent));
			titleView = (TextView) itemView.findViewById(R.id.title);
			titleView.setTextColor(context.getColor(R.color.text_on_background_colour));
			subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
			subtitleView.setTextColor(context.getColor(R.color.text_on_background_colour));
			imageView = (ImageView) itemView.findViewById(R.id.mapway_labs_image);
			switchView = (Switch) itemView.findViewById(R.id.mapway_labs_switch);
			// The switch starts from the stored MultiModalEnabled value, false if never saved, and
			// this value is read only when the holder is created.
			SharedPreferences settings = context.getSharedPreferences("MultiModalPreferences", 0);
			switchView.setChecked(settings.getBoolean("MultiModalEnabled", false));
			// A toggle saves the new value with apply, then casts any non-null callback to
			// RoutePlannerSelectFragment to request multi-modal results, so a non-null callback
			// must be that fragment.
			switchView.setOnCheckedChangeListener((button, isChecked) -> {
				SharedPreferences.Editor editor = context.getSharedPreferences("MultiModalPreferences", 0).edit();
				editor.putBoolean("MultiModalEnabled", isChecked);
				editor.apply();
				if (callback != null)
					((RoutePlannerSelectFragment) callback).requestMultiModal();
			});
		}
	}

	/**
	 * Keyed by adapter position, and each HeaderItem's position equals its key; SparseArray keeps
	 * keys in ascending order, which toDelegatePosition relies on.
	 */
	public final SparseArray<HeaderItem> headers = new SparseArray<HeaderItem>();

	public final boolean isHeader(int position) {
		return headers.get(position) != null;
	}

	/**
	 * Subtracts one for each header at or before position, walking headers in ascending order and
	 * stopping at the first later one; with headers at 0 and 3, position 4 gives 4 - 2 = 2. Header
	 * positions map to NO_POSITION.
	 */
	public final int toDelegatePosition(int position) {
		if (isHeader(position)) {
			return RecyclerView.NO_POSITION;
		}
		int offset = 0;
		for (int i = 0; i < headers.size(); ++i) {
			if (headers.valueAt(i).position <= position) {
				--offset;
			} else {
				break;
			}
		}
		return position + offset;
	}

	/**
	 * Clears and rebuilds up to three headers in the order live, alternatives, multi-modal,
	 * placing each one after the results and headers of the sections before it. With start 0,
	 * counts 2, 3 and 1, and every section available, headers go at 0, 3 and 7 in a nine-row list.
	 * A section with no results, or one marked unavailable, gets no header.
	 */
	public void buildHeaders(int startPosition, boolean liveAvailable, int livePlanResults, boolean multiModalAvailable, int multiModalPlanResults, boolean alternativesAvailable, int otherRouteResults) {
		headers.clear();
		int offset = 0;

		if (livePlanResults > 0 && liveAvailable) {
			CharSequence resultsTitle = context.getString(R.string.route_summary_live_results);
			resultsTitle = context.getString(R.string.realtime_results);
			headers.put(startPosition + offset, new HeaderItem(startPosition + offset, resultsTitle));
			offset += 1;
		}

		if (otherRouteResults > 0 && alternativesAvailable) {
			CharSequence otherRoutesTitle = context.getString(R.string.route_summary_alternatives_title);
			headers.put(startPosition + livePlanResults + offset, new HeaderItem(startPosition + livePlanResults + offset, otherRoutesTitle));
			offset += 1;
		}

		if (multiModalPlanResults > 0 && multiModalAvailable) {
			CharSequence multiModalTitle = context.getString(R.string.mapway_labs_title);
			headers.put(startPosition + livePlanResults + otherRouteResults + offset, new HeaderItem(startPosition + livePlanResults + otherRouteResults + offset, multiModalTitle));
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		// Headers are counted only while the delegate has items.
		int numHeaders = 0;
		if (hasItems) {
			numHeaders = delegate.getItemCount() + headers.size();
		}
		return numHeaders;
	}

	@Override
	public long getItemId(int position) {
		// A header's id comes from its index in key order, so the first header gets 2147483647 and
		// the second 2147483646.
		return isHeader(position)
				? Integer.MAX_VALUE - headers.indexOfKey(position)
						: delegate.getItemId(toDelegatePosition(position));
	}

	/**
	 * Delegate view types must not be 0, since onCreateViewHolder sends type 0 to the header
	 * layout.
	 */
	static final int VIEWTYPE_HEADER = 0;

	@Override
	public int getItemViewType(int position) {
		return isHeader(position)
				? VIEWTYPE_HEADER
						: delegate.getItemViewType(toDelegatePosition(position));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isHeader(position)) {
			HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
			HeaderItem item = headers.get(position);
			headerHolder.titleView.setText(item.title);
			// The multi-modal header is found by comparing its title, ignoring case, with the lab
			// title string; only that header shows the subtitle, image and switch.
			if(headers.get(position).title != null && headers.get(position).title.toString().equalsIgnoreCase(context.getString(R.string.mapway_labs_title)))
			{
				headerHolder.subtitleView.setText(context.getString(R.string.mapway_labs_subtitle));
				headerHolder.subtitleView.setVisibility(View.VISIBLE);
				headerHolder.imageView.setVisibility(View.VISIBLE);
				headerHolder.switchView.setVisibility(View.VISIBLE);
			}
			else
			{
				// Other headers get a copy of the title's layout params with a top margin, and the
				// extra views are set to GONE explicitly because a recycled holder may last have
				// shown the multi-modal header.
				ViewGroup.MarginLayoutParams paramsCopy = new ViewGroup.MarginLayoutParams(headerHolder.titleView.getLayoutParams());
				paramsCopy.setMargins(0, (int) context.getResources().getDimension(R.dimen.journey_leg_header_margin), 0, 0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(paramsCopy);
				headerHolder.titleView.setLayoutParams(params);
				headerHolder.subtitleView.setVisibility(View.GONE);
				headerHolder.imageView.setVisibility(View.GONE);
				headerHolder.switchView.setVisibility(View.GONE);
			}
		} else {
			delegate.onBindViewHolder(holder, toDelegatePosition(position));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEWTYPE_HEADER) {
			final View view = LayoutInflater.from(context).inflate(R.layout.route_results_header, parent, false);
			return new HeaderViewHolder(view);

		} else {
			return delegate.onCreateViewHolder(parent, viewType);
		}
	}
}
