/*
 * Loads one region's transit network from a set of binary .dat files, answers station, line and
 * point-of-interest lookups, and supplies the node-expansion and sorted-queue steps of a
 * cheapest-path search. The constructor reads the region's data folder from the shared config,
 * then runs the loaders in a fixed order. The order matters: routes need the line count, and links
 * need node stations, station coordinates and the walking-route list built by the routes loader.
 * Nodes and links are held as parallel primitive arrays indexed by node or link number. Subclasses
 * supply only openStream, and a null stream means the file is absent.
 */
package app.transit.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.map.route.MapPoint;
import app.network.servertest.AppLog;
import app.network.servertest.StringTableStream;
import app.data.ConfigManager;

import uk.co.teldera.isubway.model.PointOfInterest;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.datamanager.RouteNode;
import uk.co.teldera.isubway.model.datamanager.RouteNodeBase;

/**
 * Contains the network data (lines, routes, stations, nodes and links) used for
 * pathfinding and station lookups.
 */
public abstract class DataManager {
    /**
     * Position of this region's entry in the config's maps array; the constructor uses it to find
     * the data location.
     */
    public int regionIndex = 0;

    
    /**
     * Station records keyed by the station index read from stations.dat; every station lookup
     * below goes through this map.
     */
    public final HashMap<Integer, StationInfo> stations = new HashMap<Integer, StationInfo>();
    public final HashMap<Integer, StationInfo> stationsByIndex = new HashMap<Integer, StationInfo>();
    /**
     * Code/station-id pairs from station_codes.dat, in file order; one station may appear several
     * times, and every matching code is appended to its display name.
     */
    public final ArrayList<NamedItem> stationCodes = new ArrayList<NamedItem>();

    /**
     * Filled by slot index from lines.dat, so lines[i] is the line whose stored index is i; routes
     * likewise hold their record index.
     */
    public Line[] lines = null;
    public RouteInfo[] routes = null;
    /**
     * Per-node arrays, all of length n from node.dat and indexed by node number: the node's
     * station, its route (narrowed to a byte), and the start and length of its slice in nodeLinks.
     */
    public short[] nodeStation = null;
    public byte[] nodeRoute = null;
    public short[] nodeLinkOffset = null;
    public byte[] nodeLinkCount = null;
    /**
     * Flat list of link numbers; node k's links sit at nodeLinks[nodeLinkOffset[k]] through
     * nodeLinkOffset[k] + nodeLinkCount[k] - 1.
     */
    public short[] nodeLinks = null;
    /**
     * Per-link arrays indexed by link number; a link is stored once but can be walked from either
     * end, subject to the one-way flag of its route.
     */
    public short[] linkFromNode = null;
    public short[] linkToNode = null;
    /**
     * A route value of -1 marks a link with no route record, which expandNode prices as a walk.
     */
    public short[] linkRoute = null;
    public short[] linkCost = null;
    public short[] linkDirection = null;
    /**
     * One entry per route of the last line, created in loadRoutes and given endpoints, stations
     * and duration in loadLinks.
     */
    public ArrayList<RouteSegment> walkingLinks;
    public TimeZoneFlags[] timeZones = null;
    /**
     * Holds the start value of the zone flagged as default, not its position in timeZones.
     */
    public int defaultTimeZone;

    
    /**
     * Index of the last station flagged as default in stations.dat; used for the display name when
     * a negative index is asked for.
     */
    public int defaultStation;
    /**
     * Whole strings.dat held in memory, loaded lazily on the first readStringAt call.
     */
    public StringTableStream stringTable;

    /**
     * Overwritten with the leading short of each string entry that readStringAt reads.
     */
    public int stringCount;

    /**
     * Parallel arrays from direction.dat: directionNames[i] belongs to directionIndexes[i].
     */
    public short[] directionIndexes = null;
    public String[] directionNames = null;

    /**
     * Folder prefix joined directly with each file name, so it is expected to end with a
     * separator; null if the config lookup failed.
     */
    public final String dataPath;
    public PointOfInterest[] pois;
    public int lineCount;

