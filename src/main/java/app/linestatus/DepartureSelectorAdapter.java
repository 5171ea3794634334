/*
 * Lists lines by id for a departure selector, and each row shows a line icon or colour strip, the
 * line name and a status text. getView resolves the line through the planner selected by
 * StationInfoFragment.activeMap and loads its icon from the app assets. The status comes from
 * requestState: a fixed message while requesting or after a failure, or on success the
 * lineStatuses entry whose id matches the line code.
 */
package app.linestatus;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import app.transit.data.RoutePlannerHolder;
import app.ui.screens.StationInfoFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.datamanager.Line;

public class DepartureSelectorAdapter extends BaseAdapter {
	
	/**
	 * Each entry is an id passed to the planner's getLine, and the array length is the row count.
	 */
	public short[] lineIds;
	public JSONArray lineStatuses;
    public final Activity activity;
	/**
	 * Read on every getView call, so rows show whatever state it holds when they are drawn.
	 */
	public HttpRequest.RequestState requestState = HttpRequest.RequestState.REQUEST_SUCCESS;

	public DepartureSelectorAdapter(Activity activity, short[] lineIds, JSONArray lineStatuses){
		this.activity = activity;
		this.lineIds = lineIds;
		this.lineStatuses = lineStatuses;
	}
	

	public Line getItem(int pos) {
		return RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getLine(lineIds[pos]);
	}

	@Override
	public int getCount() {
		return lineIds.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.departure_selector_line_row, null);
		}

        LinearLayout lineColour = view.findViewById(R.id.lineColour);
		Line line = getItem(position);
		// The asset path is the line_icons string prefix, then "Line-Icon_", the line code and
		// "@2x.png".
		String iconUrl = activity.getString(R.string.line_icons) + "Line-Icon_" + line.code + "@2x.png";
		ImageView iconImageView = view.findViewById(R.id.line_icon);
		iconImageView.setVisibility(View.GONE);

		try {
			AssetManager assets = activity.getAssets();
			// A missing asset throws IOException, which is caught below and leaves the icon
			// hidden.
			Bitmap bitmap = BitmapFactory.decodeStream(assets.open(iconUrl));

			if(bitmap != null){
				iconImageView.setImageBitmap(bitmap);
				iconImageView.setVisibility(View.VISIBLE);
			}

		}
		catch(IOException e){
			e.printStackTrace();
		}

		// The colour strip is painted only when no icon was shown, so each row shows one or the
		// other.
		if (iconImageView.getVisibility() == View.GONE) {
			lineColour.setBackgroundColor(line.colour);
		} else {
			lineColour.setBackground(null);
		}

		TextView title = view.findViewById(R.id.lineStatusTitle);
		title.setText(line.name);
		
		TextView content = view.findViewById(R.id.lineStatusContent);

		String statusContent = null;

		switch(requestState){
			case REQUEST_FAIL:
				statusContent = SubwayApplication.getAppContext().getString(R.string.unavailable);
				break;

			case REQUESTING:
				statusContent = SubwayApplication.getAppContext().getString(R.string.request_updating);
				break;

			case REQUEST_SUCCESS:				
				String lineId = line.code;
				if(lineStatuses != null){
				// The first status object whose "id" matches the line code, ignoring case,
				// supplies the text; a malformed object is logged and skipped.
				for (int i = 0; i < lineStatuses.length(); i++) {
					try {
						JSONObject object = lineStatuses.getJSONObject(i);
						String id = object.getString("id");

						if(id.equalsIgnoreCase(lineId)){
                             String message = object.getString("status");
							statusContent = message;
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}			
				
				ImageView alertImage = view.findViewById(R.id.alert_image);
				// With no matching entry statusContent stays null, so the alert image goes
				// invisible and the content view is hidden below. Any status other than good
				// service shows the alert with a fixed opaque tint.
				if(statusContent == null){
					alertImage.setVisibility(View.INVISIBLE);
				}
				else {
					alertImage.setColorFilter(Color.argb(255, 220, 53,34));
					alertImage.setVisibility(statusContent.toUpperCase(Locale.UK).equals("GOOD SERVICE") ? View.INVISIBLE : View.VISIBLE);
				}
                break;

			default:
				statusContent = "";
				break;
		}
        if(statusContent != null){
			content.setText(statusContent);
			content.setVisibility(View.VISIBLE);
		}
		else content.setVisibility(View.GONE);
		
		return view;
	}


	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
}
