/*
 * Holds a display name and an integer id, both fixed at construction.
 */
package app.transit.data;

public class NamedItem {
	public final String name;
	public final int id;

	public NamedItem(String name, int id) {
		this.name = name;
		this.id = id;
	}
}
