/*
 * One-shot layout listener: once the fragment has a view, it unregisters itself and resizes the
 * layout if the fragment has a view model and an activity.
 */
package app.subscription;

import android.view.ViewTreeObserver;

import app.network.servertest.AppLog;

public class ResizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SubscriptionDialogFragment fragment;

    public ResizeLayoutListener(SubscriptionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        AppLog.log(SubscriptionDialogFragment.TAG, "computeResize global layout");

        // While the fragment has no view, the listener stays registered and tries again on the
        // next layout pass.
        if (fragment.getView() != null) {
            // Removing the listener before resizing keeps the relayout caused by resizeLayout from
            // calling it again.
            fragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if(fragment.viewModel != null && fragment.getActivity() != null) {
                fragment.resizeLayout();
            }
        }
    }
}
