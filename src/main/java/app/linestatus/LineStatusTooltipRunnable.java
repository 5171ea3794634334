/*
 * Builds and shows the line-status tooltip pointing at a row's alert icon, laid out within the
 * adapter's parent view. The colour comes from the row's own context while the text comes from the
 * supplied context. Each run replaces the adapter's tooltipTracker with a new one before showing,
 * so only the latest tracker holds the shown tooltip.
 */
package app.linestatus;

import android.content.Context;

import app.tooltip.Tooltip;
import app.tooltip.TooltipTracker;

import uk.co.teldera.barcelonametro.R;

public final class LineStatusTooltipRunnable implements Runnable {
    public final LineStatusAdapter lineStatusAdapter;

    public final Context context;
    public final LineStatusAdapter.LineStatusViewHolder viewHolder;

    public LineStatusTooltipRunnable(LineStatusAdapter lineStatusAdapter, Context context, LineStatusAdapter.LineStatusViewHolder viewHolder) {
        this.lineStatusAdapter = lineStatusAdapter;
        this.context = context;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void run() {
        final Tooltip.Builder builder = new Tooltip.Builder(context, viewHolder.alertImage,
                lineStatusAdapter.parent,
                context.getString(R.string.line_status_tooltip), 1);
        builder.backgroundColor = viewHolder.itemView.getContext().getResources().getColor(R.color.line_status_tooltip);
        builder.key = "line_status";
        builder.order = 2;
        // A fresh tracker per run means nothing from an earlier tracker carries over to this
        // tooltip.
        lineStatusAdapter.tooltipTracker = new TooltipTracker();
        final Tooltip tooltipInfo = new Tooltip(builder);
        lineStatusAdapter.tooltipTracker.show(tooltipInfo);
    }
}
