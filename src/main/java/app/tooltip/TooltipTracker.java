package app.tooltip;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The tooltips on screen, by key: one at a time, the lower order first; a tap on a tooltip
 * dismisses it.
 */
public class TooltipTracker {

    public final LinkedHashMap<String, Tooltip> shown = new LinkedHashMap<>();

    public void show(final Tooltip tooltip) {
        for (Tooltip other : new ArrayList<>(shown.values())) {
            if (other.builder.order < tooltip.builder.order) {
                return;
            }
            dismiss(other.builder.key);
        }
        if (!tooltip.builder.anchor.isAttachedToWindow()) {
            return;
        }
        tooltip.show();
        tooltip.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(tooltip.builder.key);
            }
        });
        shown.put(tooltip.builder.key, tooltip);
    }

    public void dismiss(String key) {
        Tooltip tooltip = shown.remove(key);
        if (tooltip != null) {
            tooltip.dismiss();
        }
    }
}
