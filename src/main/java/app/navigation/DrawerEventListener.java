/*
 * Empty marker type for a drawer listener; callers cast it to a concrete class.
 */
package app.navigation;

public interface DrawerEventListener {
}
