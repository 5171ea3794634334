/*
 * Once added to the view's tree observer as a pre-draw listener, it runs the action just before
 * the next draw and unregisters itself.
 */
package app.journey.results;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OnPreDrawCallback implements ViewTreeObserver.OnPreDrawListener {

        public final Runnable action;
        public final View view;

        public OnPreDrawCallback(final View view, final Runnable action) {
            this.view = view;
            this.action = action;
        }

        @Override
        public boolean onPreDraw() {
            // Removing first keeps later frames from rerunning the action; returning true lets
            // this draw go ahead.
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            action.run();
            return true;
        }
    }
