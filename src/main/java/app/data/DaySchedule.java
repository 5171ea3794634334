package app.data;

import java.util.ArrayList;
import java.util.Comparator;

// One day of a line's first and last trains at a station (FirstLastFragment)
public class DaySchedule {
    public String dayName;
    public String note;
    public boolean expanded;
    public final ArrayList<ServiceTime> firstDepartures = new ArrayList<>();
    public final ArrayList<ServiceTime> lastDepartures = new ArrayList<>();

    public class TimeComparator implements Comparator<ServiceTime> {
        @Override
        public int compare(ServiceTime a, ServiceTime b) {
            return a.time.compareTo(b.time);
        }
    }
}
