/*
 * Empty abstract base type, which RowsHolder and facility row holders extend.
 */
package app.data;

public abstract class FacilityViewHolder {
	public FacilityViewHolder() {
		super();
	}
}
