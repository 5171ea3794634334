package app.ui.screens;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageTarget extends f.c.a.n.g.b {
    public final UserLoginFragment fragment;

    public ImageTarget(UserLoginFragment userLoginFragment, ImageView imageView) {
        super(imageView);
        this.fragment = userLoginFragment;
    }

    @Override
    public void h(Bitmap bitmap) {
        if (bitmap != null && this.fragment.avatarView != null) {
            Resources resources = this.fragment.getResources();
            e.i.d.l.b roundedBitmapDrawable = new e.i.d.l.a(resources, bitmap);
            roundedBitmapDrawable.b(true);
            this.fragment.avatarView.setImageDrawable(roundedBitmapDrawable);
        }
    }
}
