/*
 * Holds the accessibility details shown for a station. These are text fields for stairs, gaps,
 * platforms and timings, plus four ratings for wheelchair, foot, luggage and buggy access that
 * start at 0. The three lookups map a rating to a drawable or string resource. A rating of 1 means
 * caution, 2 means accessible, and any other value, including the default 0, means not accessible.
 */
package app.data;

import uk.co.teldera.barcelonametro.R;

public class StationDetails {
	public String stairsCount;
	public boolean expanded;
	public String platformsWithoutEscalators;
	public String lines;
	public int wheelchairRating;
	public String gapUp;
	public String stairsInfo;
	public int footRating;
	public String accessException;
	public String timeToPlatform;
	public String groundLevel;
	public String gap;
	public int luggageRating;
	public int buggyRating;
	public String direction;
	public String platform;

	public StationDetails() {
		super();
		this.luggageRating = 0;
		this.footRating = 0;
		this.buggyRating = 0;
		this.wheelchairRating = 0;
	}

	public int getIcon(int accessibility) {
		int icon;
		switch(accessibility) {
			case 1: {
				icon = R.drawable.acc_rating_caution;
				break;
			}
			case 2: {
				icon = R.drawable.acc_rating_accessible;
				break;
			}
			default: {
				icon = R.drawable.acc_rating_not_accessible;
				break;
			}
		}

		return icon;
	}

	public int getSmallIcon(int accessibility) {
		int icon;
		switch(accessibility) {
			case 1: {
				icon = R.drawable.acc_rating_caution_small;
				break;
			}
			case 2: {
				icon = R.drawable.acc_rating_accessible_small;
				break;
			}
			default: {
				icon = R.drawable.acc_rating_not_accessible_small;
				break;
			}
		}

		return icon;
	}

	/**
	 * Uses the same scale as the icon lookups, so a rating of 2 gives acc_accessible and 5 gives
	 * acc_not_accessible.
	 */
	public final int getAccessibilityText(int accessibility) {
		int text;
		switch(accessibility) {
			case 1: {
				text = R.string.acc_caution_access;
				break;
			}
			case 2: {
				text = R.string.acc_accessible;
				break;
			}
			default: {
				text = R.string.acc_not_accessible;
				break;
			}
		}

		return text;
	}
}
