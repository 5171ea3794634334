package app.transit.data;

import java.util.ArrayList;

public class RoutePlannerHolder {
	public static final ArrayList<RoutePlanner> planners = new ArrayList<>();

	// Spins until the planner with the given index has been added
	public static RoutePlanner getPlanner(int cityIndex) {
		RoutePlanner planner = null;

		while (planner == null) {
			synchronized ("") {
				if (planners.size() > cityIndex) {
					planner = planners.get(cityIndex);
				}
			}
		}

		return planner;
	}

	// Spins until the first planner has been added
	public static RoutePlanner getFirstPlanner() {
		RoutePlanner planner = null;

		while (planner == null) {
			synchronized ("") {
				if (planners.size() > 0) {
					planner = planners.get(0);
				}
			}
		}

		return planner;
	}

}
