/*
 * Builds and queues the time picker tooltip for a notification row, anchored to that row's time
 * layout inside the adapter's parent view. It is a Runnable, so the tooltip is shown whenever the
 * caller chooses to run it rather than at bind time.
 */
package app.linestatus;

import android.content.Context;

import app.tooltip.Tooltip;

import uk.co.teldera.barcelonametro.R;

public final class TimePickerTooltipRunnable implements Runnable {
    public final LineStatusAdapter lineStatusAdapter;
    public final LineStatusAdapter.NotificationViewHolder viewHolder;

    public TimePickerTooltipRunnable(LineStatusAdapter lineStatusAdapter, LineStatusAdapter.NotificationViewHolder viewHolder) {
        this.lineStatusAdapter = lineStatusAdapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void run() {
        final Context context = lineStatusAdapter.context;
        final Tooltip.Builder builder = new Tooltip.Builder(context,
                viewHolder.timeLayout,
                lineStatusAdapter.parent,
                context.getString(R.string.time_picker_tooltip),
                1);
        // The background colour is read through the item view's own context, while the text comes
        // from the adapter's context.
        builder.backgroundColor = viewHolder.itemView.getContext().getResources().getColor(R.color.line_status_tooltip);
        // The "time_picker" key identifies this tooltip to the tracker.
        builder.key = "time_picker";
        builder.order = 1;
        final Tooltip tooltipInfo = new Tooltip(builder);
        // The tracker decides how the tooltip is displayed; this class only supplies it.
        lineStatusAdapter.tooltipTracker.show(tooltipInfo);
    }
}
