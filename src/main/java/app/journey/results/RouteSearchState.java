/*
 * Holds one route search: its end points, result legs and sections, raw JSON and display flags.
 */
package app.journey.results;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;

import app.transit.data.StationInfo;

/**
 * Contains the state for each route search.
 */
public class RouteSearchState
{
	// Route search parameters
	public SearchableLocation origin, destination;
	public boolean dirty;

	// UI state
	public int exactCost = -1;
	public String notice;
	public boolean expanded = false;

	/**
	 * Null until results arrive, and summary rendering needs it set.
	 */
	public ArrayList<RouteResultLeg> legs = null;
	public ArrayList<StationInfo> sections = null;

	public int durationMinutes = 0;
	/**
	 * When true, LegsRenderTask titles the summary with notice instead of the leg times.
	 */
	public boolean cached = false;

	public JSONObject routeJson, legsJson, fareJson;

	public RouteSearchState()
	{
		expanded = false;
	}
}
