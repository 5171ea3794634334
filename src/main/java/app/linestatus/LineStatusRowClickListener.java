/*
 * Expands or collapses a line-status row on tap, using the visibility of its issues description as
 * the only record of whether the row is open. Each toggle logs an analytics event tagged with the
 * adapter's selected tab and swaps the arrow drawable at the end of the name text, pointing up
 * when open and down when closed.
 */
package app.linestatus;

import android.os.Bundle;
import android.view.View;

import app.analytics.Analytics;

import uk.co.teldera.barcelonametro.R;

public final class LineStatusRowClickListener implements View.OnClickListener {
    public final LineStatusAdapter lineStatusAdapter;
    public final LineStatusAdapter.LineStatusViewHolder rowHolder;

    public LineStatusRowClickListener(LineStatusAdapter lineStatusAdapter, LineStatusAdapter.LineStatusViewHolder rowHolder) {
        this.lineStatusAdapter = lineStatusAdapter;
        this.rowHolder = rowHolder;
    }

    @Override
    public final void onClick(View v) {
        final Bundle lineNameBundle = new Bundle();
        lineNameBundle.putString("tab", lineStatusAdapter.selectedTab);
        // Only GONE counts as closed, so a description left INVISIBLE is treated as open and gets
        // collapsed by the tap.
        if (rowHolder.issuesDescription.getVisibility() == View.GONE) {
            Analytics.logFirebaseEventWithBundle("LineStatus_Row_Opened", lineNameBundle);
            rowHolder.issuesDescription.setVisibility(View.VISIBLE);
            rowHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, lineStatusAdapter.context.getDrawable(R.drawable.arrow_up_small), null);
        } else {
            Analytics.logFirebaseEventWithBundle("LineStatus_Row_Closed", lineNameBundle);
            rowHolder.issuesDescription.setVisibility(View.GONE);
            rowHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, lineStatusAdapter.context.getDrawable(R.drawable.arrow_down_small), null);
        }
    }
}
