/*
 * Holds one alternative journey option as plain public fields: its kind (bus, Uber or walk),
 * display texts, a source id, an icon resource and JSON payloads.
 */
package uk.co.teldera.isubway.model.routeplanner;

import org.json.JSONObject;

public class RoutePlannerAlternative {


    public Type type;
    public String subtitle;
    public String name;

    public String sourceId;

    public String summary;

    public int iconResId;

    public JSONObject details;

    public JSONObject rawData;

    public enum Type {
        BUS,
        UBER,
        WALK
    }

}
