/*
 * Toggles an arrival board issue panel between collapsed and expanded, using the show-more view's
 * tag as the state: 0 for collapsed, 1 for expanded. The same LayoutParams object is changed and
 * reapplied on each click.
 */
package app.ui.screens;

import android.view.View;
import android.view.ViewGroup;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.Utils;

public final class ShowMoreClickListener implements View.OnClickListener {
    public final ArrivalBoardFragment holder;
    public final ViewGroup.LayoutParams layoutParams;

    public ShowMoreClickListener(ArrivalBoardFragment arrivalBoardFragment, ViewGroup.LayoutParams params) {
        this.holder = arrivalBoardFragment;
        this.layoutParams = params;
    }

    @Override
    public final void onClick(View view) {
        // The tag must already hold an Integer before the first click; any value other than 0
        // counts as expanded, so that click collapses the panel.
        if (holder.showMoreView.getTag().equals(0)) {
            holder.showMoreView.setTag(1);
            holder.showMoreView.setText(holder.getString(R.string.show_less));
            holder.issueDescription.setLines(Integer.MAX_VALUE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Expanded shows every line in a panel 220 dp tall; collapsing goes back to two lines
            // and 110 dp.
            layoutParams.height = (int) Utils.convertDpToPixel(220.0F);
            holder.issueLayout.setLayoutParams(layoutParams);
        } else {
            holder.showMoreView.setTag(0);
            holder.showMoreView.setText(holder.getString(R.string.show_more));
            holder.issueDescription.setLines(2);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) Utils.convertDpToPixel(110.0F);
            holder.issueLayout.setLayoutParams(layoutParams);
        }

    }
}
