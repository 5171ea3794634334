/*
 * The Builder gathers the context, anchor, parent, text and position. show creates a white-text
 * TextView on a padded, rounded background and measures it. It then places the bubble by margins
 * in the parent's coordinates and adds it to the parent. dismiss removes the bubble; key and order
 * are only carried by the builder and are not read here.
 */
package app.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A short message in a coloured bubble next to a view (its anchor), laid over a parent layout
 * that holds the anchor.
 */
public class Tooltip {

    public final Builder builder;
    public TextView view;

    public Tooltip(Builder builder) {
        this.builder = builder;
    }

    /** Adds the bubble to the parent, below the anchor (position 1) or above it. */
    public void show() {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        view = new TextView(context);
        view.setText(builder.text);
        view.setTextColor(Color.WHITE);
        int padding = (int) (8 * density);
        view.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(4 * density);
        view.setBackground(background);
        // Caps the width at the parent's once the parent is laid out; before layout its width is 0
        // and no cap applies.
        view.setMaxWidth(builder.parent.getWidth() > 0 ? builder.parent.getWidth() : Integer.MAX_VALUE);
        // Measured before being added so the margins below can use its size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        Rect anchor = new Rect();
        builder.anchor.getDrawingRect(anchor);
        // Converts the anchor's rect into the parent's coordinates; the anchor must be a
        // descendant of the parent.
        builder.parent.offsetDescendantRectToMyCoords(builder.anchor, anchor);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any position other than 1 goes above, clamped to the top edge; an anchor top of 30 and a
        // bubble 50 high give 0.
        params.topMargin = builder.position == 1 ? anchor.bottom : Math.max(0, anchor.top - view.getMeasuredHeight());
        // Centred on the anchor and clamped inside the parent; anchor centre 20, bubble 100 wide,
        // parent 300: 20 - 50 = -30, min with 200 keeps -30, and max with 0 gives 0.
        params.leftMargin = Math.max(0, Math.min(anchor.centerX() - view.getMeasuredWidth() / 2, builder.parent.getWidth() - view.getMeasuredWidth()));
        builder.parent.addView(view, params);
    }

    public void dismiss() {
        // Does nothing before show or after an earlier dismiss.
        if (view != null) {
            builder.parent.removeView(view);
            view = null;
        }
    }

    public static class Builder {
        public final Context context;
        public final View anchor;
        public final ViewGroup parent;
        public final String text;
        public final int position;
        /**
         * Left unset, this stays 0, which is a fully transparent colour.
         */
        public int backgroundColor;
        // which tooltip this is, and which of several comes first (lower first)
        public String key;
        public int order;

        public Builder(Context context, View anchor, ViewGroup parent, String text, int position) {
            this.context = context;
            this.anchor = anchor;
            this.parent = parent;
            this.text = text;
            this.position = position;
        }
    }
}
