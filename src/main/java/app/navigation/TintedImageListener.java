/*
 * Glide request listener that puts a loaded drawable into a drawer image view, first tinting it
 * with the drawer's icon colour when asked. Both callbacks return false, so Glide continues its
 * own success and failure handling after this runs.
 */
package app.navigation;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;

public class TintedImageListener implements RequestListener {
    public final MXDrawerLayout drawerLayout;
    public final boolean tint;
    public final ImageView imageView;

    public TintedImageListener(MXDrawerLayout drawerLayout, boolean tint, ImageView imageView) {
        this.drawerLayout = drawerLayout;
        this.tint = tint;
        this.imageView =  imageView;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

        Drawable drawable = (Drawable) resource;


        // Any exception while tinting or setting the image is printed and swallowed, so this
        // callback never throws.
        try {
            if (tint) {

                int icon_colour = drawerLayout.getIconColor(tint);
                // The same colour is both multiply and add factor, so each channel becomes
                // source*colour/255 + colour, clamped; for colour 128, source 0 gives 128 and
                // source 255 gives 255.
                LightingColorFilter filter = new LightingColorFilter(SubwayApplication.getAppContext().getColor(icon_colour), SubwayApplication.getAppContext().getColor(icon_colour));
                drawable.setColorFilter(filter);

                imageView.setImageDrawable(drawable);
            } else {

                imageView.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        return false;
    }
}
