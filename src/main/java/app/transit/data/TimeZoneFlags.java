/*
 * Turns an integer zone bit mask into a localized label read from the app's string resources.
 */
package app.transit.data;

import android.content.Context;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;

public class TimeZoneFlags {

	public final int zoneMask;

	public TimeZoneFlags(int zoneMask) {
		this.zoneMask = zoneMask;
	}

	public String getLabel() {
		Context c = SubwayApplication.getAppContext();
		// Fallback: zero, or a mask with several bits set such as 3, matches no case below and
		// keeps the first zone's label.
		int labelId = R.string.time_zone_1;

		switch (zoneMask) {
			case 1:
				labelId = R.string.time_zone_1;
				break;
			case 2:
				labelId = R.string.time_zone_2;
				break;
			case 4:
				labelId = R.string.time_zone_3;
				break;
			case 8:
				labelId = R.string.time_zone_4;
				break;
			case 16:
				labelId = R.string.time_zone_5;
				break;
			case 32:
				labelId = R.string.time_zone_6;
				break;
		}

		return c.getString(labelId);
	}

}
