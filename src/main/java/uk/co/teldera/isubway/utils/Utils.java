package uk.co.teldera.isubway.utils;

import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import uk.co.teldera.isubway.SubwayApplication;

public final class Utils {

    /** A drawable tinted with a colour resource. */
    public static Drawable getTintedDrawable(int drawableRes, int colourRes) {
        Drawable drawable = SubwayApplication.getAppContext().getDrawable(drawableRes).mutate();
        drawable.setTint(SubwayApplication.getAppContext().getColor(colourRes));
        return drawable;
    }

    public static float convertDpToPixel(float dp) {
        return dp * SubwayApplication.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static String readStream(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
