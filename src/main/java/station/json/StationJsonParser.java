package station.json;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationJsonParser {

	/**
	 * @param jsonString The JSON text of the station document
	 */
	public StationJsonParser(String jsonString) {
		// Invalid JSON leaves root as an empty object. Every getter then returns its empty
		// fallback instead of throwing.
		try {
			root = new JSONObject(jsonString);
		} catch (Exception e) {
			root = new JSONObject();
			e.printStackTrace();
		}
	}

	public static boolean isBlankValue(String value) {
		return (value == null) || (value.length() == 0)
				|| value.equalsIgnoreCase("--");
	}

	public static String capitalizeFirst(String s) {
		if ((s != null) && (s.length() > 0)) {
			// Locale.UK makes the result independent of the device locale. Example: "GRÀCIA"
			// becomes "Gràcia". Null or empty input is returned unchanged.
			StringBuilder builder = new StringBuilder(s.toLowerCase(Locale.UK));

			// Capitalize the first character
			builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
			s = builder.toString();
		}
		return s;
	}

	/**
	 * @return The 'building' element for the station in the current document
	 */
	public final JSONObject getBuilding() {
		try {
			return getStation().getJSONObject("building-array")
					.getJSONObject("building");
		} catch (JSONException exc) {
			exc.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * @return The 'maps' element for the station in the current document
	 */
	public final JSONObject getMaps() {
		try {
			return getStation().getJSONObject("maps");
		} catch (JSONException exc) {
			exc.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * @param index The index to 'line-platform' in the document
	 * @return The 'line-platform' element with the specified index for the
	 *         station in the current document
	 */
	public LinePlatform getPlatform(int index) {
		JSONArray platformElements = getPlatformArray();
		// optJSONObject returns null for an index out of range, so the platform may wrap null.
		JSONObject platformObj = platformElements.optJSONObject(index);
		return new LinePlatform(platformObj);
	}

	/**
	 * @return The 'line-platform' elements for the station in the current
	 *         document
	 */
	public final JSONArray getPlatformArray() {
		try {
			JSONObject platformArray = getStation().getJSONObject(
					"line-platform-array");
			// "line-platform" may be one object or an array. A single object is wrapped so callers
			// always get an array. A missing key or any other type gives an empty array.
			if (platformArray.has("line-platform")) {
				Object arrayObject = platformArray.get("line-platform");

				if (arrayObject instanceof JSONArray) {
					return (JSONArray) arrayObject;
				} else if (arrayObject instanceof JSONObject) {
					JSONArray array = new JSONArray();
					array.put(arrayObject);
					return array;
				}
			}
		} catch (JSONException exc) {
			exc.printStackTrace();
		}

		return new JSONArray();
	}

	/**
	 * @return The 'station' element in the current document
	 */
	public final JSONObject getStation() {
		try {
			Object response = root.getJSONObject("response");
			// "station" may be an object or an array. Only the first array element is used, and an
			// empty array gives an empty object.
			Object station = ((JSONObject) response).opt("station");

			if (station instanceof JSONObject) {
				return (JSONObject) station;
			} else if (station instanceof JSONArray) {
				JSONArray stationArray = (JSONArray) station;
				if (stationArray.length() > 0) {
					return stationArray.getJSONObject(0);
				}
			}
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
		return new JSONObject();
	}

	/**
	 * @return The 'ticketing' elements for the station in the current document
	 */
	public final JSONArray getTicketingArray() {
		try {
			JSONObject stationObject = getStation().getJSONObject(
					"ticketing-array");
			// A missing "ticketing" key gives an empty array.
			Object ticketing = stationObject.opt("ticketing");
			if (ticketing instanceof JSONObject) {
				// Wrap a single object in an array
				JSONArray array = new JSONArray();
				array.put(ticketing);
				return array;
			}
			if (ticketing instanceof JSONArray) {
				return (JSONArray) ticketing;
			}
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
		return new JSONArray();
	}

	/**
	 * Represents a 'line-platform' element in the data
	 */
	public class LinePlatform {
		public final JSONObject json;

		public LinePlatform(JSONObject json) {
			this.json = json;
		}
	}

	/**
	 * The root data of the station document
	 */
	public JSONObject root;
}
