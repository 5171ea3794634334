/*
 * Shows a saved-places screen as one RecyclerView list that mixes headers, home and work slots,
 * and favourite routes. reloadItems flattens HomeWorkStore entries and the favourites list into
 * items, adding placeholder rows where something is missing. getItemViewType maps each item's
 * class to a view-type code, onCreateViewHolder turns that code into a holder, and
 * onBindViewHolder fills the holder and attaches click listeners. removeFavourite depends on the
 * fixed four-row prefix that reloadItems builds.
 */
package app.linestatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import app.data.FavouriteStore;
import app.search.model.IconLabel;
import app.search.model.LocationPair;
import app.common.HomeWorkStore;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;

public class FavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final FavouritesListener listener;
    /**
     * Saved routes in display order; reloadItems copies them into items, so edits here stay
     * invisible until it runs.
     */
    public final ArrayList<LocationPair> favourites = new ArrayList<>();
    /**
     * Rows of mixed types: HeaderItem, IconLabel, home and work locations, and LocationPair. Each
     * entry's class decides its view type, and its index is the adapter position.
     */
    public final ArrayList<Object> items = new ArrayList<>();

    public FavouritesAdapter(Context context, FavouritesListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Rebuilds the rows from scratch in a fixed order. With no home location and two favourites
     * the result is header, add-home IconLabel, work location or add-work IconLabel, header, route
     * 0, route 1, so routes always start at index 4.
     */
    public void reloadItems() {
        items.clear();

        items.add(new HeaderItem(context.getString(R.string.my_places)));

        // A missing home location becomes an IconLabel prompt, which binds as a PlaceViewHolder.
        if (HomeWorkStore.getHomeLocation() == null) {
            items.add(new IconLabel(context.getDrawable(R.drawable.home), context.getString(R.string.home_add)));
        }
        else {
            items.add(HomeWorkStore.getHomeLocation());
        }

        if (HomeWorkStore.getWorkLocation() == null) {
            items.add(new IconLabel(context.getDrawable(R.drawable.work), context.getString(R.string.work_add)));
        }
        else {
            items.add(HomeWorkStore.getWorkLocation());
        }

        items.add(new HeaderItem(context.getString(R.string.favourite_routes)));

        // An empty favourites list still yields one row, a LocationPair with both ends null, which
        // the route binder shows as the no-favourites message.
        if (favourites.isEmpty()) {
            items.add(new LocationPair(null, null));
        }
        else {
            items.addAll(favourites);
        }

        notifyDataSetChanged();
    }

    public interface FavouritesListener {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Class checks run in order, and anything that is not a header, route or IconLabel falls
     * through to 10222, which is how home and work locations get their type. These codes must
     * match the ones tested in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof HeaderItem) {
            return 10000;
        }
        else if (items.get(position) instanceof LocationPair) {
            return 10111;
        }
        else if (items.get(position) instanceof IconLabel) {
            return 10333;
        }

        return 10222;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (position >= 0 && position < items.size()) {
            if (viewHolder instanceof HeaderViewHolder) {
                HeaderViewHolder visualViewHolder = (HeaderViewHolder) viewHolder;

                HeaderItem header = (HeaderItem) items.get(position);
                visualViewHolder.titleView.setText(header.text);
                visualViewHolder.titleView.setTextColor(context.getColor(R.color.text_on_background_colour));
            }
            else if (viewHolder instanceof RouteViewHolder) {
                RouteViewHolder visualViewHolder = (RouteViewHolder) viewHolder;

                LocationPair anItem = (LocationPair) items.get(position);
                if (anItem == null) {
                    return;
                }

                // This is the placeholder route row. Its listeners are cleared and its icon hidden
                // because the holder may be recycled from a real route that set them.
                if (anItem.start == null && anItem.end == null) {
                    visualViewHolder.label.setText(context.getString(R.string.no_favourites));
                    visualViewHolder.itemView.setOnLongClickListener(null);
                    visualViewHolder.itemView.setOnClickListener(null);
                    visualViewHolder.icon.setVisibility(View.GONE);
                    return;
                }

                String startPlace = anItem.start.getName();
                String endPlace = anItem.end.getName();

                // Safe to set the content now.
                visualViewHolder.label.setText(String.format(Locale.getDefault(),
                        "%s %s %s",
                        startPlace,
                        context.getString(R.string.favourite_route_text),
                        endPlace));

                visualViewHolder.icon.setImageDrawable(context.getDrawable(R.drawable.favourite_filled));
                // Made visible again because a recycled holder may come from the placeholder row
                // that hid it.
                visualViewHolder.icon.setVisibility(View.VISIBLE);

                visualViewHolder.itemView.setOnClickListener(new RouteResultClickListener(this, anItem));
                // The long-click listener captures the adapter position at bind time, the same
                // kind of index that removeFavourite takes.
                visualViewHolder.itemView.setOnLongClickListener(new FavouriteLongClickListener(this, position));
            }
            else if (viewHolder instanceof LocationViewHolder) {
                LocationViewHolder visualViewHolder = (LocationViewHolder) viewHolder;

                SearchableLocation anItem = (SearchableLocation) items.get(position);
                if (anItem != null) {
                    visualViewHolder.label.setText(anItem.getName());

                    // The tag picks the icon case-insensitively. A tag that is neither home nor
                    // work leaves whatever drawable the view already held.
                    if (anItem.getLocationTag().equalsIgnoreCase("home")) {
                        visualViewHolder.icon.setImageDrawable(context.getDrawable(R.drawable.home));
                    }
                    else if (anItem.getLocationTag().equalsIgnoreCase("work")) {
                        visualViewHolder.icon.setImageDrawable(context.getDrawable(R.drawable.work));
                    }

                    // isHome comes from comparing the shown drawable's constant state with that of
                    // a freshly loaded home drawable. When the drawable has no constant state, no
                    // click listener is set.
                    if (visualViewHolder.icon.getDrawable().getConstantState() != null) {
                        boolean isHome = visualViewHolder.icon.getDrawable().getConstantState().equals(context.getDrawable(R.drawable.home).getConstantState());
                        visualViewHolder.itemView.setOnClickListener(new TaggedPlacesClickListener(this, anItem, isHome));
                    }
                }
            }
            else if (viewHolder instanceof PlaceViewHolder) {
                PlaceViewHolder visualViewHolder = (PlaceViewHolder) viewHolder;

                IconLabel anItem = (IconLabel) items.get(position);
                if (anItem != null) {
                    visualViewHolder.label.setText(anItem.label);
                    visualViewHolder.icon.setImageDrawable(anItem.icon);

                    visualViewHolder.itemView.setOnClickListener(new AddStopClickListener(this, anItem));
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewtype) {
        Context contextParent = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(contextParent);

        // Three row kinds share favourites_row_layout and differ only in holder class. Any other
        // code, including the header's 10000, gets the header layout.
        if (viewtype == 10111) {
            View itemView = layoutInflater.inflate(R.layout.favourites_row_layout, viewGroup, false);
            return new RouteViewHolder(itemView);
        }
        else if (viewtype == 10222) {
            View itemView = layoutInflater.inflate(R.layout.favourites_row_layout, viewGroup, false);
            return new LocationViewHolder(itemView);
        }
        else if (viewtype == 10333) {
            View itemView = layoutInflater.inflate(R.layout.favourites_row_layout, viewGroup, false);
            return new PlaceViewHolder(itemView);
        }

        View headerView = layoutInflater.inflate(R.layout.favourite_results_header, viewGroup, false);
        return new HeaderViewHolder(headerView);
    }

    /**
     * Takes an adapter position, not a favourites index.
     */
    public void removeFavourite(int position) {
        // Favourites follow the two headers and the home and work rows.
        int realPosition = position - 4;
        // For example, position 5 gives realPosition 1, the second route. The method returns
        // unchanged when realPosition is negative, exceeds the favourites count, or there are no
        // favourites, which covers the first four rows.
        if (realPosition < 0 || realPosition > favourites.size() || favourites.size() == 0) {
            return;
        }

        LocationPair anItem = favourites.get(realPosition);
        // Deletes from the persistent store using the pair's own start and end, then from the
        // in-memory list.
        FavouriteStore.removeFavourite(anItem.start, anItem.end);
        favourites.remove(realPosition);
        // The index passed here is the favourites index, not the row's adapter position. The
        // rebuild that follows is still needed because items still holds the removed pair, and
        // removing the last route must bring back the placeholder.
        notifyItemRemoved(realPosition);

        // Now we must reload the items.
        reloadItems();
    }

    /**
     * Its class alone selects view type 10000; it carries only the title text.
     */
    public class HeaderItem {
        public final String text;

        public HeaderItem(String text) {
            this.text = text;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public HeaderViewHolder(View viewItem) {
            super(viewItem);
            // The title is set to black here, but onBindViewHolder sets the text colour again on
            // every bind, so this colour only shows before the first bind.
            viewItem.setBackgroundColor(context.getColor(R.color.transparent));
            titleView = viewItem.findViewById(R.id.title);
            titleView.setTextColor(context.getColor(R.color.black));
        }
    }

    /**
     * The route, location and place holders all look up the same two views. They are separate
     * classes so that onBindViewHolder can tell the row kinds apart with instanceof.
     */
    public class RouteViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;

        public RouteViewHolder(View viewItem) {
            super(viewItem);
            icon = viewItem.findViewById(R.id.favourite_row_image);
            label = viewItem.findViewById(R.id.favourite_description);
        }
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;

        public LocationViewHolder(View viewItem) {
            super(viewItem);
            icon = viewItem.findViewById(R.id.favourite_row_image);
            label = viewItem.findViewById(R.id.favourite_description);
        }
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;

        public PlaceViewHolder(View viewItem) {
            super(viewItem);
            icon = viewItem.findViewById(R.id.favourite_row_image);
            label = viewItem.findViewById(R.id.favourite_description);
        }
    }
}
