/*
 * Confirms removal of a favourite from a dialog button: it deletes the entry at the position
 * captured at construction, asks the owning FavouritesFragment to reload its favourites, then
 * dismisses the dialog.
 */
package app.linestatus;

import android.content.DialogInterface;

import app.ui.screens.FavouritesFragment;

public final class RemoveFavouriteClickListener implements DialogInterface.OnClickListener {
    public final FavouritesAdapter favouritesAdapter;
    /**
     * Fixed when the dialog is built, so it must still index the same favourite when the button is
     * pressed.
     */
    public final int position;

    public RemoveFavouriteClickListener(FavouritesAdapter favouritesAdapter, int aPosition) {
        this.favouritesAdapter = favouritesAdapter;
        this.position = aPosition;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        favouritesAdapter.removeFavourite(position);
        ((FavouritesFragment) favouritesAdapter.listener).refreshFavourites();
        dialog.dismiss();
    }
}
