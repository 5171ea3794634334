/*
 * Lets the favourites list delete route rows by swiping and draws the swipe feedback. Dragging
 * never reorders. A finished swipe removes the favourite at the row's position and refreshes the
 * fragment. While swiping, onChildDraw paints a red strip and a background image up to the swipe
 * offset, reveals a delete icon bit by bit, and lifts the row above its neighbours. Nothing is
 * drawn or moved unless the row is a route row, the fragment has favourites and it has a context.
 */
package app.ui.screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.linestatus.FavouritesAdapter;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.Utils;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
    /**
     * Decoded on the first swipe that draws and reused for every later frame.
     */
    public Bitmap deleteIcon, background;
    public final FavouritesFragment fragment;
    public final Paint paint;

    public SwipeDeleteCallback(final FavouritesFragment fragment, final int dragDirs, final int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.paint = new Paint();
        this.fragment = fragment;
    }

    /**
     * Returning false refuses every move, so drag directions passed to the constructor never
     * reorder rows.
     */
    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        // The position is read from the holder at swipe time. The favourite is removed before the
        // fragment refreshes its list.
        this.fragment.adapter.removeFavourite(viewHolder.getAdapterPosition());
        this.fragment.refreshFavourites();
    }

    @Override
    public void onChildDraw(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // Stays zero-sized when the fragment has no activity, so only active touches draw the
        // feedback.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        if (viewHolder instanceof FavouritesAdapter.RouteViewHolder) {
            if (!this.fragment.favourites.isEmpty()) {
                if (this.fragment.getContext() != null) {
                    final int widthPixels = displayMetrics.widthPixels;
                    // While the finger is down any offset draws. After release, drawing continues
                    // only for rightward offsets still inside the screen width.
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && (isCurrentlyActive || dX > 0.0f && dX < widthPixels)) {
                        final View itemView = viewHolder.itemView;
                        this.paint.setColor(this.fragment.getContext().getColor(R.color.delete_red));
                        // dX serves as the right edge, so the strip assumes a rightward swipe.
                        canvas.drawRect((float)itemView.getLeft(), (float)itemView.getTop(), dX, (float)itemView.getBottom(), this.paint);
                        if (this.background == null) {
                            this.background = BitmapFactory.decodeResource(this.fragment.getResources(), R.drawable.swipe_delete_background);
                        }
                        // The background is stretched across the swiped width but keeps its own
                        // height from the row's top.
                        canvas.drawBitmap(this.background, new Rect(0, 0, this.background.getWidth(), this.background.getHeight()), new Rect(itemView.getLeft(), itemView.getTop(), (int)dX, itemView.getTop() + this.background.getHeight()), null);
                        if (this.deleteIcon == null) {
                            this.deleteIcon = BitmapFactory.decodeResource(this.fragment.getResources(), R.drawable.swipe_delete_icon);
                        }
                        // The icon's left edge sits 24 dp in from the row's left edge.
                        final int iconLeft = (int)(itemView.getLeft() + Utils.convertDpToPixel(24.0f));
                        // Reveal the icon only as far as the swipe has uncovered it
                        if (dX >= iconLeft && dX < iconLeft + this.deleteIcon.getWidth()) {
                            try {
                                // Crops the icon to the uncovered width and centres it vertically
                                // in the row. For example, a 48 px icon with iconLeft 60 and dX 84
                                // draws its left 24 px.
                                canvas.drawBitmap(Bitmap.createBitmap(this.deleteIcon, 0, 0, (int)(dX - iconLeft), this.deleteIcon.getHeight()), (float)iconLeft, itemView.getTop() + (itemView.getBottom() - itemView.getTop() - this.deleteIcon.getHeight()) / 2.0f, this.paint);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        else if (dX >= iconLeft + this.deleteIcon.getWidth()) {
                            // Once the swipe passes the icon's right edge, the whole icon is
                            // drawn.
                            canvas.drawBitmap(this.deleteIcon, (float)iconLeft, itemView.getTop() + (itemView.getBottom() - itemView.getTop() - this.deleteIcon.getHeight()) / 2.0f, this.paint);
                        }
                    }
                    final View itemView2 = viewHolder.itemView;
                    // Raises the row once per gesture: its old elevation is saved under the
                    // previous-elevation tag, and the tag being present blocks repeats. The new
                    // value is one above the highest other child, e.g. neighbours at 0 and 4 give
                    // 5.
                    if (isCurrentlyActive && itemView2.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                        final float elevation = itemView2.getElevation();
                        float maxElevation = 0.0f;
                        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
                            final View child = recyclerView.getChildAt(i);
                            if (child != itemView2) {
                                final float childElevation = child.getElevation();
                                if (childElevation > maxElevation) {
                                    maxElevation = childElevation;
                                }
                            }
                        }
                        itemView2.setElevation(1.0f + maxElevation);
                        itemView2.setTag(R.id.item_touch_helper_previous_elevation, elevation);
                    }
                    // The row is moved here through its own translation instead of by calling
                    // super.onChildDraw.
                    itemView2.setTranslationX(dX);
                    itemView2.setTranslationY(dY);
                }
            }
        }
    }
}
