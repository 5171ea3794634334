/*
 * A Serializable status record for one line, holding server text and issue lists plus an optional
 * local line id. getLine and getDisplayName look that id up through the first route planner, and
 * getSlug turns the name into a lowercase hyphenated key.
 */
package uk.co.teldera.isubway.model;

import java.io.Serializable;

import app.transit.data.RoutePlannerHolder;

import uk.co.teldera.isubway.model.datamanager.Line;

public class LineStatus implements Serializable {
    public String serverId = "";
    public int lineId = -1;
    private String name;
    public String status = "";
    public int inferredPosition;
    public String postedAt = "";
    public String detail = "";
    public String[] codes = null;
    public String[] plannedIssues = null;
    public String[] weekendIssues = null;

    public Line getLine() {
        // -1 means no local line is linked.
        if (lineId == -1) {
            return null;
        }

        return RoutePlannerHolder.getFirstPlanner().getLine(lineId);
    }

    public String getSlug() {
        if (serverId == null || serverId.length() == 0 || (serverId == null && getDisplayName() == null)) {
            // An empty or null serverId makes the slug the stored name as it stands.
            return name;
        } else if (serverId.equals("DLR")) {
            return serverId.toLowerCase();
        } else if (serverId.equals("OGALL")) {
            return "london-overground";
        }

        // A display name of Hammersmith & City becomes hammersmith-city: the ampersand and its
        // spaces become one hyphen first, then each other space becomes a hyphen.
        return getDisplayName().toLowerCase().replace(" & ", "-").replace(" ", "-");
    }

    public String getDisplayName() {
        if (name != null) {
            return name;
        } else if (RoutePlannerHolder.getFirstPlanner().getLine(lineId) != null) {
            // Line names lose their " Line" suffix, so Central Line shows as Central.
            return RoutePlannerHolder.getFirstPlanner().getLine(lineId).name.replace(" Line", "");
        }

        return "";
    }

    public void setName(String name) {
        this.name = name;
    }
}
