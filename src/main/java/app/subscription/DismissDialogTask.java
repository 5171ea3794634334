/*
 * Runnable that hides the animator's views and then, if the animator has a listener, casts it to
 * SubscriptionDialogFragment, reports success through that fragment's listener, and dismisses the
 * fragment's dialog if one exists.
 */
package app.subscription;

public final class DismissDialogTask implements Runnable {

    public final PurchaseAnimator dialogOwner;

    public DismissDialogTask(PurchaseAnimator dialogOwner) {
        this.dialogOwner = dialogOwner;
    }

    @Override
    public final void run() {
        dialogOwner.hideViews();

        if (dialogOwner.listener != null) {
            // The cast throws ClassCastException if the listener is any other type.
            SubscriptionDialogFragment fragment = (SubscriptionDialogFragment) dialogOwner.listener;

            fragment.listener.reportSuccess();

            if (fragment.getDialog() != null) {
                fragment.getDialog().dismiss();
            }
        }
    }
}
