/*
 * Holds one facility alert's public fields, all strings except the planned flag, with no logic.
 */
package app.data;

public class FacilityAlert {
	public String finishes;
	public String affectedLines;
	public String type;
	public String affects;
	public String starts;
	public boolean planned;
	public String reason;

	public FacilityAlert() {
		super();
	}
}
