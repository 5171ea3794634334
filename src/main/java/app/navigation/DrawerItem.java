package app.navigation;

/**
 * Plain data holder for one navigation drawer entry. Fields are public and set directly.
 */
public class DrawerItem {
    /**
     * Whether this drawer item has been selected
     */
    public boolean selected = false;

    /**
     * Text displayed for this drawer item
     */
    public String title;

    /**
     * Unique ID for this drawer item
     */
    public int id;

    /**
     * Icon (a drawable id) of this drawer item
     */
    public int iconResId;
}
