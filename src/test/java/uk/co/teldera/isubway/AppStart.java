/*
 * Boots the app under Robolectric with native graphics, then renders and saves whatever screen
 * ends up in front. Control runs in a fixed order: start the local server on its default port,
 * resolve and launch the package's launcher activity, and drain the main looper. If that activity
 * started another activity of the same package, that one is launched instead and captured. The
 * chosen screen is laid out at 480 by 800, its visible texts are printed by printTexts, and it is
 * drawn into a bitmap that is written as a PNG.
 */
package uk.co.teldera.isubway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.ui.screens.Screens;
import mapway.MapwayServer;

/**
 * The app's start on its host: starts the Mapway server stand-in, launches the launcher activity,
 * prints the texts on the screen and writes the screen to target/screen.png. Run by the README's
 * start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the launch, so it is already up when the activity's setup runs.
        new MapwayServer().start(MapwayServer.DEFAULT_PORT);
        // The launcher component comes from the manifest through the package manager rather than
        // being named here, so this follows whichever activity the app declares as its launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name and narrowed to Activity so buildActivity can take it
        // through create, start and resume with the launch intent.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs work posted to the main looper during setup, such as the billing client's
        // connection answer, before checking for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        // an activity of the app started over it (the first run's onboarding) is what the screen shows
        Intent next = Screens.started(activity, component -> component.getPackageName().equals(launch.getComponent().getPackageName()));
        // A null answer means nothing of this package was started, so the launcher activity itself
        // is captured.
        if (next != null) {
            activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force 480 by 800 pixels whatever the views ask for; measure and layout
        // must come before draw, or the views have no size and nothing is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * Pre-order, depth-first walk: a TextView's text prints before its children's. A GONE view
     * skips its whole subtree, but INVISIBLE views still print, and empty texts are skipped.
     */
    static void printTexts(View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
