package app.notify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.transit.data.RoutePlannerHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.LineStatus;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

/**
 * Consolidates line status fetch code
 */
public class LineStatusLoader implements HttpRequest.RequestListener {
	
	/**
	 * Suffixes indexed by day of month (1 to 31), so index 0 is never read; for example, day 22
	 * gives "nd" and day 11 gives "th".
	 */
	public static final String[] ORDINAL_SUFFIXES = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "st"};

	public static LineStatusLoader instance = null;

	public static LineStatusLoader getInstance() {
		if(instance == null) {
			instance = new LineStatusLoader();
		}
		return instance;
	}

	/**
	 * Defines a callback for this loader
	 * The callback is fired at the end of a fetch operation
	 */
	public interface Callback {
		void onLoaded(boolean success);
	}

	public Callback listener;
	public HttpRequest statusRequest;
	public HttpRequest plannedRequest;

	public boolean showPlanned = false;
	public boolean showPlannedIssues = false;
	public boolean showWeekendIssues = false;

	public final ArrayList<LineStatus> currentLines = new ArrayList<>();
	public final ArrayList<LineStatus> weekendLines = new ArrayList<>();
	public final ArrayList<LineStatus> plannedLines = new ArrayList<>();

	public final String formatDate(String date) {
		String dateString = "";

		try {
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date dateTime = sourceFormat.parse(date);

			SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
			SimpleDateFormat times = new SimpleDateFormat("d", Locale.getDefault());

			int day = Integer.parseInt(times.format(dateTime));
			// The suffix follows the "d" field, so an input with day 3 renders as the weekday and
			// month name followed by "3rd".
			dateString = format.format(dateTime) + (ORDINAL_SUFFIXES[day]);
		}
		catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the raw input string is returned unchanged, so the caller still
			// gets displayable text.
			dateString = date;
		}
		return dateString;
	}

	public ArrayList<LineStatus> getLines() {

		// if the planned line status is enabled then return the corresponding list
		if(showPlanned) {
			// With showPlanned set but neither sub-flag set, this falls through to the current
			// status list.
			if(showPlannedIssues)
				return plannedLines;
			else if (showWeekendIssues)
				return weekendLines;
		}

		// return the current line status is anything else
		return currentLines;
	}


	public final void parseLines(JSONArray lines) {

		if(lines == null)
			return;

		// Cleared only after the null check, so a null array keeps the previous planned list.
		plannedLines.clear();

		for(int i = 0; i < lines.length(); i++) {

			JSONObject object = lines.optJSONObject(i);

			LineStatus lineStatus = lineStatusOf(object);

			// create the list of planned issues
			if(object.has("planned") && object.opt("planned") != null) {
				JSONObject plannedObject = object.optJSONObject("planned");

				if(plannedObject != null && plannedObject.length() > 0) {

					if(plannedObject.has("line_statuses")) {
						JSONArray issues = plannedObject.optJSONArray("line_statuses");

						if(issues != null) {
							lineStatus.plannedIssues = new String[issues.length()];

							for(int j = 0; j < issues.length(); j++) {

								String message = "";

								// Only the first date period is shown; the range is added only
								// when the from and to dates format differently.
								if(issues.optJSONObject(j).has("date_periods")) {
									if(issues.optJSONObject(j) != null && issues.optJSONObject(j).optJSONArray("date_periods") != null && issues.optJSONObject(j).optJSONArray("date_periods").length() > 0) {
										// get the dates
										JSONObject period = issues.optJSONObject(j).optJSONArray("date_periods").optJSONObject(0);

										// get the from date
										message += "<b>" + formatDate(period.optString("from_date"));

										// if the from date and the to date are different then get the to date also
										if(!formatDate(period.optString("from_date")).equals(formatDate(period.optString("to_date")))) {
											// append the to date
											message += " - " + formatDate(period.optString("to_date"));
										}
										message += "</b><br>";
									}
								}
								// get the details
								message += issues.optJSONObject(j).optString("reason");

								// if there are more issues then add some room before the next status
								if(issues.length() > 1 && (j + 1) != issues.length()) {
									// Issues are separated by a blank line, but none is added
									// after the last one.
									message += "<br><br>";
								}

								lineStatus.plannedIssues[j] = message;
							}

							plannedLines.add(lineStatus);
						}
					}
				}
			}
		}

		// create the weekend status
		weekendLines.clear();

		lineLoop:
		for(int i = 0; i < lines.length(); i++) {

			JSONObject object = lines.optJSONObject(i);

			LineStatus lineStatus = lineStatusOf(object);

			// create the list of weekend issues
			if(object.has("weekend") && object.opt("weekend") != null) {
				JSONObject weekendObject = object.optJSONObject("weekend");

				if(weekendObject != null && weekendObject.length() > 0) {

					if(weekendObject.has("line_statuses")) {
						JSONArray issues = weekendObject.optJSONArray("line_statuses");

						if(issues != null) {
							lineStatus.weekendIssues = new String[issues.length()];

							for(int j = 0; j < issues.length(); j++) {

								String message = "";

								if(issues.optJSONObject(j).has("status")) {
									// skip the whole line when one of its statuses is a good service
									if(issues.optJSONObject(j).optString("status").toLowerCase(Locale.UK).contains("good")) {
										// A single good-service status drops the whole line from
										// the weekend list, even if earlier statuses were already
										// built.
										continue lineLoop;
									}

									// append the status
									message += "<b>" + issues.optJSONObject(j).optString("status") + "</b><br>";

									// append the value
									if(issues.optJSONObject(j).has("reason")) {
										message += issues.optJSONObject(j).optString("reason");
									}

									// if there are more issues then add some room before the next status
									if(issues.length() > 1 && (j + 1) != issues.length()) {
										message += "<br><br>";
									}

									// Entries without a "status" key leave a null slot in
									// weekendIssues.
									lineStatus.weekendIssues[j] = message;
								}
							}

							weekendLines.add(lineStatus);
						}
					}
				}
			}
		}
	}

	// a line's status with its server id, the planner's line and its name
	public static LineStatus lineStatusOf(JSONObject object) {
		LineStatus lineStatus = new LineStatus();
		if(object.has("mxd_id")) {
			lineStatus.serverId = String.valueOf(object.opt("mxd_id"));

			// lineId stays unset when the first planner has no line for this server id.
			Line line = RoutePlannerHolder.getFirstPlanner().findLineByKey(lineStatus.serverId);
			if(line != null) {
				lineStatus.lineId = line.index;
			}
		}
		if(object.has("name")) {
			lineStatus.setName(object.optString("name"));
		}
		return lineStatus;
	}

	// the current status of each line: msptl_response.server_response.lines[] {mxd_id, name, status, detail, posted}
	public final void parseStatus(JSONArray lines) {

		if(lines == null)
			return;

		// Cleared only for a non-null array; a missing "lines" key keeps the old list and is still
		// reported as success.
		currentLines.clear();

		for(int i = 0; i < lines.length(); i++) {

			JSONObject object = lines.optJSONObject(i);

			LineStatus lineStatus = lineStatusOf(object);

			lineStatus.status = object.optString("status");
			lineStatus.detail = object.optString("detail");
			lineStatus.postedAt = object.optString("posted");

			currentLines.add(lineStatus);
		}
	}

	public void fetchStatus() {
		String url = BaseUrlHelper.buildUrl("linestatus", null);

		// The request object is created once and reused for every later fetch.
		if(statusRequest == null)
			statusRequest = new HttpRequest(this);

		// start the request
		statusRequest.start(url, 30000);
	}

	public void fetchPlannedStatus() {

		// When planned status is off, nothing is fetched and the listener is never called.
		if(!showPlanned) {
			return;
		}
		String url = BaseUrlHelper.buildUrl("plannedlinestatus", null);

		if(plannedRequest == null)
			plannedRequest = new HttpRequest(this);

		// start the request
		plannedRequest.start(url, 30000);
	}

	@Override
	public void onError(HttpRequest request, Exception e) {

		e.printStackTrace();

		if(listener != null)
			listener.onLoaded(false);
	}

	@Override
	public void onSuccess(HttpRequest request, String response) {
		// Both requests share this listener, so the response is routed by request identity.
		if (request == plannedRequest) {
			boolean success = false;

			try {
				JSONObject jsonObject = new JSONObject(response);

				JSONObject serverResponse = jsonObject.getJSONObject("msptl_response");
				serverResponse = serverResponse.getJSONObject("server_response");

				if(serverResponse.has("lines")) {
					JSONArray parentLines = serverResponse.optJSONArray("lines");
					parseLines(parentLines);
				}

				success = true;
			}
			catch(Exception e) {
				// log the exception
				e.printStackTrace();

				// onError already reports failure to the listener; the return stops a second
				// onLoaded call.
				onError(null, e);
				return;
			}

			if (success && listener != null)
				listener.onLoaded(true);
			else if (listener != null)
				listener.onLoaded(false);
		}
		if (request == statusRequest) {
			boolean success = false;
			try {
				JSONObject serverResponse = new JSONObject(response).getJSONObject("msptl_response").getJSONObject("server_response");
				parseStatus(serverResponse.optJSONArray("lines"));
				success = true;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			if(success && listener != null) {
				listener.onLoaded(true);
			}
			else {
				if(listener != null)
					listener.onLoaded(false);
			}
		}
	}
}
