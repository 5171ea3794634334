/*
 * Ride supplier leg; currencySymbol maps GBP, USD and EUR to their symbols and any other code to
 * an empty string.
 */
package app.transit.leg;

import java.util.ArrayList;

public class UberLeg extends Leg {

    public UberLeg() {
        new ArrayList<>();
    }

    public final String currencySymbol(String currency) {
        if (currency.equals("GBP")) return "\u00a3";
        if (currency.equals("USD")) return "$";
        if (currency.equals("EUR")) return "\u20ac";
        return "";
    }
}
