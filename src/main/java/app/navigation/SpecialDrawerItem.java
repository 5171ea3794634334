/*
 * DrawerItem subtype adding nothing; the drawer click handler casts menu items to it.
 */
package app.navigation;

public class SpecialDrawerItem extends DrawerItem {
}
