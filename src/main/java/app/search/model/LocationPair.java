/*
 * Pair of searchable locations marking a journey's start and end; both fields stay reassignable.
 */
package app.search.model;

import uk.co.teldera.isubway.model.SearchableLocation;

public class LocationPair {
	public SearchableLocation start;
	public SearchableLocation end;
	public LocationPair(SearchableLocation start, SearchableLocation end) {
		this.start = start;
		this.end = end;
	}
}
