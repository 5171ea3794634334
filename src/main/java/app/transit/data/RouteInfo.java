package app.transit.data;

//============================================================================
// RouteInfo
//----------------------------------------------------------------------------
/**
 * Container for a route of a line
 */
public class RouteInfo {
	// Fields
	public final short lineIndex;
	public final boolean oneWay;
	/**
	 * A bit mask, so one route can run in several time zones at once; test single bits rather than
	 * comparing whole values.
	 */
	public final int timeZones;

	// Constructors
	/**
	 * Constructor
	 * @param lineIndex The index of the route's line
	 * @param oneWay  Specifies whether the route may only be taken forwards
	 * @param timeZones The time zones (a mask) the route runs in
	 */
	public RouteInfo(short lineIndex, boolean oneWay, int timeZones) {
		this.lineIndex = lineIndex;
		this.oneWay = oneWay;
		this.timeZones = timeZones;
	}
}
