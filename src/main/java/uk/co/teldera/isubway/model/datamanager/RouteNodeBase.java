/*
 * Holds one search node's index, a cost, and a back pointer with its link index, forming a chain
 * walkable backwards.
 */
package uk.co.teldera.isubway.model.datamanager;

import java.io.Serializable;

public class RouteNodeBase implements Serializable {

	public RouteNodeBase(short nodeIndex){
		this.nodeIndex = nodeIndex;
	}


	public final short nodeIndex;
	public int cost;
	public short prevLinkIndex;
	public RouteNodeBase prevRouteNode;
}
