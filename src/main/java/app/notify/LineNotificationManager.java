/*
 * Keeps a device's line-status alert subscription (lines, days and times) in the private
 * "LineNotificationPrefs" preferences as comma-separated strings, and mirrors it to a server. One
 * shared instance holds the in-memory line list and a listener. save writes the lines and then
 * calls syncWithServer, which reads everything back from the prefs and sends a "monitor_lines"
 * request plus either a "monitor_start" or a "monitor_stop" request. Responses come back through
 * onSuccess and onError, which branch on each request's url tag; the lines response is written
 * back into the prefs by parseResponse.
 */
package app.notify;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.Locale;

import app.network.servertest.AppLog;
import app.ui.screens.LineStatusFragment;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

public class LineNotificationManager implements HttpRequest.RequestListener {

	/**
	 * Callbacks for the screen showing sync progress; the code here casts the listener to
	 * LineStatusFragment before calling it, so any other implementation throws ClassCastException.
	 */
	public static interface SyncListener {
		void onMonitorResult(boolean success);

		void hideProgress();
	}

	public static LineNotificationManager instance = null;
	/**
	 * In-memory copy of the subscribed lines: getLineNames fills it from the prefs only while it
	 * is empty, setLineNames replaces it, and save persists it.
	 */
	public ArrayList<String> lineNames = new ArrayList<>();
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static LineNotificationManager getInstance() {
		if (instance == null) {
			instance = new LineNotificationManager();
		}
		return instance;
	}

	public SyncListener listener;
	/**
	 * Created once by syncWithServer and then reused; its url field holds the tag "lines" that
	 * onSuccess checks.
	 */
	public HttpRequest linesRequest;
	/**
	 * Also reused; its url is reset to "start" or "stop" on each sync and picks both the endpoint
	 * and the callback branch.
	 */
	public HttpRequest monitorRequest;

	/**
	 * Reads the stored days, defaulting to Monday to Friday when nothing was saved; a stored empty
	 * string gives an empty array, because splitting "" would give one empty item.
	 */
	public String[] getDays() {
		SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
		String days = prefs.getString("Days", "monday,tuesday,wednesday,thursday,friday");
		AppLog.debug("LineNotificationManager", "get days = "+days);
		if (days.length()==0) {
			return new String[] {};
		}
		return days.split(",");
	}

	/**
	 * Same pattern as getDays, but the default is empty, so no lines are subscribed at first.
	 */
	public String[] getLines() {
		SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
		String lines = prefs.getString("Lines", "");
		AppLog.debug("LineNotificationManager", "get lines = "+lines);
		if (lines.length()==0) {
			return new String[] {};
		}
		return lines.split(",");
	}

	/**
	 * Same pattern as getDays, with three time slots as the default.
	 */
	public String[] getTimes() {
		SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
		String times = prefs.getString("Times", "Rush+Hour+AM,Midday,Rush+Hour+PM");
		AppLog.debug("LineNotificationManager", "get times = "+times);
		if (times.length()==0) {
			return new String[] {};
		}
		return times.split(",");
	}
	
	public void refreshFragment() {
		if (listener!=null) {
			((LineStatusFragment)listener).hideProgress();
		}
	}

	public ArrayList<String> getLineNames() {
		// the subscribed lines are kept in the prefs: load them after a restart
		if (lineNames.isEmpty()) {
			lineNames.addAll(Arrays.asList(getLines()));
		}

		/*
		Replace the line name "tram" with "london-trams"
		*/
		ListIterator<String> iterator = lineNames.listIterator();
		while (iterator.hasNext()) {
			String line = iterator.next();

			if (line.equalsIgnoreCase("tram")) {
				iterator.set("london-trams");
			}
		}
		return lineNames;
	}
	
	public void setLineNames(String[] names) {
		lineNames = new ArrayList<>(Arrays.asList(names));
	}

	/** Keeps the subscribed lines, here and on the server. */
	public void save() {
		// saveLines must run first: syncWithServer reads the lines from the prefs, not from
		// lineNames, and apply updates the in-memory prefs at once.
		saveLines(lineNames.toArray(new String[0]));
		syncWithServer();
	}

	/**
	 * 
	 * @return a comma separated list of days, lines or times
	 */
	public final String stripBrackets(String string) {
	    // Turns Arrays.toString output into the stored form, so "[monday, friday]" becomes
	    // "monday,friday"; spaces inside an item are dropped too, and null is returned as is.
	    if (string!=null) {
			string = string.replace("[", "").replace("]", "").replace(" ", "");
		}	
		return string;
	}

