/*
 * Journey leg parsed from JSON: create picks a subclass from the supplier and mode strings,
 * compared case-insensitively, copies the fields that subclass needs, then sets the shared fields
 * on whichever leg it built.
 */
package app.transit.leg;

import org.json.JSONObject;

public class Leg {

    public JSONObject json;
    public JSONObject journey;
    public String passengerType;
    public JSONObject rawJson;

    public Leg() {}

    public static Leg create(JSONObject raw, JSONObject journey, JSONObject json) {
        // Stays a plain leg when no supplier/mode below matches
        Leg leg = new Leg();
        // optString yields an empty string for a missing key, so a leg without a supplier falls
        // through to the walk check or stays plain.
        if (json.optString("supplier").equalsIgnoreCase("TFL")) {
            if (json.optString("mode").equalsIgnoreCase("UNDERGROUND")) {
                UndergroundLeg ugLeg = new UndergroundLeg();
                leg = ugLeg;
                ugLeg.ticketType = json.optString("ticket_type");
                ugLeg.ticketTime = json.optString("ticket_time");
                ugLeg.exactCost = json.optInt("exact_cost");
                leg.passengerType = json.optString("passenger_type");
            } else if (json.optString("mode").equalsIgnoreCase("BUS")) {
                BusLeg busLeg = new BusLeg();
                leg = busLeg;
                leg.passengerType = json.optString("passenger_type");
                busLeg.estimatedCost = json.optInt("estimated_cost");
                json.optString("ticket_type");
                busLeg.duration = json.optInt("duration");
            }
        } else if (json.optString("supplier").equalsIgnoreCase("UBER")) {
            UberLeg uberLeg = new UberLeg();
            leg = uberLeg;
        } else if (json.optString("mode").equalsIgnoreCase("WALK")) {
            WalkLeg walkLeg = new WalkLeg();
            leg = walkLeg;
            walkLeg.duration = json.optInt("duration");
            json.optString("mode");
        }

        leg.json = json;
        // Set for every leg, overwriting the value the underground and bus branches already
        // stored.
        leg.passengerType = json.optString("passenger_type");
        json.optString("mode");
        json.optString("supplier");
        leg.rawJson = json;
        leg.journey = journey;
        return leg;
    }
}
