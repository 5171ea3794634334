/*
 * Toggles the issues description of a line status row between shown and hidden on tap. Each toggle
 * logs a Firebase event tagged with the adapter's selected tab and swaps the header arrow. It also
 * records the row's displayed line name in the adapter's static closedLines collection while
 * collapsed, so the closed state is kept by name rather than by view.
 */
package app.linestatus;

import android.os.Bundle;
import android.view.View;

import app.analytics.Analytics;

import uk.co.teldera.barcelonametro.R;

public final class LineStatusIssuesClickListener implements View.OnClickListener {
    public final LineStatusAdapter lineStatusAdapter;
    public final LineStatusAdapter.LineStatusViewHolder rowHolder;

    public LineStatusIssuesClickListener(LineStatusAdapter lineStatusAdapter, LineStatusAdapter.LineStatusViewHolder rowHolder) {
        this.lineStatusAdapter = lineStatusAdapter;
        this.rowHolder = rowHolder;
    }

    @Override
    public final void onClick(View v) {
        final Bundle lineNameBundle = new Bundle();
        lineNameBundle.putString("tab", lineStatusAdapter.selectedTab);
        // Visibility of the description is the only state read, so a row that starts hidden opens
        // on the first tap.
        if (rowHolder.issuesDescription.getVisibility() == View.GONE) {
            Analytics.logFirebaseEventWithBundle("LineStatus_Row_Opened", lineNameBundle);
            rowHolder.issuesHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, lineStatusAdapter.context.getDrawable(R.drawable.arrow_up_small), null);
            rowHolder.issuesDescription.setVisibility(View.VISIBLE);
            // Opening a row removes its name from closedLines; a name that is not present leaves
            // the collection unchanged.
            LineStatusAdapter.closedLines.remove(rowHolder.nameText.getText().toString());
        } else {
            Analytics.logFirebaseEventWithBundle("LineStatus_Row_Closed", lineNameBundle);
            rowHolder.issuesHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, lineStatusAdapter.context.getDrawable(R.drawable.arrow_down_small), null);
            rowHolder.issuesDescription.setVisibility(View.GONE);
            // The contains check keeps a name from being added twice when a row is closed
            // repeatedly.
            if(false == LineStatusAdapter.closedLines.contains(rowHolder.nameText.getText().toString())) {
                LineStatusAdapter.closedLines.add(rowHolder.nameText.getText().toString());
            }
        }
    }
}
