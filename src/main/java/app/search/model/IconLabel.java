/*
 * Immutable pairing of a drawable icon with its text label.
 */
package app.search.model;

import android.graphics.drawable.Drawable;

public class IconLabel {
	public final Drawable icon;
	public final String label;
	public IconLabel(Drawable icon, String label) {
		this.icon = icon;
		this.label = label;
	}
}
