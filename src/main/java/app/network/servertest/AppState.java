package app.network.servertest;

/**
 * The app's state shared between screens.
 */
public final class AppState {
    // whether the map is the screen in the foreground
    public static boolean isForeground;
    // whether the app was opened straight onto a screen, so that leaving it leaves the app
    public static boolean isShowingScreenOnAppStart;
}
