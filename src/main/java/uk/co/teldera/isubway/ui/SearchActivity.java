/*
 * Searches the open stations of one map by name as the user types and returns the tapped one to
 * the caller. The planner for the map in the intent supplies station ids, display names and
 * entries. Each text change rebuilds the results list that the adapter shows, and a tap puts the
 * chosen station into the result intent and finishes.
 */
package uk.co.teldera.isubway.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import app.ui.screens.HideKeyboardOnTouchListener;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;

/**
 * Finds a station of the active map by part of its name and hands it back to the caller.
 */
public class SearchActivity extends AppCompatActivity {

    public enum SearchType {
        TYPE_FIND,
        TYPE_ROUTE_START,
        TYPE_ROUTE_END,
        TYPE_TAGGED_PLACE
    }

    /**
     * The adapter shows this list directly, so it is changed in place and the adapter is then told
     * to refresh.
     */
    public final ArrayList<StationSearchResult> results = new ArrayList<>();
    public ArrayAdapter<StationSearchResult> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // With no map extra, the first map, index 0, is searched.
        final RoutePlanner planner = RoutePlannerHolder.getPlanner(getIntent().getIntExtra("SEARCH_ACTIVE_MAP", 0));

        ListView list = findViewById(R.id.search_results);
        // The adapter wraps the results list itself rather than a copy.
        adapter = new ArrayAdapter<StationSearchResult>(this, android.R.layout.simple_list_item_1, results) {
            // a row shows the station's name (toString is the debug form)
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The default row already holds the item's toString text; only the text is
                // replaced by the name.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnTouchListener(new HideKeyboardOnTouchListener(this));
        // The position indexes results directly, as the adapter shows the same list in order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            StationSearchResult station = results.get(position);
            Intent data = new Intent();
            // The station and its type travel as Parcelables, with the location tag added
            // alongside them.
            data.putExtra("SEARCH_RESULT_PARCELABLE", (Parcelable) station);
            data.putExtra("SEARCH_RESULT_TYPE", (Parcelable) station.getType());
            data.putExtra("SEARCH_LOCATION_TAG", station.getLocationTag());
            setResult(RESULT_OK, data);
            finish();
        });

        EditText searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed and lower-cased with Locale.ROOT, so "  ARC " becomes "arc" and
                // matches any name containing "Arc", in any case.
                String text = s.toString().trim().toLowerCase(Locale.ROOT);
                // Results are rebuilt from scratch on each change, never narrowed from the earlier
                // list.
                results.clear();
                // Empty or blank input leaves the list empty rather than listing every station.
                if (text.length() > 0) {
                    for (int id : planner.getStationIds()) {
                        String name = planner.getStationDisplayName(id);
                        // Closed stations never match, however their names read; only open ones
                        // whose display name contains the text are kept.
                        if (planner.getStationEntry(id).isOpen && name.toLowerCase(Locale.ROOT).contains(text)) {
                            results.add(new StationSearchResult(name, (short) id, SearchableLocation.Type.STATION));
                        }
                    }
                }
                // The refresh also runs when the list was only cleared, so deleting the text
                // empties the rows shown.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
