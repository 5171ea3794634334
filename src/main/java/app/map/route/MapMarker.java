/*
 * Plain mutable holder for a map pin's position, pin type and scale.
 */
package app.map.route;

public class MapMarker {
    public int x;
    public int y;
    public int pinType;

    public int scale = 0;
}
