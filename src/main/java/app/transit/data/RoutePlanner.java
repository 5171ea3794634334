package app.transit.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import app.common.HomeWorkStore;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.datamanager.RouteNode;
import uk.co.teldera.isubway.model.datamanager.RouteNodeBase;

public class RoutePlanner extends DataManager {

	public RoutePlanner(int cityIndex) {
		super(cityIndex);
	}

	/**
	 * Returns the ID of the nearest active station to the specified point.
	 *
	 * @param point The origin point
	 * @return The nearest station id
	 */
	public int nearestStation(LatLng point) {
		// Closed stations are skipped. If no station is open, or there are no ids, the result
		// stays -1.
		int minDistance = Integer.MAX_VALUE;
		int nearestStationId = -1;
		for (int stationId : getStationIds()) {
			if (!getStationEntry(stationId).isOpen) {
				continue;
			}

			// Coordinates are stored as strings and parsed on each call, so an unparsable value
			// throws NumberFormatException. Strict < keeps the first station on ties.
			final int distance = HomeWorkStore.distanceBetween(point.latitude, point.longitude, Double.parseDouble(getStation(stationId).latitude), Double.parseDouble(getStation(stationId).longitude));
			if (distance < minDistance) {
				minDistance = distance;
				nearestStationId = stationId;
			}
		}

		return nearestStationId;
	}

	/**
	 * Returns the IDs of the stations nearest to the specified point.
	 *
	 * @param point The origin point
	 * @param maxResults The number of ids to return
	 * @return The nearest station ids, closest first
	 */
	public ArrayList<Integer> nearestStations(LatLng point, int maxResults) {

		// Both lists are pre-filled with maxResults slots (id 0, distance MAX_VALUE). With fewer
		// stations than maxResults, id 0 entries remain at the end. Unlike nearestStation, closed
		// stations are not skipped here.
		ArrayList<Integer> nearestStationIds = new ArrayList<>(maxResults);
		ArrayList<Integer> nearestDistances = new ArrayList<>(maxResults);

		for (int i = 0; i < maxResults; i++) {
			nearestDistances.add(i, Integer.MAX_VALUE);
			nearestStationIds.add(i, 0);
		}

		for (int stationId : getStationIds()) {
			StationInfo station = getStation(stationId);
			final int distance = HomeWorkStore.distanceBetween(point.latitude, point.longitude, Double.parseDouble(station.latitude), Double.parseDouble(station.longitude));
			for (int i = 0; i < maxResults; i++) {
				if (distance < nearestDistances.get(i)) {
					// Inserting at the first larger distance and then removing index maxResults
					// keeps both lists sorted, the same length, and in step. Example with
					// maxResults 3: [3,7,MAX] plus 5 gives [3,5,7,MAX], then [3,5,7].
					nearestStationIds.add(i, station.id);
					nearestDistances.add(i, distance);

					nearestStationIds.remove(maxResults);
					nearestDistances.remove(maxResults);

					break;
				}
			}
		}

		return nearestStationIds;
	}

	/**
	 * Finds a route between the source and destination stations
	 *
	 * @param startStationIndex The index of the source station
	 * @param endStationIndex   The index of the destination station
	 * @return A list of RouteNodes describing the route
	 * @throws IllegalStateException
	 */
	public RouteNode[] findRoute(int startStationIndex, int endStationIndex, boolean includeWalks, int timeZoneMask) {
		Vector<RouteNodeBase> priorityQueue = new Vector<RouteNodeBase>();
		Hashtable<Integer, RouteNodeBase> discoveredNodes = new Hashtable<Integer, RouteNodeBase>();

		boolean stationFound;

		// Load start station
		if (startStationIndex <= -1) {
			// This check runs before the try, so it keeps its own message. The end check below is
			// inside the try and surfaces as "Unable to find a route".
			throw new IllegalStateException("Unable to find start station '");
		}
		StationInfo startStation = stations.get(startStationIndex);
		int n = startStation.nodeIndices.length;
		// Every node of the start station is seeded at cost 0, so the search can begin on any of
		// its lines.
		for (int nodeIndex = 0; nodeIndex < n; nodeIndex++) {
			short routeNodeIndex = startStation.nodeIndices[nodeIndex];

			// Create the route node
			RouteNodeBase startNode = new RouteNode(routeNodeIndex);
			startNode.cost = 0;
			startNode.prevRouteNode = null;
			startNode.prevLinkIndex = -1;

			// Add the source station nodes to the priority queue
			insertSorted(priorityQueue, startNode);
			discoveredNodes.put((int) startNode.nodeIndex, startNode);
		}

		RouteNodeBase[] result = null;
		try {
			if (endStationIndex <= -1) {
				throw new IllegalStateException("Unable to find end station '");
			}

			// Performs Dijkstra's algorithm
			RouteNodeBase dest = null;
			stationFound = false;
			while (priorityQueue.size() != 0) {
				RouteNodeBase routeNode = priorityQueue.firstElement();
				priorityQueue.removeElementAt(0);

				// The search stops at the first dequeued node belonging to the end station.
				if (nodeStation[routeNode.nodeIndex] == endStationIndex) {
					dest = routeNode;
					stationFound = true;
					break;
				}

				expandNode(discoveredNodes, priorityQueue, routeNode, includeWalks, timeZoneMask);
			}

			// If the station is found, build the route using the previous
			// route nodes
			if (stationFound) {

				// Count the number of route nodes
				int count = 0;
				// Start nodes have a null prevRouteNode, so the chain always ends at a start node.
				for (RouteNodeBase pRouteNode = dest; pRouteNode != null; pRouteNode = pRouteNode.prevRouteNode) {
					count++;
				}

				// Backtrack
				result = new RouteNodeBase[count];
				// Filling from the back makes the array run from start to destination.
				--count;
				while (dest != null) {
					result[count--] = dest;
					dest = dest.prevRouteNode;
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new IllegalStateException("Unable to find a route");
		}

		// Return the resulting route
		RouteNode[] result2 = null;
		// A null result means the queue emptied without reaching the end station.
		if (result != null) {
			result2 = new RouteNode[result.length];
			for (int i = 0; i < result.length; i++) {
				result2[i] = (RouteNode) result[i];
			}
		}

		return result2;
	}

	/**
	 * Returns an input stream for the given asset path
	 */
	@Override
	public InputStream openStream(String path) throws IOException {
		InputStream assetStream = SubwayApplication.getAppContext().getAssets().open(path);
		return assetStream;
	}

}
