package app.navigation;

public class DrawerLinkItem extends DrawerItem {

    /**
     * Label for the link item
     */
    public String label;

    /**
     * URL of the link item
     */
    public String url;

    /**
     * Icon to display for this drawer item
     */
    public String iconUrl;
}
