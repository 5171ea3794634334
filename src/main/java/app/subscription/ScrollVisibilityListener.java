/*
 * Shows an image once the scrolled view is more than 32 dp from the top, and hides it again at or
 * above that point.
 */
package app.subscription;

import android.view.View;
import android.widget.ImageView;

import uk.co.teldera.isubway.utils.Utils;

public final class ScrollVisibilityListener implements View.OnScrollChangeListener {
    public final ImageView image;

    public ScrollVisibilityListener(ImageView imageView) {
        this.image = imageView;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY > Utils.convertDpToPixel(32.0f)) {
            // Only GONE is switched to VISIBLE, so an image set INVISIBLE stays hidden while
            // scrolled.
            if (image.getVisibility() == View.GONE) {
                image.setVisibility(View.VISIBLE);
            }
        } else {
            image.setVisibility(View.GONE);
        }
    }
}
