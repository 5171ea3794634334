/*
 * Static holder for the current journey search: the chosen time zone, the start and end locations,
 * the selected route, single and multi results, alternatives, and ticket and journey JSON, all
 * shared by any code that reads these fields.
 */
package app.transit.data;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.routeplanner.RoutePlannerAlternative;

import app.journey.results.RouteSearchState;

public class RouteState {

    public static int selectedTimeZone = -1;
    public static RouteSearchState selectedRoute;
	public static SearchableLocation startLocation;
	public static SearchableLocation endLocation;
	public static ArrayList<RouteSearchState> singleResults;
	public static ArrayList<RoutePlannerAlternative> alternatives;
	public static ArrayList<RouteSearchState> multiResults;

	public static JSONObject ticketDataJson;
	public static JSONObject journeyDataJson;

}
