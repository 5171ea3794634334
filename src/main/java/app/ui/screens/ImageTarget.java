/*
 * Glide target that turns a loaded bitmap into a circular drawable and puts it in the fragment's
 * avatarView. setResource writes to avatarView directly rather than through the base target, and
 * does nothing when the bitmap is null or the avatar view is gone.
 */
package app.ui.screens;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ImageTarget extends BitmapImageViewTarget {
    public final UserLoginFragment fragment;

    public ImageTarget(UserLoginFragment userLoginFragment, ImageView imageView) {
        super(imageView);
        this.fragment = userLoginFragment;
    }

    @Override
    public void setResource(Bitmap bitmap) {
        if (bitmap != null && this.fragment.avatarView != null) {
            Resources resources = this.fragment.getResources();
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
            roundedBitmapDrawable.setCircular(true);
            this.fragment.avatarView.setImageDrawable(roundedBitmapDrawable);
        }
    }
}
