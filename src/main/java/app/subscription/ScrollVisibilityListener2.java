package app.subscription;

import android.view.View;
import android.widget.ImageView;

import uk.co.teldera.isubway.utils.Utils;

public final class ScrollVisibilityListener2 implements View.OnScrollChangeListener {
    public final ImageView image;

    public ScrollVisibilityListener2(ImageView imageView) {
        this.image = imageView;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        ImageView imageView = this.image;
        if (scrollY > Utils.convertDpToPixel(32.0f)) {
            if (imageView.getVisibility() == 8) {
                imageView.setVisibility(0);
            }
        } else {
            imageView.setVisibility(8);
        }
    }
}
