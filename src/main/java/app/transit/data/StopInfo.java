package app.transit.data;

//============================================================================
// StopInfo
//----------------------------------------------------------------------------
/**
 * Container for a station stop
 */
public class StopInfo {
	// Fields
	public final short stationId;
	public final boolean isInterchange;
	public final int order;

	// Constructors
	/**
	 * Constructor
	 * @param stationId The station unique id
	 * @param isInterchange  Specifies whether the station is an interchange
	 * @param order The order of the stop on the line
	 */
	public StopInfo(short stationId, boolean isInterchange, int order) {
		this.stationId = stationId;
		this.isInterchange = isInterchange;
		this.order = order;
	}
}
