/*
 * Asks the user, on a long press of a favourites row, whether to remove that favourite. The
 * dialog's Remove button hands the adapter and the row position to RemoveFavouriteClickListener,
 * while Cancel only dismisses. Both buttons are restyled after the dialog is built.
 */
package app.linestatus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import uk.co.teldera.barcelonametro.R;

public final class FavouriteLongClickListener implements View.OnLongClickListener {
    public final FavouritesAdapter favouritesAdapter;
    /**
     * Position captured when the listener is built, so it refers to the row as it was bound at
     * that moment.
     */
    public final int position;

    public FavouriteLongClickListener(FavouritesAdapter favouritesAdapter, int aPosition) {
        this.favouritesAdapter = favouritesAdapter;
        this.position = aPosition;
    }

    @Override
    public final boolean onLongClick(View v) {
        final FavouritesAdapter adapter = favouritesAdapter;
        final int adapterPosition = position;

        AlertDialog alertDialog = new AlertDialog.Builder(adapter.context)
                .setTitle(adapter.context.getString(R.string.menu_remove_favourite))

                .setPositiveButton(adapter.context.getString(R.string.remove), new RemoveFavouriteClickListener(adapter, adapterPosition))
                .setNegativeButton(adapter.context.getString(R.string.cancel), DismissDialogListener.INSTANCE)
                .create();
        // The dialog must be shown first, because AlertDialog only creates its buttons then and
        // getButton returns null before that.
        alertDialog.show();
        // Both buttons get a transparent background and the accent text colour, overriding the
        // theme defaults.
        Button dialogButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialogButton.setBackgroundColor(adapter.context.getColor(R.color.transparent));
        dialogButton.setTextColor(adapter.context.getColor(R.color.accent_colour));

        Button cancelDialogButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelDialogButton.setBackgroundColor(adapter.context.getColor(R.color.transparent));
        cancelDialogButton.setTextColor(adapter.context.getColor(R.color.accent_colour));

        // Returning true consumes the long press, so the row's ordinary click does not also fire.
        return true;
    }
}