	/**
	 * Expects msptl_response.server_response, and a missing object throws JSONException. Each of
	 * the three arrays overwrites its pref only when present and non-empty, so an absent or empty
	 * array keeps the old value.
	 */
	public final void parseResponse(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		JSONObject root = json.getJSONObject("msptl_response");
		JSONObject server_response = root.getJSONObject("server_response");	
		
		JSONArray daysArray = server_response.optJSONArray("monitor_days");
        if (daysArray!=null && daysArray.length()>0) {
	        String[] days = new String[daysArray.length()];
			for (int i=0; i<daysArray.length(); i++) {
				// Days are stored in lower case, matching the defaults that getDays reads.
				days[i] = daysArray.getString(i).toLowerCase(Locale.UK);
			}
            SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String daysString = stripBrackets(Arrays.toString(days));
			AppLog.info("LineNotificationManager", "put days = "+daysString);
			editor.putString("Days", daysString);
			editor.apply();	        	
        }
        
        JSONArray linesArray = server_response.optJSONArray("monitor_res_ids");
        if (linesArray!=null && linesArray.length()>0) {
	        String[] lines = new String[linesArray.length()];
			for (int i=0; i<linesArray.length(); i++) {
				lines[i] = linesArray.getString(i);
			}
			// Writes the prefs only; lineNames in memory is left as it was.
			saveLines(lines);	        	
        }
        
        JSONArray timesArray = server_response.optJSONArray("monitor_times");
        if (timesArray!=null && timesArray.length()>0) {
	        String[] times = new String[timesArray.length()];
			for (int i=0; i<timesArray.length(); i++) {
				times[i] = timesArray.getString(i);
			}
            SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String timesString = stripBrackets(Arrays.toString(times));
			AppLog.info("LineNotificationManager", "put times = "+timesString);
			editor.putString("Times", timesString);
			editor.apply();	        	
        }
	}

	/**
	 * Replaces both days and times in a single edit.
	 */
	public void saveDaysAndTimes(String[] days, String[] times) {
		SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String daysString = stripBrackets(Arrays.toString(days));
		String timesString = stripBrackets(Arrays.toString(times));
		AppLog.info("LineNotificationManager", "put days = "+daysString);
		AppLog.info("LineNotificationManager", "put times = "+timesString);
		editor.putString("Days", daysString);
		editor.putString("Times", timesString);
		editor.apply();
	}

	public void saveLines(String[] lines) {
		SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String linesString = stripBrackets(Arrays.toString(lines));
		AppLog.info("LineNotificationManager", "put lines = "+linesString);
		editor.putString("Lines", linesString);
		editor.apply();
	}
	
	@Override
	public void onError(HttpRequest request, Exception e) {
		// Only start and stop failures reach the listener; a failed lines request is just logged.
		AppLog.debug("LineNotificationManager", "requestFailed "+request.url);
		e.printStackTrace();	
		if (request.url.equalsIgnoreCase("start")) {
			if (listener!=null) {
				((LineStatusFragment)listener).onMonitorResult(false);
			}
		}
		else if (request.url.equalsIgnoreCase("stop")) {
			if (listener!=null) {
				((LineStatusFragment)listener).onMonitorResult(false);
			}			
		}
	}
	
	public void syncWithServer() {
		AppLog.debug("LineNotificationManager", "syncWithServer");

		// this device's lines, days and times; then its alerts started, or stopped when no line is left
		String[] lines = getLines();
		// Identifies the device to the server by its Firebase instance id and token.
		String device = "uid:" + FirebaseInstanceId.getInstance().getId() + ";token:" + FirebaseInstanceId.getInstance().getToken();
		if (linesRequest == null) {
			linesRequest = new HttpRequest(this);
			linesRequest.url = "lines";
		}
		// The query carries all three lists, for example
		// "...;lines:L1,L5;days:monday;times:Midday", with each list flattened by stripBrackets.
		linesRequest.start(BaseUrlHelper.buildUrl("monitor_lines", device + ";lines:" + stripBrackets(Arrays.toString(lines))
				+ ";days:" + stripBrackets(Arrays.toString(getDays())) + ";times:" + stripBrackets(Arrays.toString(getTimes()))), 30000);
		if (monitorRequest == null) {
			monitorRequest = new HttpRequest(this);
		}
		// With no lines left the alerts are stopped rather than started.
		monitorRequest.url = lines.length > 0 ? "start" : "stop";
		monitorRequest.start(BaseUrlHelper.buildUrl("monitor_" + monitorRequest.url, device), 30000);
					
		// Hides progress right after both start calls return, without waiting for onSuccess.
		if (listener!=null) {
			((LineStatusFragment)listener).hideProgress();
		}
	}
	
	@Override
	public void onSuccess(HttpRequest request, String response) {
		AppLog.debug("LineNotificationManager", "responseReceived "+request.url);
		AppLog.debug("LineNotificationManager", response);
		
		// A parse failure is only logged, and the drawer selection below still runs.
		if (request.url.equalsIgnoreCase("lines")) {
			try {
				parseResponse(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}				
						
			if (listener!=null) {
				LineStatusFragment fragment = (LineStatusFragment)listener;
				AppLog.debug("LineStatusFragment", "notification sync completed");
				if (fragment.getHomeActivity()!=null) {
					// Once the lines response is handled, the drawer selection returns to the line
					// status item.
					fragment.getHomeActivity().setSelectedItem(R.id.drawer_line_status);
				}
			}
		}
		else if (request.url.equalsIgnoreCase("start")) {
			if (listener!=null) {
				((LineStatusFragment)listener).onMonitorResult(true);
			}
			// After the monitor result is reported, refreshFragment hides the progress again.
			refreshFragment();
		}
		else if (request.url.equalsIgnoreCase("stop")) {
			if (listener!=null) {
				((LineStatusFragment)listener).onMonitorResult(true);
			}
			refreshFragment();			
		}
	}
	
}
