/*
 * Orders UberManager.UberTime items by ascending estimate, so sorting puts the shortest wait
 * first. For estimates 5 and 3 compare returns 1, and equal estimates give 0. Both arguments must
 * be UberTime objects, or the casts throw.
 */
package app.data;

import java.util.Comparator;

import uk.co.teldera.isubway.model.UberManager;

public class UberTimeComparator implements Comparator {
    public UberTimeComparator(UberManager manager) {
        super();
    }

    @Override
    public int compare(Object first, Object second) {
        int result = 0;
        int firstEstimate = ((UberManager.UberTime)first).estimate;
        int secondEstimate = ((UberManager.UberTime)second).estimate;
        if(secondEstimate > firstEstimate) {
            return -1;
        }

        if(firstEstimate > secondEstimate) {
            result = 1;
        }

        return result;
    }
}
