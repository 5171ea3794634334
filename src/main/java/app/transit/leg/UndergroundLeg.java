/*
 * Underground leg with ticket type, ticket time and exact cost from Leg.create.
 */
package app.transit.leg;

public class UndergroundLeg extends Leg {
    public int exactCost;
    public String ticketTime;
    public String ticketType;
}
