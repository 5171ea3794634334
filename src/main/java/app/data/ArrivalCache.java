/*
 * Holds one static map from integer keys to Arrival lists, shared through the class itself rather
 * than per instance.
 */
package app.data;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.teldera.isubway.model.Arrival;

public class ArrivalCache {
    public static final HashMap<Integer, ArrayList<Arrival>> cache = new HashMap<>();

    public ArrivalCache() {
        super();
    }
}
