/*
 * Bus leg holding duration and estimated cost filled by Leg.create.
 */
package app.transit.leg;

public class BusLeg extends Leg {
    public int duration;
    public int estimatedCost;
}
