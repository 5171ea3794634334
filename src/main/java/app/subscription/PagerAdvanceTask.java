/*
 * Runnable that steps the fragment's shared currentPage counter and shows that page in the pager
 * with a smooth scroll, stopping early once the fragment has no activity.
 */
package app.subscription;

import com.duolingo.open.rtlviewpager.RtlViewPager;

import app.network.servertest.AppLog;

/**
 * Advances the pager to the next page, wrapping around to the first one.
 */
public final class PagerAdvanceTask implements Runnable {

    public final SubscriptionDialogFragment fragment;
    public final RtlViewPager pager;

    public PagerAdvanceTask(SubscriptionDialogFragment fragment, RtlViewPager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public final void run() {
        if (fragment.getActivity() == null) {
            AppLog.log(SubscriptionDialogFragment.TAG, "pager scroll stopped");
            return;
        }

        ++fragment.currentPage;

        // With three features, page 2 becomes 3, equals the size and resets to 0; the counter
        // moves even when pager is null.
        if (fragment.currentPage == fragment.features.size()) {
            fragment.currentPage = 0;
        }

        if (pager != null) {
            pager.setCurrentItem(fragment.currentPage, true);
        }
    }
}
