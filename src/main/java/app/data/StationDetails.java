package app.data;

import uk.co.teldera.barcelonametro.R;

public class StationDetails {
	public String address;
	public boolean accessible;
	public String code;
	public String description;
	public int index;
	public String label;
	public String lineColour;
	public int lineNumber;
	public String lineName;
	public String link;
	public String stopCode;
	public String stopName;
	public int state;
	public int status;
	public String subtitle;
	public String title;

	public StationDetails() {
		super();
		this.state = 0;
		this.lineNumber = 0;
		this.status = 0;
		this.index = 0;
	}

	public int getIcon(int accessibility) {
		int icon;
		switch(accessibility) {
			case 1: {
				icon = 2131230919;
				break;
			}
			case 2: {
				icon = 2131231011;
				break;
			}
			default: {
				icon = 2131230889;
				break;
			}
		}

		return icon;
	}

	public int getSmallIcon(int accessibility) {
		int icon;
		switch(accessibility) {
			case 1: {
				icon = 2131230920;
				break;
			}
			case 2: {
				icon = 2131231012;
				break;
			}
			default: {
				icon = 2131230890;
				break;
			}
		}

		return icon;
	}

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
