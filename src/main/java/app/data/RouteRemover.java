/*
 * Route lookup callback that deletes a found route from the manager's route favourites.
 */
package app.data;

public class RouteRemover implements FavouritesManager.RouteLookupCallback {
    public final FavouritesManager manager;

    public RouteRemover(FavouritesManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public boolean onFound(String uid) {
        this.manager.getRouteFavouritesRef().child(uid).removeValue();
        return true;
    }

    @Override
    public boolean onNotFound() {
        return false;
    }
}