    /**
     * Any IOException thrown by a loader, such as from openStream, stops the loaders after it,
     * leaving their fields at their defaults; exceptions while parsing are caught inside each
     * loader.
     */
    public DataManager(int region) {
        regionIndex = region;

        // Read region info from config
        String loc = null;
        try {
            // A failure anywhere here, such as a missing region entry or key, is printed and
            // leaves loc null.
            JSONArray regions = ConfigManager.getInstance().mapsConfig;

            JSONObject regionObj = regions.getJSONObject(regionIndex);
            loc = regionObj.getString("dataLocation");

        } catch (Exception e) {
            e.printStackTrace();
        }
        dataPath = loc;

        try {
            // Lines must come before routes, which read lines.length; nodes, stations and routes
            // must come before links, which use nodeStation, station coordinates and walkingLinks.
            loadLines();
            loadTimeZones();
            loadRoutes();
            loadStations();
            loadNodes();
            loadLinks();
            loadDirections();
            loadPois();
            loadStationCodes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stream for a data file, or null when it is absent; every loader checks for null
     * before reading.
     */
    public abstract InputStream openStream(String location) throws IOException;

    /**
     * Format: a short count, then that many pairs of a short index and a UTF name; an absent file,
     * whether shown as null or FileNotFoundException, leaves both arrays null.
     */
    public final void loadDirections() throws IOException {
        try {
            InputStream directionStream = openStream(dataPath + "direction.dat");
            if(directionStream == null) {
                return;
            }
            DataInputStream in = new DataInputStream(directionStream);

            try {
                short n, i;
                n = in.readShort();
                directionIndexes = new short[n];
                directionNames = new String[n];
                for (i = 0; i < n; i++) {
                    directionIndexes[i] = in.readShort();
                    directionNames[i] = in.readUTF();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            AppLog.warn("DataManager", "Directions file not present");
        }
    }

    /**
     * Each record is an index, name, two colours, a skipped string, station count, three flags, a
     * type byte and two strings, and is stored at lineArray[index]; unfilled slots stay null.
     */
    public final void loadLines() throws IOException {
        short n = 0;
        Line[] lineArray = null;

        InputStream linesStream = openStream(dataPath + "lines.dat");
        if(linesStream != null) {
            DataInputStream in = new DataInputStream(linesStream);

            try {
                n = in.readShort();

                lineArray = new Line[n];

                short idx;
                int colour, colour2;
                String name;
                short stationCount;
                boolean enabledFlag, visibleFlag, branchFlag;
                String om, lk;

                for (int i = 0; i < n; i++) {
                    idx = in.readShort();
                    name = in.readUTF();    // name
                    // OR-ing forces the top byte to 0xFF, e.g. 0x00336699 becomes 0xFF336699.
                    colour = in.readInt() | 0xFF000000;
                    colour2 = in.readInt() | 0xFF000000;

                    // Read and discarded to keep the stream aligned with the record layout.
                    in.readUTF();
                    stationCount = in.readShort();
                    enabledFlag = in.readBoolean();
                    branchFlag = in.readBoolean();
                    visibleFlag = in.readBoolean();
                    byte type = in.readByte();
                    om = in.readUTF();
                    lk = in.readUTF();

                    lineArray[idx] = new Line(name, colour, colour2, stationCount, enabledFlag, branchFlag,
                                                visibleFlag, type, om, idx, lk);
                }


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Assigned even after a read error, so a partly filled array can be kept; lineCount
            // stays 0 only when nothing was allocated.
            lines = lineArray;
            if (lines != null) lineCount = lines.length;
        }
    }

    /**
     * Each record is a link index followed by from-node, to-node, route, cost and direction
     * shorts, written at that index.
     */
    public final void loadLinks() throws IOException {
        InputStream nodeStream = openStream(dataPath + "link.dat");
        if(nodeStream == null) {
            return;
        }
        DataInputStream in = new DataInputStream(nodeStream);

        try {
            short n = in.readShort();
            AppLog.log("DataManager", "reading " + n + " links");

            linkFromNode = new short[n];
            linkToNode = new short[n];
            linkRoute = new short[n];
            linkCost = new short[n];
            linkDirection = new short[n];

            short idx;

            for (int i = 0; i < n; i++) {
                idx = in.readShort();
                linkFromNode[idx] = in.readShort();
                linkToNode[idx] = in.readShort();
                linkRoute[idx] = in.readShort();
                linkCost[idx] = in.readShort();
                linkDirection[idx] = in.readShort();

                // Every walking segment whose route matches this link gets endpoints from the
                // stations of the link's two nodes; if several links share that route, the last
                // one read wins. Example: a link from a node on station 12 to a node on station 40
                // gives from = station 12's x/y and to = station 40's, with its cost as duration.
                for (RouteSegment routeSegment : walkingLinks) {
                    if (routeSegment.routeIndex == linkRoute[idx]) {

                        short fromStationIndex = nodeStation[linkFromNode[idx]];
                        short toStationIndex = nodeStation[linkToNode[idx]];

                        // getStationX/Y return 0 for an unknown station, so a missing station
                        // gives a point at 0,0 instead of an error.
                        routeSegment.from = new MapPoint(getStationX(fromStationIndex), getStationY(fromStationIndex));
                        routeSegment.to = new MapPoint(getStationX(toStationIndex), getStationY(toStationIndex));

                        routeSegment.toStationId = nodeStation[linkToNode[idx]];
                        routeSegment.fromStationId = nodeStation[linkFromNode[idx]];
                        routeSegment.duration = linkCost[idx];
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Header is n nodes and m total link slots; the node section comes first, then one link list
     * per node.
     */
    public final void loadNodes() throws IOException {
        InputStream nodeStream = openStream(dataPath + "node.dat");
        if(nodeStream == null) {
            return;
        }
        DataInputStream in = new DataInputStream(nodeStream);

        try {
            short n = in.readShort();
            short m = in.readShort();
            AppLog.log("DataManager", "reading " + n + " nodes");

            nodeStation = new short[n];
            nodeRoute = new byte[n];
            nodeLinkOffset = new short[n];
            nodeLinkCount = new byte[n];
            nodeLinks = new short[m];
            short idx;
            short firstLink = 0;
            int i, j;

            // read in nodes in random order and set parameters
            for (i = 0; i < n; i++) {
                idx = in.readShort();
                nodeStation[idx] = in.readShort();
                // The route is stored as a short but kept as a byte, so only its low 8 bits
                // survive.
                nodeRoute[idx] = (byte) in.readShort();
            }

            // read in node-link data
            for (i = 0; i < n; i++) {
                nodeLinkOffset[i] = firstLink;
                nodeLinkCount[i] = in.readByte();
                for (j = 0; j < nodeLinkCount[i]; j++) {
                    nodeLinks[firstLink++] = in.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each record is an index and nine UTF strings, with x and y parsed as doubles; a malformed
     * number throws NumberFormatException, which is not caught here.
     */
    public final void loadPois() throws IOException {
        try {
            InputStream poisStream = openStream(dataPath + "pois.dat");
            if(poisStream == null) {
                return;
            }
            DataInputStream in = new DataInputStream(poisStream);

            try {
                short n = in.readShort();
                pois = new PointOfInterest[n];
                short idx;
                String location;
                String name;
                String type;
                String description;
                String address;
                String telephone;
                String x;
                String y;
                String md5;

                for (int i = 0; i < n; i++) {
                    idx = in.readShort();
                    location = in.readUTF();
                    name = in.readUTF();
                    type = in.readUTF();
                    description = in.readUTF();
                    address = in.readUTF();
                    telephone = in.readUTF();
                    x = in.readUTF();
                    y = in.readUTF();
                    md5 = in.readUTF();

                    pois[idx] = new PointOfInterest(idx, location, name, type, description,
                            address, telephone, Double.valueOf(x), Double.valueOf(y), md5);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            AppLog.warn("DataManager", "POI file not present");
        }
    }

    /**
     * Created before the file is opened so that loadLinks always has a list to iterate, even when
     * routes.dat is missing.
     */
    public final void loadRoutes() throws IOException {
        walkingLinks = new ArrayList<RouteSegment>();

        InputStream routesStream = openStream(dataPath + "routes.dat");
        if(routesStream == null) {
            return;
        }
        DataInputStream in = new DataInputStream(routesStream);
        try {
            short i, n = in.readShort();
            AppLog.log("DataManager", "n=" + n);
            routes = new RouteInfo[n];
            short idx, lineIndex;
            boolean oneWay;
            short timeZones;


            for (i = 0; i < n; i++) {
                // Records are stored by this index, not by read order, so the file may list routes
                // in any order.
                idx = in.readShort();     // code
                lineIndex = in.readShort();

                // A route of the last line (the walks)
                if (lineIndex == (lines.length - 1)) {
                    RouteSegment rs = new RouteSegment();
                    rs.routeIndex = idx;
                    walkingLinks.add(rs);
                }

                oneWay = in.readBoolean();
                // Bitmask of the time zones the route runs in; expandNode ANDs it with the
                // caller's mask.
                timeZones = in.readShort();
                // Unused trailing field, read only to stay aligned.
                in.readShort();

                routes[idx] = new RouteInfo(lineIndex, oneWay, timeZones);

            }
        } catch (IOException e) {
            AppLog.warn("DataManager", "Error loading Routes");
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records mix used and skipped fields; every skipped read keeps later fields aligned, and the
     * y coordinate comes after the flag block, not next to x.
     */
    public final void loadStations() throws IOException {

        AppLog.log("DataManager", "loading stations");
        InputStream stationsStream = openStream(dataPath + "stations.dat");
        if(stationsStream == null) {
            return;
        }
        DataInputStream in = new DataInputStream(stationsStream);

        try {
            short i, n, idx;

            n = in.readShort();
            AppLog.log("DataManager", "n=" + n);

            String name, code;
            String externalCode;
            short locality, x, y;
            String displayName;
            String description;
            boolean isDefault, isOpen, accessible, hasInfo, hasNowStatus;
            short[] nodeIndices;
            byte count;


            for (i = 0; i < n; i++) {
                idx = in.readShort();
                name = in.readUTF();
                code = in.readUTF();
                locality = in.readShort();
                x = in.readShort();
                // Several stations may carry this flag; the last one read becomes defaultStation.
                isDefault = in.readBoolean(); // defaultStation
                in.readBoolean();
                in.readBoolean();
                in.readBoolean();
                in.readBoolean();
                in.readBoolean();
                isOpen = in.readBoolean();
                accessible = in.readBoolean();
                hasInfo = in.readBoolean();
                hasNowStatus = in.readBoolean();
                y = in.readShort();
                displayName = in.readUTF();
                description = in.readUTF();
                in.readUTF();
                externalCode = in.readUTF();
                in.readBoolean();
                // Number of network nodes belonging to the station; the nodes are later mapped
                // back to lines through nodeRoute and routes.
                count = in.readByte();
                nodeIndices = new short[count];
                for (int j = 0; j < count; j++) {
                    nodeIndices[j] = in.readShort();
                }

                if (isDefault) {
                    defaultStation = idx;
                }

                StationInfo si = new StationInfo(idx, nodeIndices, name, code, locality, x, y,
                        isOpen, accessible, hasInfo, hasNowStatus,
                        displayName, description, externalCode, false);
                stations.put((int) idx, si);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each record is a code, a station id and a skipped string; entries are appended in order with
     * no duplicate check.
     */
    public final void loadStationCodes() throws IOException {
        AppLog.log("DataManager", "loading station codes");
        InputStream stationCodesStream = openStream(dataPath + "station_codes.dat");
        if(stationCodesStream == null) {
            return;
        }
        DataInputStream in = new DataInputStream(stationCodesStream);

        try {
            short i, n, stationId;
            String code;
            n = in.readShort();
            AppLog.log("DataManager", "n=" + n);

            for (i = 0; i < n; i++) {
                code = in.readUTF();
                stationId = in.readShort();
                in.readUTF();
                NamedItem stationCode = new NamedItem(code, stationId);
                stationCodes.add(stationCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each record is a skipped name, a start value, a skipped flag and a default flag; the zone is
     * built from the start value alone.
     */
    public final void loadTimeZones() throws IOException {
        AppLog.log("DataManager", "loading time zones");
        InputStream zonesStream = openStream(dataPath + "timezones.dat");
        if(zonesStream == null) {
            return;
        }
        DataInputStream in = new DataInputStream(zonesStream);
        try {
            short i, n = in.readShort();
            timeZones = new TimeZoneFlags[n];
            short start;
            boolean defaultZone;


            for (i = 0; i < n; i++) {
                in.readUTF();
                start = in.readShort();
                in.readBoolean();
                defaultZone = in.readBoolean();
                TimeZoneFlags tzf = new TimeZoneFlags(start);

                timeZones[i] = tzf;
                if (defaultZone) {
                    // Stores the zone's start value; if several zones are flagged, the last one
                    // wins.
                    defaultTimeZone = start;
                }
                AppLog.log("DataManager", "---------------------------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a node sorted into the queue
     *
     * @param queue     vector to insert into
     * @param routeNode The route node
     */
    public final void insertSorted(Vector<RouteNodeBase> queue, RouteNodeBase routeNode) {
        // Precondition: queue is already sorted by ascending cost. Empty and one-element queues
        // are handled directly; otherwise new extremes go to the ends and the rest are placed by
        // binary search.
        int n = queue.size();
        if (n == 0) {
            queue.addElement(routeNode);
            return;
        }

        if (n == 1) {
            int cost = queue.firstElement().cost;
            // A node tied with the single element goes after it.
            queue.insertElementAt(routeNode, (routeNode.cost >= cost) ? 1 : 0);
            return;
        }

        int maxCost, minCost, currentPos, next, previous;
        minCost = queue.elementAt(0).cost;
        maxCost = queue.elementAt(n - 1).cost;
        // Strict comparisons send a node equal to the first or last cost into the search, where it
        // lands next to an equal element.
        if (routeNode.cost < minCost) {
            queue.insertElementAt(routeNode, 0);
            return;
        }

        else if (routeNode.cost > maxCost) {
            queue.insertElementAt(routeNode, n);
            return;
        }

        previous = 0;
        next = n - 1;

        Boolean hasFound = false;

        // Keeps previous below and next above the new cost until they are adjacent. Example: costs
        // 2, 5, 8, 11 and a new cost 7: mid 1 (5) sets previous=1, mid 2 (8) sets next=2, and the
        // node goes in at 2, giving 2, 5, 7, 8, 11.
        while (next - previous != 1) {
            currentPos = (next + previous) / 2;
            if (routeNode.cost == queue.elementAt(currentPos).cost) {
                // An equal cost is inserted before the matching element, ahead of its equals.
                queue.insertElementAt(routeNode, currentPos);
                hasFound = true;
                break;
            } else if (routeNode.cost > queue.elementAt(currentPos).cost)
                previous = currentPos;
            else
                next = currentPos;
        }

        if (!hasFound) {
            queue.insertElementAt(routeNode, next);
        }
        return;
    }

    /**
     * Retrieve newly expanded RouteNodeBase nodes, and set the from node to the passed prevNode
     *
     * @param nodes        hash table in which to put new entries
     * @param routeNodes   list of route nodes
     * @param routeNode    previous routeNode
     * @param includeWalks flag determining whether walks should be included
     * @param timeZoneMask the time zones (a mask) a route must run in
     */
    public final void expandNode(Hashtable<Integer, RouteNodeBase> nodes, Vector<RouteNodeBase> routeNodes,
                            RouteNodeBase routeNode, boolean includeWalks,
                            int timeZoneMask) {
        // Relaxes every link of the given node: it works out the far-end node, skips links whose
        // route does not run in the mask or which go against a one-way route, and adds or improves
        // the far node's cost. nodes maps node number to its search entry and routeNodes is the
        // cost-sorted queue, so both must be updated together.
        short routeNodeIndex = routeNode.nodeIndex;
        int j;
        short dest, code, la;
        RouteInfo r;
        boolean isFwd;
        int totalCost;
        for (j = 0; j < nodeLinkCount[routeNodeIndex]; j++) {
            la = nodeLinks[nodeLinkOffset[routeNodeIndex] + j];
            // A link can be walked from either end, so the destination is whichever endpoint is
            // not the current node; isFwd is true only when walking from its from-node.
            dest = ((linkFromNode[la] == routeNode.nodeIndex) ? linkToNode[la] : linkFromNode[la]);
            code = linkRoute[la];
            r = (code != -1) ? routes[code] : null;
            isFwd = (linkFromNode[la] == routeNode.nodeIndex);

            // Links with no route pass the time-zone test and may go both ways. A routed link
            // needs a shared zone bit, e.g. mask 0b0101 with route zones 0b0100 passes, and a
            // one-way route can only be taken forwards.
            if (((r == null) || ((timeZoneMask & r.timeZones) != 0))
                    && (isFwd || (r == null) || !r.oneWay)) {

                // walking links get a small cost, or a prohibitive one when walks are excluded
                if (code == -1) {
                    if (includeWalks) {
                        // A fixed walk cost of 6, or 9999 to make walks a last resort rather than
                        // remove them. Example: with the current node at cost 10, an allowed walk
                        // gives 16.
                        totalCost = 6;
                    } else {
                        totalCost = 9999;
                    }
                } else {
                    totalCost = linkCost[la];
                }
                totalCost += routeNode.cost;

                // Check if destination node already reached
                Integer destInteger = (int) dest;
                RouteNodeBase destNode = nodes.get(destInteger);
                // A first visit creates the node, records how it was reached and queues it in cost
                // order.
                if (destNode == null) {
                    destNode = new RouteNode(dest);
                    destNode.cost = totalCost;
                    destNode.prevRouteNode = routeNode;
                    destNode.prevLinkIndex = la;
                    insertSorted(routeNodes, destNode);
                    nodes.put(destInteger, destNode);
                } else if (totalCost < destNode.cost) {
                    // A cheaper route to a queued node removes it and reinserts it so the queue
                    // stays sorted after its cost drops; equal or higher costs leave it unchanged.
                    routeNodes.removeElement(destNode);
                    destNode.cost = totalCost;
                    destNode.prevRouteNode = routeNode;
                    destNode.prevLinkIndex = la;
                    insertSorted(routeNodes, destNode);
                }
            }
        }
    }

    /**
     * A live view of the map's keys, not a copy.
     */
    public Set<Integer> getStationIds() {
        return stations.keySet();
    }

    public StationInfo getStation(int idx) {
        return stations.get(idx);
    }

    /**
     * -1 means no line and returns null; other indexes go straight into the array.
     */
    public Line getLine(int idx) {
        Line l = null;
        if (idx != -1)
            l = lines[idx];
        return l;
    }

    /**
     * Matches the line key ignoring case, among enabled and visible lines only; the first match
     * wins.
     */
    public Line findActiveLineByName(String name) {
        Line l = null;

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].enabled && lines[i].visible && lines[i].key.equalsIgnoreCase(name)) {
                l = lines[i];
                break;
            }
        }
        return l;
    }

    /**
     * Case-sensitive match on key over all lines, enabled or not.
     */
    public Line findLineByKey(String k) {
        Line l = null;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].key.equals(k)) {
                l = lines[i];
                break;
            }
        }
        return l;
    }

    /**
     * Case-insensitive match on the line code over all lines.
     */
    public Line findLineByCode(String c) {
        Line l = null;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].code.equalsIgnoreCase(c)) {
                l = lines[i];
                break;
            }
        }
        return l;
    }

    /**
     * Built on the first call from the lines loaded at that time and returned as the same list
     * afterwards; setting it to null makes the next call rebuild it.
     */
    public ArrayList<Line> visibleLinesCache;
    public ArrayList<Line> getVisibleLines() {
        if (visibleLinesCache == null) {
            visibleLinesCache = new ArrayList<Line>();

            for (Line l : lines) {
                if (l.enabled && l.visible) {
                    visibleLinesCache.add(l);
                }
            }
        }
        return visibleLinesCache;
    }

    /**
     * Fetches all enabled lines of the station, filters to type 3 here when mainLinesOnly is set,
     * and sorts by code. A negative index gives an empty list.
     */
    public ArrayList<Line> getLinesForStation(int idx, boolean mainLinesOnly) {
        ArrayList<Line> lines = new ArrayList<Line>();

        if (idx >= 0) {
            short[] lc = getLineIndices(idx,
                    false);

            for (final short aLc : lc) {
                Line l = getLine(aLc);
                if ((!mainLinesOnly) || (mainLinesOnly && (l.type == 3))) {
                    lines.add(l);
                }
            }

            Collections.sort(lines, new Comparator() {

                @Override
                public int compare(Object arg0, Object arg1) {
                    Line l1 = (Line) arg0;
                    Line l2 = (Line) arg1;

                    // Orders by code ascending with null codes last; two nulls compare equal.
                    return (l1.code == null) ? (l2.code == null) ? 0 : 1 : l2.code == null ? -1 : l1.code.compareTo(l2.code);

                }
            });
        }
        return lines;
    }

    /**
     * Linear scan by getPoiId; null when no POIs are loaded or none match.
     */
    public PointOfInterest getPoiById(short l) {

        if (pois != null) {

            for (PointOfInterest poi : pois) {
                if (poi.getPoiId() == l) {
                    return poi;
                }
            }
        }
        return null;
    }

    /**
     * Matches location exactly and returns getId, a different accessor from the one getPoiById
     * compares; -1 when not found.
     */
    public int findPoiIdByLocation(String loc) {

        if (pois != null) {

            for (PointOfInterest poi : pois) {
                if (poi.getLocation().equals(loc)) {
                    return poi.getId();
                }
            }
        }
        return -1;
    }

    public StationInfo getStationEntry(int idx) {
        return stations.get(idx);
    }

    public StationInfo getStationByName(String code) {
        return getStationEntry(findStationIndex(code));
    }

    /**
     * Probes keys from 0 up to the map size and returns the first whose code matches exactly, so
     * only stations stored under those keys can be found; -1 otherwise.
     */
    public int findStationIndex(String code) {
        for (int i = 0; i < stations.size(); i++) {
            if (code.equals(getStation(i).code))
                return i;
        }
        return -1;
    }

    /**
     * False for -1, for an unknown index and for a station not marked accessible.
     */
    public Boolean isStationAccessible(int idx) {
        return (idx != -1) && stations.get(idx) != null && stations.get(idx).accessible;
    }

    public String getStationName(int idx) {
        return stations.get(idx).name;
    }

    public short[] getLineIndices(int idx, boolean mainLinesOnly) {
        StationInfo se = stations.get(idx);
        if (se != null) {
            short[] b = se.nodeIndices;

            Hashtable<Short, Short> lineIndices = new Hashtable<Short, Short>();
            for (short aB : b) {
                // If routes or node data were not loaded, no lines are collected and the result is
                // empty.
                if (routes != null && nodeRoute != null) {
                    short index = routes[nodeRoute[aB]].lineIndex;
                    Line l = getLine(index);
                    Short iShort = index;
                    if ((l.enabled)
                            && ((!mainLinesOnly) || (mainLinesOnly && (l.type == 3)))) {
                        lineIndices.put(iShort, iShort);
                    }
                }
            }
            Enumeration<Short> linesArray = lineIndices.keys();
            short[] lines = new short[lineIndices.size()];
            int lineNr = 0;
            while (linesArray.hasMoreElements()) {
                Short linesArrayIndex = linesArray.nextElement();
                short linesArrayValue = linesArrayIndex;

                lines[lineNr] = linesArrayValue;
                lines[lineNr] = linesArrayValue;
                lineNr++;
            }

            Arrays.sort(lines);
            return lines;

        } else
            return new short[0];
    }

    /**
     * Assumes the station exists; an unknown index is not guarded here.
     */
    public String getStationLocality(int idx) {
        StationInfo st = stations.get(idx);

        return st.locality;
    }

    public int getStationX(int idx) {
        StationInfo st = stations.get(idx);
        if (st != null) {
            return st.x;
        }
        return 0;
    }

    public int getStationY(int idx) {
        StationInfo st = stations.get(idx);
        if (st != null) {
            return st.y;
        }
        return 0;
    }

    /**
     * A negative index gives the default station's name. Otherwise every code listed for the
     * station is appended in brackets, e.g. "Central" with codes A1 and B2 gives "Central (A1,
     * B2)". Any failure is printed and gives "".
     */
    public String getStationDisplayName(int idx) {
        try {
            if (idx < 0) {
                return readStringAt(getStation(defaultStation).displayNameIndex);
            } else {
                int x = 0;
                String otherLines = "";
                while (x < stationCodes.size()) {
                    if (stationCodes.get(x).id == idx) {
                        otherLines += stationCodes.get(x).name + ", ";
                    }
                    x++;
                }
                if (otherLines.length() < 1) {
                    return readStringAt(stations.get(idx).displayNameIndex);
                } else {
                    // substring drops the trailing ", " left by the loop.
                    return readStringAt(stations.get(idx).displayNameIndex) + " (" + otherLines.substring(0, otherLines.length() - 2) + ")";
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An unknown name gives -1, which getStationDisplayName treats as the default station.
     */
    public String getStationDisplayNameByName(String name) {
        try {
            return getStationDisplayName(findStationIndex(name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" instead of null for an unknown station.
     */
    public String getStationCode(int id) {
        return stations.get(id) != null ? stations.get(id).code : "";
    }

    /**
     * Reads the string entry at a byte offset in strings.dat: a short kept in stringCount, a short
     * length, then that many bytes. Returns null when the file is absent, the length is 0 or
     * reading fails.
     */
    public final String readStringAt(int index) throws IOException {
        if (stringTable == null) {
            // Loaded only once it succeeds; while the file stays absent, each call tries to open
            // it again.
            InputStream stringsStream = openStream(dataPath + "strings.dat");
            if(stringsStream == null) {
                stringTable = null;
            } else {
                DataInputStream od = new DataInputStream(stringsStream);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
    
                int chunk;
                final int bufferSize = 8192;
                byte[] buffer = new byte[bufferSize];
                try {
                    // Copies the whole file into memory in 8 KB chunks so that later lookups can
                    // seek without reopening it.
                    while (-1 != (chunk = od.read(buffer)))
                        out.write(buffer, 0, chunk);
                    stringTable = new StringTableStream(out.toByteArray());
                } catch (Exception e) {
                    // a string table that cannot be read is left unset
                    stringTable = null;
                }
                od.close();
            }
        }

        if (stringTable == null) {
            return null;
        }

        try {
            stringTable.seek(index);

            int length;
            stringCount = stringTable.readShort();
            if ((length = stringTable.readShort()) == 0) return null;

            byte[] b = new byte[length];
            int i = 0;
            while (i < length)
                b[i++] = stringTable.readByte();

            // The bytes are decoded with the platform's default charset.
            String result = new String(b);
            return result;
        } catch (Exception e) {
            e.printStackTrace();

            if (stringTable != null) {

                try {
                    // After a failed read the table is closed but the field keeps it, so it is not
                    // reloaded on the next call.
                    stringTable.close();
                } catch (Exception closeError) {
                    e.printStackTrace();
                }

            }

        }
        return null;
    }
}
