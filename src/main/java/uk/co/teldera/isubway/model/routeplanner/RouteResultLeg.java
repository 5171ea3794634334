/*
 * Represents one leg of a planned route and builds a one-line, localised description of it in
 * describe(). Line legs are described from the line name and the towards text, in an order that
 * depends on the device language. Other legs use string resources from the application context,
 * chosen by mode.
 */
package uk.co.teldera.isubway.model.routeplanner;

import java.util.Date;
import java.util.Locale;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.Line;

public class RouteResultLeg {
    public SearchableLocation origin;
    public SearchableLocation destination;
    public Line line;
    public boolean isLineLeg;
    public int waitMinutes;
    public String serviceCode;
    public String lineColour;
    public String towardsName;
    public String geometry;
    public String instruction;
    public Date arrivalTime;
    public Date departureTime;
    public String iconTextColour;
    public String iconColour;
    public JourneyPlannerResultLegMode mode;
    public String busName;

    /**
     * A line leg with no line gives an empty string. Any non-line leg other than Wait ends with a
     * space and the instruction, even when no mode text was appended before it.
     */
    public String describe() {
        StringBuilder description = new StringBuilder();

        if (isLineLeg) {
            if (line != null) {
                boolean showLineAsTitle = true;
                // Korean and Hindi put the towards text first. For line "L1" towards "X", the
                // default gives "L1 X" and these languages give "X L1".
                if (Locale.getDefault().getLanguage().equals("ko")
                        || Locale.getDefault().getLanguage().equals("hi")) {
                    showLineAsTitle = false;
                }
                // With no towards text the line name is used even in the reversed order, and
                // nothing else is appended after it.
                if (showLineAsTitle || towardsName == null || towardsName.equals("")) {
                    description.append(line.name);
                } else {
                    description.append(towardsName);
                }
                if (!(towardsName == null || towardsName.equals(""))) {
                    description.append(" ").append(showLineAsTitle ? towardsName : line.name);
                }
            }
        } else {
            if (mode == JourneyPlannerResultLegMode.Wait) {
                // Wait legs show only the minutes, passed as a string argument, and no instruction
                // is appended.
                description.append(SubwayApplication.getAppContext().getString(R.string.map_route_wait, "" + waitMinutes));
            } else {
                if (mode == JourneyPlannerResultLegMode.Bicycle) {
                    description.append(SubwayApplication.getAppContext().getString(R.string.route_result_bicycle));
                } else if (mode == JourneyPlannerResultLegMode.Car) {
                    description.append(SubwayApplication.getAppContext().getString(R.string.route_result_drive));
                } else if (mode == JourneyPlannerResultLegMode.Walking) {
                    description.append(SubwayApplication.getAppContext().getString(R.string.route_result_walk));
                } else if (mode == JourneyPlannerResultLegMode.Tram) {
                    description.append(SubwayApplication.getAppContext().getString(R.string.route_result_tram));
                } else if (mode == JourneyPlannerResultLegMode.Bus) {
                    // The bus label is formatted first and then nested as the first argument of
                    // the towards string.
                    String busString = SubwayApplication.getAppContext().getString(R.string.route_result_bus, busName);
                    description.append(SubwayApplication.getAppContext().getString(R.string.route_result_towards, busString, towardsName));
                } else if (mode == JourneyPlannerResultLegMode.Rail) {
                    description.append(SubwayApplication.getAppContext().getString(R.string.route_result_train));
                } else if (!(towardsName == null || towardsName.equals(""))) {
                    description.append(SubwayApplication.getAppContext().getString(R.string.route_result_towards, line.name, towardsName));
                }
                description.append( " " ).append( instruction );
            }
        }

        return description.toString();
    }

    /**
     * Wait and the non-line modes decide which string describe() uses.
     */
    public enum JourneyPlannerResultLegMode {
        Subway,
        Walking,
        Rail,
        Bicycle,
        Bus,
        Tram,
        Trolley,
        Car,
        Wait,
    }
}
