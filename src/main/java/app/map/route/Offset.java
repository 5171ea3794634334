package app.map.route;

public class Offset {
    public int dx;
    public int dy;
    public int dz;

    public int scale = 0;
}
