package app.transit.data;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.routeplanner.RoutePlannerAlternative;

import app.journey.results.RouteSearchState;

public class RouteState {

    public static int selectedStationId = -1;
    public static RouteSearchState selectedStation;
	public static SearchableLocation startLocation;
	public static SearchableLocation endLocation;
	public static ArrayList<RouteSearchState> nearbyStations;
	public static ArrayList<RoutePlannerAlternative> alternatives;
	public static ArrayList<RouteSearchState> routeStations;

	public static JSONObject stationJson;
	public static JSONObject mapsJson;

}
