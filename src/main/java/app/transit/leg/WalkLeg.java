/*
 * Walking leg whose only extra field is the duration from Leg.create.
 */
package app.transit.leg;

public class WalkLeg extends Leg {
    public int duration;
}
